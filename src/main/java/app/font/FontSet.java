/*
 * An immutable font entry that loads its typeface from the assets on every call, falling back from
 * bold to regular.
 */
package app.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * A named font: its regular and bold files in the assets' "fonts" folder.
 */
public class FontSet {
    private final String name;
    private final String regular;
    private final String bold;

    public FontSet(String name, String regular, String bold) {
        this.name = name;
        this.regular = regular;
        this.bold = bold;
    }

    public String getName() {
        return name;
    }

    /** The typeface of the weight, or null when its file is missing. */
    public Typeface getTypeface(Context context, boolean isBold) {
        // The bold file is used only when bold is asked for and a bold file is named; a null or
        // empty bold file falls back to the regular one.
        String file = isBold && bold != null && !bold.isEmpty() ? bold : regular;
        try {
            return Typeface.createFromAsset(context.getAssets(), "fonts/" + file);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
