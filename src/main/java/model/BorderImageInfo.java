/*
 * Immutable image path with width and height. IconSet builds these from JSON and compares their
 * sizes to pick one.
 */
package model;

/**
 * An image file in the assets, with its size in pixels.
 */
public class BorderImageInfo {
    private final String path;
    private final int width;
    private final int height;

    public BorderImageInfo(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
