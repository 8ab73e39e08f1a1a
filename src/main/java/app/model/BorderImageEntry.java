/*
 * Pairs a border image path with the place and screen orientation it is drawn for, so a border set
 * can pick the image for a slot by exact match.
 */
package app.model;

/**
 * A border image of the set, with the place and the screen orientation it is for.
 */
public class BorderImageEntry extends BorderImage {
    private final ImagePosition position;
    private final ScreenOrientation orientation;

    public BorderImageEntry(String path, ImagePosition position, ScreenOrientation orientation) {
        super(path);
        this.position = position;
        this.orientation = orientation;
    }

    /**
     * Both enums compare by identity; an entry read with an unknown position key holds a null
     * position and matches only a null query.
     */
    public boolean matches(ImagePosition position, ScreenOrientation orientation) {
        return this.position == position && this.orientation == orientation;
    }
}
