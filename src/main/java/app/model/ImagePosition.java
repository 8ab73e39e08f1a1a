/*
 * Names the eight slots of a border frame and maps data-file keys such as "bottom-right" to them.
 */
package app.model;

/**
 * Where a border image sits around the reader's text.
 */
public enum ImagePosition {
    TOP, BOTTOM, LEFT, RIGHT, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT;

    /** "top", "top-left", ...; null for an unknown key. */
    public static ImagePosition fromKey(String key) {
        for (ImagePosition position : values()) {
            // Underscores read as hyphens and case is ignored, so "Top-Left" gives TOP_LEFT; a
            // null key matches nothing.
            if (position.name().replace('_', '-').equalsIgnoreCase(key)) {
                return position;
            }
        }
        return null;
    }
}
