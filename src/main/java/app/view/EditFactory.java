/*
 * Creates single-line EditText entries and remembers each one. applyFontSet can then restyle all
 * of them at once.
 */
package app.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import app.font.FontSet;

/**
 * Makes the reader's inline text entries and gives them the font set chosen for them.
 */
public class EditFactory {
    /**
     * Only grows. Every entry made stays referenced for the factory's lifetime.
     */
    private final List<EditText> editors = new ArrayList<>();

    public EditText create(Activity activity) {
        EditText editor = new EditText(activity);
        editor.setSingleLine();
        editors.add(editor);
        return editor;
    }

    /** Sets the font set's typeface on every entry made; null keeps their font. */
    public void applyFontSet(FontSet fontSet) {
        for (EditText editor : editors) {
            // A null font set, or a null typeface for an entry's context, leaves that entry's font
            // alone. Entries created after this call keep their default font until it runs again.
            Typeface typeface = fontSet != null ? fontSet.getTypeface(editor.getContext(), false) : null;
            if (typeface != null) {
                editor.setTypeface(typeface);
            }
        }
    }
}
