/*
 * Two layouts, chosen from a text key by fromKey.
 */
package app.display;

/**
 * How many text panes the reader shows.
 */
public enum DisplayMode {
    SINGLE_PANE, TWO_PANE;

    /** "two-pane"; anything else is one pane. */
    public static DisplayMode fromKey(String key) {
        // The match ignores case, so "Two-Pane" gives TWO_PANE; null or any other key gives
        // SINGLE_PANE.
        return "two-pane".equalsIgnoreCase(key) ? TWO_PANE : SINGLE_PANE;
    }
}
