// Local stand-in for the maker's assistant library (org.sil.app.lib.common.ai): sends a chat request to the
// provider's base URL with OkHttp on a background thread and streams the answer (Server-Sent Events) to the listener.
package org.sil.app.lib.common.ai;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AIManager extends BaseAIManager {
    protected static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .build();

    private final AIProvider provider;
    private final List<Job> jobs = new ArrayList<>();

    protected AIManager(AIProvider provider) {
        this.provider = provider;
    }

    public AIProvider getProvider() {
        return provider;
    }

    /** The HTTP request for the conversation; baseUrl has no trailing slash. */
    protected abstract Request buildRequest(String baseUrl, Messages messages, AISettings settings)
            throws JSONException;

    /**
     * Reads the payload of one "data:" line: returns the text chunk it carries, null when it carries
     * none, or DONE when the answer is complete. An error event throws ResponseError.
     */
    protected abstract String readEvent(String data) throws JSONException, ResponseError;

    /** An error reported by the provider inside the stream. */
    protected static class ResponseError extends Exception {
        private static final long serialVersionUID = 1L;

        public ResponseError(String message) {
            super(message);
        }
    }

    @Override
    public void sendMessages(Messages messages, ResponseListener listener, AISettings settings) {
        final Job job = new Job(messages, listener, settings);
        synchronized (jobs) {
            jobs.add(job);
        }
        Thread thread = new Thread(job, "ai-chat");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void stopThreads() {
        synchronized (jobs) {
            for (Job job : jobs) {
                job.cancel();
            }
            jobs.clear();
        }
    }

    /** The provider's error message from an error body, else the HTTP status. */
    private static String errorMessage(Response response) {
        String status = "HTTP " + response.code();
        String text = "";
        try {
            ResponseBody body = response.body();
            text = body != null ? body.string().trim() : "";
            JSONObject json = new JSONObject(text);
            Object error = json.opt("error");
            String message = error instanceof JSONObject ? ((JSONObject) error).optString("message")
                    : error instanceof String ? (String) error : json.optString("message");
            if (!message.isEmpty()) {
                return message + " (" + status + ")";
            }
        } catch (IOException | JSONException e) {
            // not JSON: use the text itself below
        }
        if (!text.isEmpty() && text.length() <= 300) {
            return text + " (" + status + ")";
        }
        String reason = response.message();
        return reason == null || reason.isEmpty() ? status : status + " " + reason;
    }

    private class Job implements Runnable {
        private final Messages messages;
        private final ResponseListener listener;
        private final AISettings settings;
        private volatile boolean cancelled = false;
        private volatile Call call;

        Job(Messages messages, ResponseListener listener, AISettings settings) {
            this.messages = messages;
            this.listener = listener;
            this.settings = settings;
        }

        void cancel() {
            cancelled = true;
            Call running = call;
            if (running != null) {
                running.cancel();
            }
        }

        @Override
        public void run() {
            try {
                String baseUrl = provider != null ? provider.getBaseUrl() : null;
                if (baseUrl == null || baseUrl.trim().isEmpty()) {
                    failure("No base URL is set for the assistant provider.");
                    return;
                }
                baseUrl = baseUrl.trim();
                while (baseUrl.endsWith("/")) {
                    baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                }
                Request request;
                try {
                    request = buildRequest(baseUrl, messages, settings);
                } catch (JSONException | IllegalArgumentException e) {
                    failure("Cannot make the request: " + e.getMessage());
                    return;
                }
                call = CLIENT.newCall(request);
                if (cancelled) {
                    return;
                }
                stream(call);
            } finally {
                synchronized (jobs) {
                    jobs.remove(this);
                }
            }
        }

        private void stream(Call running) {
            try (Response response = running.execute()) {
                if (!response.isSuccessful()) {
                    error(errorMessage(response));
                    return;
                }
                BufferedSource source = response.body().source();
                String line;
                while (!cancelled && (line = source.readUtf8Line()) != null) {
                    if (!line.startsWith("data:")) {
                        continue; // "event:", comments and the blank lines between events
                    }
                    String data = line.substring(5).trim();
                    String chunk = data.isEmpty() ? null : readEvent(data);
                    if (DONE.equals(chunk)) {
                        break;
                    }
                    if (chunk != null && !chunk.isEmpty()) {
                        success(chunk);
                    }
                }
                // The answer is complete at the end marker or when the stream ends.
                success(DONE);
            } catch (ResponseError e) {
                error(e.getMessage());
            } catch (JSONException e) {
                error("Unreadable answer: " + e.getMessage());
            } catch (IOException e) {
                failure(e.getMessage() != null ? e.getMessage() : e.toString());
            }
        }

        private void success(String chunk) {
            if (!cancelled) {
                listener.onResponseSuccess(chunk);
            }
        }

        private void error(String message) {
            if (!cancelled) {
                listener.onResponseError(message);
            }
        }

        private void failure(String message) {
            if (!cancelled) {
                listener.onFailure(message);
            }
        }
    }
}
