package app.view;

import app.audio.MediaRequestBase;

/**
 * Told the outcome of preparing a media request.
 */
public interface MediaCallback {
    /** The request's file is on the device (request.getMedia().getFilePath()). */
    void onReady(MediaRequestBase request);

    /** No file was found for the request. */
    void onMissing(MediaRequestBase request);
}
