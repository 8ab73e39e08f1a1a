/*
 * Finishes the FCBH location lookup that AudioFileListener queued for one media request. On
 * success it continues that request through the listener's playable path; on failure it dismisses
 * the progress dialog, shows a localized error and pauses playback.
 */
package app.reader;

import app.playback.MediaRequestBase;
import app.playback.PlaybackState;

import app.download.DownloadListener;

import app.tasks.AudioDownloadTask;

class DownloadCallback implements DownloadListener {
    final AudioFileListener audioFileListener;
    final MediaRequestBase request;

    DownloadCallback(AudioFileListener audioFileListener, MediaRequestBase request) {
        this.audioFileListener = audioFileListener;
        this.request = request;
    }

    @Override
    public void onDownloadFailed(AudioDownloadTask task) {
        this.audioFileListener.bookFragment.dismissProgressDialog();
        BookFragment bookFragment = this.audioFileListener.bookFragment;
        bookFragment.showErrorMessage(bookFragment.getLocalizedString("Audio_Fail_DBT_Location"));
        this.audioFileListener.bookFragment.applyPlaybackState(PlaybackState.PAUSED);
    }

    @Override
    public void onDownloadComplete(AudioDownloadTask task) {
        // Continues with the request captured at construction, not with the task passed in.
        this.audioFileListener.onFilePlayable(this.request);
    }
}
