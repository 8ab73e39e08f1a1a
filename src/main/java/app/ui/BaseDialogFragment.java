/*
 * Root class of the app's dialogs. It gives them the book session that the application holds.
 */
package app.ui;

import androidx.fragment.app.DialogFragment;

import app.main.BaseReaderActivity;
import app.model.AnalyticsContext;

/**
 * Base of the app's dialogs.
 */
public class BaseDialogFragment extends DialogFragment {
    /** The app's data: its setting items and more. */
    protected AnalyticsContext getAppData() {
        // Needs an attached activity whose application is a BaseReaderActivity; otherwise
        // requireActivity or the cast throws.
        return ((BaseReaderActivity) requireActivity().getApplication()).getBookSession();
    }
}
