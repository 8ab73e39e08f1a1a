/*
 * Gives reader fragments lazy access to the audio controller and helper objects of the hosting
 * reader activity, and lets them reset the main activity's app bar and layout. Lookups return null
 * while no activity is available.
 */
package app.reader;

import app.main.AppContext;
import app.main.BaseReaderActivity;
import app.main.MainActivity;
import app.ui.HtmlContentFragment;

import app.model.AudioController;

public class AppFragment extends HtmlContentFragment {
    protected AudioController project;

    /**
     * The controller is cached after the first non-null lookup. While the activity is absent this
     * keeps returning null and tries again on the next call.
     */
    protected AudioController getProject() {
        if (this.project == null) {
            BaseReaderActivity activity = getActivityContext();
            this.project = activity != null ? activity.getBookSession() : null;
        }
        return this.project;
    }

    protected BaseReaderActivity getActivityContext() {
        return getAppInstance();
    }

    protected AppContext getReaderHelper() {
        BaseReaderActivity activity = getActivityContext();
        if (activity != null) {
            return activity.getReaderHelper();
        }
        return null;
    }

    protected void refreshActivityHeader() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.resetAppBar();
        }
    }

    protected void refreshActivityFooter() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.resetLayout();
        }
    }
}
