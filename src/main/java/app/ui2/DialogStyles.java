/*
 * Resolves a theme style's font-family to a Typeface loaded from assets/fonts, and applies the
 * style's colour and typeface to an EditText. Loaded typefaces are cached by family in the shared
 * INSTANCE, so each file is read once.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import app.model.AnalyticsContext;
import app.util.StringUtils;

/**
 * Typefaces of the theme's styles: a style's "font-family" names a font file in the assets'
 * "fonts" folder.
 */
public class DialogStyles {
    public static DialogStyles INSTANCE = new DialogStyles();

    private final Map<String, Typeface> cache = new HashMap<>();

    /** The style's typeface, or null for the system font. */
    public Typeface loadTypeface(AnalyticsContext context, String style, Context androidContext) {
        String family = context.getSession().getThemeValue(style, "font-family");
        // A blank or missing family means the system font, which is returned as null.
        return StringUtils.isBlank(family) ? null : loadFont(androidContext, family);
    }

    /** The font file of the assets' "fonts" folder, or null when it cannot be read. */
    public Typeface loadFont(Context androidContext, String family) {
        Typeface typeface = cache.get(family);
        if (typeface == null) {
            try {
                // Example: family "serif.ttf" loads "fonts/serif.ttf". A failed load returns null
                // without caching, so the next call tries again.
                typeface = Typeface.createFromAsset(androidContext.getAssets(), "fonts/" + family);
            } catch (RuntimeException e) {
                return null;
            }
            cache.put(family, typeface);
        }
        return typeface;
    }

    /** The style's text colour on the entry, then the typeface (null keeps the entry's). */
    public void applyTypeface(AnalyticsContext context, android.widget.EditText input, String style, Typeface typeface) {
        String color = context.getSession().getThemeValue(style, "color");
        // An unparseable or missing colour keeps the entry's current text colour.
        input.setTextColor(app.util.ColorUtils.parseColorOrDefault(color, input.getCurrentTextColor()));
        if (typeface != null) {
            input.setTypeface(typeface);
        }
    }
}
