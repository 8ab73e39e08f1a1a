/*
 * A title-less dialog holding only a spinning ProgressBar. It is shown as soon as it is made and
 * closed only by dismiss.
 */
package app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * An indeterminate progress spinner shown over the activity.
 */
public class ProgressDialog {
    private final Dialog dialog;

    private ProgressDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps cannot close it, so the caller must call dismiss.
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(context));
    }

    public static ProgressDialog create(Context context) {
        // Same as open: the dialog is already showing when it is returned.
        return open(context);
    }

    public static ProgressDialog open(Context context) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.dialog.show();
        return progress;
    }

    public void dismiss() {
        // The isShowing check makes a second dismiss do nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
