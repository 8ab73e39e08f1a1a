/*
 * Lists the song orders, each with the key stored in settings and the interface-string key for its
 * tab's label, and maps a stored key back to its order.
 */
package app.model;

/**
 * The orders a song book lists its songs in, one tab each.
 */
public enum SongOrder {
    BY_SONG_NUMBER("number", "Songs_By_Number"),
    BY_SONG_TITLE("title", "Songs_By_Title");

    private final String key;
    private final String labelKey;

    SongOrder(String key, String labelKey) {
        this.key = key;
        this.labelKey = labelKey;
    }

    public String getKey() {
        return key;
    }

    /** The interface string naming the order. */
    public String getLabelKey() {
        return labelKey;
    }

    /** The order with the key; number order for an unknown key. */
    public static SongOrder fromKey(String key) {
        // Keys compare exactly, so "Title", an unknown key or null falls back to BY_SONG_NUMBER
        // rather than failing.
        for (SongOrder order : values()) {
            if (order.key.equals(key)) {
                return order;
            }
        }
        return BY_SONG_NUMBER;
    }
}
