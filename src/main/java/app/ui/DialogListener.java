/*
 * The callback a DialogMessage carries. It reports a pressed button, or a list item with its
 * action and confirmation flag.
 */
package app.ui;

import app.types.DialogButton;

/**
 * What a message dialog reports: a button, or an item of its list.
 */
public interface DialogListener {
    void onButtonClicked(MessageDialogFragment dialog, DialogButton button);

    void onItemSelected(MessageDialogFragment dialog, int action, boolean confirmed);
}
