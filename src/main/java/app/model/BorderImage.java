/*
 * Holds the asset path of one border image, fixed at construction; subclasses add where the image
 * goes.
 */
package app.model;

/**
 * A border image: its file in the assets.
 */
public class BorderImage {
    private final String path;

    public BorderImage(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
