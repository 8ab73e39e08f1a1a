/*
 * Shared default handling for DialogListener. A chosen item dismisses the dialog with state loss
 * allowed, so it also works after the activity saved its state.
 */
package app.ui;

public final class DialogHelper {
    private DialogHelper() {
    }

    /** By default a chosen item closes the dialog. */
    public static void onItemSelectedDefault(DialogListener listener, MessageDialogFragment dialog, int action, boolean confirmed) {
        dialog.dismissAllowingStateLoss();
    }
}
