/*
 * Holds the assistant settings read elsewhere and turns a question into the text of the prompt.
 */
package app.assistant;

import org.sil.app.lib.common.ai.AIProvider;

/**
 * The assistant as the data file's "assistant" section sets it: the provider (null when the
 * section names none), the instructions sent with a conversation and the session id.
 */
public class AssistantConfig {
    private final AIProvider provider;
    private final String instructions;
    private final String sessionId;

    /**
     * Null instructions and a null session id become empty strings, so their getters never return
     * null; the provider is kept as given and may be null.
     */
    public AssistantConfig(AIProvider provider, String instructions, String sessionId) {
        this.provider = provider;
        this.instructions = instructions != null ? instructions : "";
        this.sessionId = sessionId != null ? sessionId : "";
    }

    public AIProvider getProvider() {
        return provider;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** The message sent for the question: the question, tagged "[<session>] " when there is a session. */
    public String buildPrompt(String question, String sessionId) {
        // Uses its own sessionId argument, not the field, and the question must be non-null. For
        // example, ("  Who? ", "s1") gives "[s1] Who?", and an empty session gives "Who?".
        String text = question.trim();
        return sessionId == null || sessionId.isEmpty() ? text : "[" + sessionId + "] " + text;
    }
}
