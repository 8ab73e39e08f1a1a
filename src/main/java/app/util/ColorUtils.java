/*
 * Turns colour text into a colour int and never throws: empty, blank and unparsable text all give
 * the caller's default.
 */
package app.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** The colour of a "#RRGGBB"-style text, or defaultColor when it is empty or invalid. */
    public static int parseColorOrDefault(String color, int defaultColor) {
        if (StringUtils.hasText(color)) {
            try {
                // Trimming lets " #FF0000 " parse. Color.parseColor throws
                // IllegalArgumentException on text it can't read, such as "#12", and the catch
                // turns that into the default.
                return Color.parseColor(color.trim());
            } catch (IllegalArgumentException e) {
                return defaultColor;
            }
        }
        return defaultColor;
    }
}
