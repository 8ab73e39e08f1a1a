// Local stand-in for the chat providers' APIs (OpenAI/Gloo chat completions and Anthropic messages), used by runs
// and tests in place of the real services. Loopback only (127.0.0.1, a free port). It answers from the request:
// the last user message comes back as "You asked: ..." streamed word by word as Server-Sent Events.
package org.sil.app.lib.common.ai.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalChatServer {
    private final HttpServer server;
    private final ExecutorService executor;

    private LocalChatServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static LocalChatServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "local-chat-server");
            thread.setDaemon(true);
            return thread;
        });
        LocalChatServer chatServer = new LocalChatServer(server, executor);
        server.createContext("/", chatServer::handle);
        server.setExecutor(executor);
        server.start();
        return chatServer;
    }

    /** The base URL to give the provider, e.g. http://127.0.0.1:45678 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean anthropic = path.endsWith("/messages");
            if (!anthropic && !path.endsWith("/chat/completions")) {
                sendError(exchange, 404, "not_found_error", "Unknown path " + path, false);
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                sendError(exchange, 405, "invalid_request_error", "Use POST", anthropic);
                return;
            }
            String key = anthropic ? exchange.getRequestHeaders().getFirst("x-api-key")
                    : bearerKey(exchange.getRequestHeaders().getFirst("Authorization"));
            // Any non-empty key is accepted here, while the real OpenAI and Anthropic services
            // reject a key they do not recognize with a 401 error. This stub also never checks the
            // anthropic-version header, which the real Anthropic API requires.
            if (key == null || key.trim().isEmpty()) {
                sendError(exchange, 401, "authentication_error", "No API key was given", anthropic);
                return;
            }
            JSONObject request;
            String question;
            try {
                request = new JSONObject(readBody(exchange.getRequestBody()));
                // The request's "stream" field is never read, so every answer below is sent as
                // Server-Sent Events. The real services return one JSON body when stream is absent
                // or false.
                question = lastUserMessage(request.getJSONArray("messages"));
            } catch (JSONException e) {
                sendError(exchange, 400, "invalid_request_error", "Bad request body: " + e.getMessage(), anthropic);
                return;
            }
            if (question == null) {
                sendError(exchange, 400, "invalid_request_error", "No user message in the request", anthropic);
                return;
            }
            // The answer only echoes the question. max_tokens caps the number of word chunks, so
            // {"max_tokens": 2} sends "You " and "asked: ". The real services generate an answer
            // and count model tokens, not words.
            List<String> chunks = answerChunks(question, request.optInt("max_tokens", 0));
            // The model name is copied back into the events without any check, and "local" is used
            // when none is given. The real services return an error for a model they do not serve.
            String model = request.optString("model", "local");
            exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                if (anthropic) {
                    streamAnthropic(out, model, chunks);
                } else {
                    streamOpenAi(out, model, chunks);
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    /** "You asked: <question>" in word chunks (each word with its following space), at most maxTokens of them. */
    private static List<String> answerChunks(String question, int maxTokens) {
        List<String> chunks = new ArrayList<>();
        String[] words = ("You asked: " + question.trim()).split("(?<=\\s)");
        for (String word : words) {
            if (maxTokens > 0 && chunks.size() >= maxTokens) {
                break;
            }
            chunks.add(word);
        }
        return chunks;
    }

    private static void streamOpenAi(OutputStream out, String model, List<String> chunks)
            throws IOException, JSONException {
        String id = "chatcmpl-local-" + Long.toHexString(System.nanoTime());
        long created = System.currentTimeMillis() / 1000;
        JSONObject first = new JSONObject().put("role", "assistant").put("content", "");
        writeEvent(out, null, openAiChunk(id, created, model, first, null));
        for (String chunk : chunks) {
            writeEvent(out, null, openAiChunk(id, created, model, new JSONObject().put("content", chunk), null));
        }
        writeEvent(out, null, openAiChunk(id, created, model, new JSONObject(), "stop"));
        writeEvent(out, null, "[DONE]");
    }

    private static String openAiChunk(String id, long created, String model, JSONObject delta, String finish)
            throws JSONException {
        JSONObject choice = new JSONObject().put("index", 0).put("delta", delta)
                .put("finish_reason", finish != null ? finish : JSONObject.NULL);
        return new JSONObject().put("id", id).put("object", "chat.completion.chunk").put("created", created)
                .put("model", model).put("choices", new JSONArray().put(choice)).toString();
    }

    private static void streamAnthropic(OutputStream out, String model, List<String> chunks)
            throws IOException, JSONException {
        JSONObject message = new JSONObject().put("id", "msg_local_" + Long.toHexString(System.nanoTime()))
                .put("type", "message").put("role", "assistant").put("model", model)
                .put("content", new JSONArray());
        writeEvent(out, "message_start", new JSONObject().put("type", "message_start").put("message", message).toString());
        JSONObject block = new JSONObject().put("type", "text").put("text", "");
        writeEvent(out, "content_block_start", new JSONObject().put("type", "content_block_start")
                .put("index", 0).put("content_block", block).toString());
        for (String chunk : chunks) {
            JSONObject delta = new JSONObject().put("type", "text_delta").put("text", chunk);
            writeEvent(out, "content_block_delta", new JSONObject().put("type", "content_block_delta")
                    .put("index", 0).put("delta", delta).toString());
        }
        writeEvent(out, "content_block_stop", new JSONObject().put("type", "content_block_stop").put("index", 0).toString());
        writeEvent(out, "message_delta", new JSONObject().put("type", "message_delta")
                .put("delta", new JSONObject().put("stop_reason", "end_turn"))
                .put("usage", new JSONObject().put("output_tokens", chunks.size())).toString());
        writeEvent(out, "message_stop", new JSONObject().put("type", "message_stop").toString());
    }

    private static void writeEvent(OutputStream out, String event, String data) throws IOException {
        String text = (event != null ? "event: " + event + "\n" : "") + "data: " + data + "\n\n";
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The text of the last message with role "user" (content as a string or a list of text parts). */
    private static String lastUserMessage(JSONArray messages) throws JSONException {
        for (int i = messages.length() - 1; i >= 0; i--) {
            JSONObject message = messages.getJSONObject(i);
            if (!"user".equals(message.optString("role"))) {
                continue;
            }
            Object content = message.opt("content");
            if (content instanceof JSONArray) {
                StringBuilder sb = new StringBuilder();
                JSONArray parts = (JSONArray) content;
                for (int j = 0; j < parts.length(); j++) {
                    JSONObject part = parts.optJSONObject(j);
                    if (part != null && "text".equals(part.optString("type"))) {
                        sb.append(part.optString("text"));
                    }
                }
                return sb.toString();
            }
            return content != null && content != JSONObject.NULL ? content.toString() : "";
        }
        return null;
    }

    private static String bearerKey(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        return authorization.substring(7);
    }

    private static void sendError(HttpExchange exchange, int status, String type, String message, boolean anthropic)
            throws IOException, JSONException {
        JSONObject error = new JSONObject().put("type", type).put("message", message);
        JSONObject body = anthropic ? new JSONObject().put("type", "error").put("error", error)
                : new JSONObject().put("error", error.put("code", JSONObject.NULL));
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[8192];
        int n;
        while ((n = in.read(bytes)) != -1) {
            buffer.write(bytes, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
