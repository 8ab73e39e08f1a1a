/*
 * An immutable name and asset path; getFontName returns the same name as getName.
 */
package app.fonts;

/**
 * A font the settings offer: its display name and its file in the assets (empty for the system font).
 */
public class FontInfo {
    private final String name;
    private final String path;

    public FontInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /** A font is specified when it names a file. */
    public boolean isSpecified() {
        // A null path and an empty path both mean the system font, so this is false for either.
        return path != null && !path.isEmpty();
    }

    public String getFontName() {
        return name;
    }
}
