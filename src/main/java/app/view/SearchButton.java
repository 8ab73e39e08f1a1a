/*
 * A TextView made clickable and focusable so it can act as a button. It adds no click handling of
 * its own.
 */
package app.view;

import android.content.Context;
import android.widget.TextView;

/**
 * A search shortcut button: a clickable text that inserts its text into the search entry.
 */
public class SearchButton extends TextView {
    public SearchButton(Context context) {
        super(context);
        setClickable(true);
        setFocusable(true);
    }
}
