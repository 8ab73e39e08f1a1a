/*
 * Stateless helpers about stylesheets, matched by name alone.
 */
package app.theme;

/**
 * Facts about the reader's stylesheets.
 */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** Dark stylesheets are named so: "Dark", "Night", "Dark Blue". */
    public static boolean isDarkTheme(String stylesheetName) {
        // Null is treated as no name. Lowercasing in the root locale makes "DARK" and "Midnight"
        // match whatever the device locale.
        String name = stylesheetName != null ? stylesheetName.toLowerCase(java.util.Locale.ROOT) : "";
        return name.contains("dark") || name.contains("night");
    }
}
