/*
 * Turns a TextStyle into TextView settings and fetches named theme typefaces through DialogStyles.
 * It keeps no fields, so one instance can serve any number of views.
 */
package app.style;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import app.model.AudioController;
import app.ui2.DialogStyles;
import app.util.ColorUtils;

/**
 * Applies theme text styles to views, and gives the typeface a theme style names.
 */
public class TextStyler {
    public void apply(AudioController session, TextView view, TextStyle style, Activity activity) {
        if (style.getColor() != null) {
            // The view's current colour is the fallback given to parseColorOrDefault. A null
            // colour skips the call, and the view keeps its colour.
            view.setTextColor(ColorUtils.parseColorOrDefault(style.getColor(), view.getCurrentTextColor()));
        }
        if (style.getFontSize() > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.getFontSize());
        }
        // No font family, or a null result from loadFont, means the view's current typeface is
        // reused.
        Typeface typeface = style.getFontFamily() != null ? DialogStyles.INSTANCE.loadFont(activity, style.getFontFamily()) : null;
        // The weight is set on every call from isBold, not only when the style names a font.
        view.setTypeface(typeface != null ? typeface : view.getTypeface(), style.isBold() ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** The typeface of the theme style's "font-family", or null for the system font. */
    public Typeface getTypeface(Context context, AudioController session, String style) {
        return DialogStyles.INSTANCE.loadTypeface(session, style, context);
    }
}
