// Local stand-in for the maker's assistant library (org.sil.app.lib.common.ai): the chat providers it can talk to.
package org.sil.app.lib.common.ai;

public enum AIProviderService {
    OPENAI, ANTHROPIC, GLOO;

    /** Case-insensitive; null or an unknown key gives OPENAI. */
    public static AIProviderService fromKey(String key) {
        if (key != null) {
            for (AIProviderService service : values()) {
                if (service.name().equalsIgnoreCase(key.trim())) {
                    return service;
                }
            }
        }
        return OPENAI;
    }
}
