/*
 * Lists the annotation kinds, each with the lowercase key that is stored and passed around;
 * fromKey maps a key back to its type.
 */
package app.annotation;

/**
 * The kinds of annotation a reader keeps on a verse or chapter.
 */
public enum AnnotationType {
    HIGHLIGHT("highlight"), NOTE("note"), BOOKMARK("bookmark");

    private final String key;

    AnnotationType(String key) {
        this.key = key;
    }

    /** The name stored with the annotation and passed in a fragment's arguments. */
    public String getKey() {
        return key;
    }

    /** The type with the key, or null for an unknown key. */
    public static AnnotationType fromKey(String key) {
        // An unknown key, null included, matches no type, so null is returned.
        for (AnnotationType type : values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return null;
    }
}
