/*
 * Base dialog fragment that gives subclasses the reader activity's audio service and a cached
 * audio controller. Both are looked up through the application context, cast to the reader
 * activity type.
 */
package app.reader;

import app.main.BaseReaderActivity;
import app.reader2.AudioService;
import app.ui.BaseDialogFragment;

import app.model.AudioController;

public abstract class BaseAppFragment extends BaseDialogFragment {
    private AudioController cachedProject;

    /**
     * Returns the activity's audio service, or null when there is no activity context.
     */
    AudioService getAudioService() {
        BaseReaderActivity activity = getAppContext();
        return activity != null ? activity.getAudioService() : null;
    }

    protected AudioController getCachedProject() {
        // The controller is cached once it is non-null. getAppContext needs an attached activity,
        // because it calls getActivity without a check.
        if (cachedProject == null) {
            cachedProject = getAppContext() != null ? getAppContext().getBookSession() : null;
        }
        return cachedProject;
    }

    protected BaseReaderActivity getAppContext() {
        return ((BaseReaderActivity) getActivity().getApplicationContext());
    }
}
