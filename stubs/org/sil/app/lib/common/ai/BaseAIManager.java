// Local stand-in for the maker's assistant library (org.sil.app.lib.common.ai): the chat history kept per key,
// the assistant answer being streamed in, and the script the chat page runs for each streamed chunk.
package org.sil.app.lib.common.ai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseAIManager {
    /** Delivered to ResponseListener.onResponseSuccess after the last chunk of an answer. */
    public static final String DONE = "[DONE]";

    private final Map<String, List<Message>> histories = new HashMap<>();
    private final Map<String, StringBuilder> pendingResponses = new HashMap<>();

    /** Sends the conversation; the answer arrives in chunks on a background thread. */
    public abstract void sendMessages(Messages messages, ResponseListener listener, AISettings settings);

    /** Cancels the running request(s); no more chunks are delivered from them. */
    public abstract void stopThreads();

    public synchronized void clearChatHistory(String key) {
        histories.remove(key);
        pendingResponses.remove(key);
    }

    /**
     * Adds the question to the key's history and returns the whole conversation to send, with the
     * instructions (may be empty). A pending answer left from a stopped request is dropped.
     */
    public synchronized Messages addUserMessageToHistory(String key, String content, String instructions) {
        pendingResponses.remove(key);
        List<Message> history = getHistory(key);
        history.add(new Message(Message.ROLE_USER, content));
        Messages messages = new Messages(instructions);
        for (Message message : history) {
            messages.add(message.getRole(), message.getContent());
        }
        return messages;
    }

    public synchronized void appendAssistantResponse(String key, String chunk) {
        StringBuilder pending = pendingResponses.get(key);
        if (pending == null) {
            pending = new StringBuilder();
            pendingResponses.put(key, pending);
        }
        if (chunk != null) {
            pending.append(chunk);
        }
    }

    public synchronized void resetPendingAssistantResponse(String key) {
        pendingResponses.remove(key);
    }

    /**
     * Moves the pending answer into the history, then keeps at most maxHistory of the latest
     * messages, so that the kept history does not start with an assistant message.
     */
    public synchronized void finalizeAssistantResponse(String key, int maxHistory) {
        StringBuilder pending = pendingResponses.remove(key);
        List<Message> history = getHistory(key);
        if (pending != null && pending.length() > 0) {
            history.add(new Message(Message.ROLE_ASSISTANT, pending.toString()));
        }
        while (!history.isEmpty() && (history.size() > Math.max(maxHistory, 0)
                || Message.ROLE_ASSISTANT.equals(history.get(0).getRole()))) {
            history.remove(0);
        }
    }

    /** The chat page's script for one chunk: finishAnswer() for "[DONE]", otherwise appendAnswer("chunk"). */
    public String getJavaScriptToRunInViewer(String chunk) {
        if (chunk == null) {
            return "";
        }
        if (DONE.equals(chunk)) {
            return "finishAnswer();";
        }
        return "appendAnswer(\"" + escapeJs(chunk) + "\");";
    }

    private List<Message> getHistory(String key) {
        List<Message> history = histories.get(key);
        if (history == null) {
            history = new ArrayList<>();
            histories.put(key, history);
        }
        return history;
    }

    private static String escapeJs(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '<': sb.append("\\x3C"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
