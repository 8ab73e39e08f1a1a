/*
 * Passes the alert's title and text, unchanged, to BaseActivity.showAlert; the alert must be
 * non-null.
 */
package app.fonts;

import app.ui2.BaseActivity;

/**
 * Shows an alert of the font chooser in the activity's message dialog.
 */
public final class AlertHandler {
    private AlertHandler() {
    }

    public static void handle(BaseActivity activity, AlertMessage alert) {
        activity.showAlert(alert.getTitle(), alert.getText());
    }
}
