/*
 * Sets a typeface and an optional text size on the paint used to measure and draw the spanned
 * text. The size is converted from sp to pixels once, at construction.
 */
package common;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;

/**
 * A span that sets a typeface and, when positive, a text size in sp.
 */
public class FontSpan extends MetricAffectingSpan {
    private final Typeface typeface;
    /**
     * Pixels, not sp. 0 means the paint's size is left alone.
     */
    private final float textSizePx;

    public FontSpan(Typeface typeface) {
        this.typeface = typeface;
        this.textSizePx = 0;
    }

    public FontSpan(Typeface typeface, Context context, float textSizeSp) {
        this.typeface = typeface;
        // applyDimension uses density and the user's font scale. For example, 16 sp at density 2
        // and font scale 1 gives 32 px. Zero or negative sizes are stored as 0.
        this.textSizePx = textSizeSp > 0
                ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, context.getResources().getDisplayMetrics())
                : 0;
    }

    private void apply(TextPaint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        if (textSizePx > 0) {
            paint.setTextSize(textSizePx);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Changing the paint for measuring as well as drawing keeps line layout in step with the
        // drawn glyphs.
        apply(paint);
    }
}
