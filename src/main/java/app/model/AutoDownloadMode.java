/*
 * Maps the reader's "auto-download" setting to a mode, defaulting to asking.
 */
package app.model;

/**
 * When media is downloaded without asking: the reader setting "auto-download".
 */
public enum AutoDownloadMode {
    ALWAYS_PROMPT, AUTOMATIC, AUTOMATIC_IF_WIFI, NEVER;

    /** "automatic", "automatic-if-wifi", "never"; anything else asks each time. */
    public static AutoDownloadMode fromKey(String key) {
        for (AutoDownloadMode mode : values()) {
            // Names are compared with underscores turned into hyphens and case ignored, so
            // "Automatic-If-Wifi" matches while "automatic_if_wifi" falls back.
            if (mode.name().replace('_', '-').equalsIgnoreCase(key)) {
                return mode;
            }
        }
        return ALWAYS_PROMPT;
    }
}
