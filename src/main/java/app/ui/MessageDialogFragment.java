/*
 * Builds a non-cancelable alert from a DialogMessage: its text, an optional title, and OK, Yes or
 * Cancel buttons that pass their DialogButton to the message's listener. newInstance sets the
 * message before onCreateDialog reads it, and update later rewrites the shown text with a
 * percentage.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.types.DialogButton;
import app.util.LocalizedStrings;

/**
 * Shows a DialogMessage; its buttons report to the message's listener and close the dialog.
 */
public class MessageDialogFragment extends DialogFragment {
    /**
     * Kept only in this field, not in the arguments Bundle, so a fragment the system recreates has
     * it null and dismisses itself.
     */
    private DialogMessage message;

    public static MessageDialogFragment newInstance(DialogMessage message) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.message = message;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (message == null) {
            // Recreated without its message: nothing to show.
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setMessage(message.getText());
        if (message.hasTitle()) {
            builder.setTitle(message.getTitle());
        }
        // OK and YES share the positive slot, so when both are listed, the later YES call sets the
        // label and action.
        if (message.getButtons().contains(DialogButton.OK)) {
            builder.setPositiveButton(LocalizedStrings.INSTANCE.get("Button_OK"), (d, which) -> onButton(DialogButton.OK));
        }
        if (message.getButtons().contains(DialogButton.YES)) {
            builder.setPositiveButton(LocalizedStrings.INSTANCE.get("Button_Yes"), (d, which) -> onButton(DialogButton.YES));
        }
        if (message.getButtons().contains(DialogButton.CANCEL)) {
            builder.setNegativeButton(LocalizedStrings.INSTANCE.get("Button_Cancel"), (d, which) -> onButton(DialogButton.CANCEL));
        }
        setCancelable(false);
        return builder.create();
    }

    private void onButton(DialogButton button) {
        if (message.getListener() != null) {
            message.getListener().onButtonClicked(this, button);
        }
    }

    /** Shows a progress value (percent) after the message's text. */
    public void update(int value) {
        Dialog dialog = getDialog();
        // With text "Loading" and value 40 the message reads "Loading 40%"; before the dialog
        // exists nothing changes.
        if (dialog instanceof AlertDialog && message != null) {
            ((AlertDialog) dialog).setMessage(message.getText() + " " + value + "%");
        }
    }
}
