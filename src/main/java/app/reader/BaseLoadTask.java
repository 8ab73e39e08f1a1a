/*
 * Runs a media lookup as an AsyncTask: a subclass supplies the MediaResult, the background step
 * asks it for the request's local file, and the main-thread step records the path on the request's
 * media and calls onReady, or calls onMissing.
 */
package app.reader;

import android.os.AsyncTask;

import app.audio.MediaRequestBase;
import app.audio.MediaResult;
import app.view.MediaCallback;

/**
 * Looks for a media request's file off the main thread and tells the callback on it.
 */
public abstract class BaseLoadTask extends AsyncTask<String, Void, String> {
    private final MediaRequestBase request;
    private final MediaCallback callback;

    public BaseLoadTask(MediaRequestBase request, MediaCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    /**
     * Called on the background thread; returning null makes the task report the media missing.
     */
    protected abstract MediaResult getMediaResult();

    @Override
    protected String doInBackground(String... params) {
        MediaResult result = getMediaResult();
        // A null result or a null local file both end in onMissing.
        return result != null ? result.getLocalFile(request) : null;
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            // The path is stored before onReady so the callback can read it from the request.
            request.getMedia().setFilePath(path);
            callback.onReady(request);
        } else {
            callback.onMissing(request);
        }
    }
}
