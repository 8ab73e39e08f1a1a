/*
 * Media callback that MediaDownloader uses while preparing a playlist's audio for a video. Ready
 * audio moves on to the audio write step. Missing audio reports the file name through the
 * fragment. Unavailable audio hides progress and checks the connection, after attaching a retry
 * action to the request.
 */
package app.reader;

import app.media.MediaRequestBase;

import app.view.MediaCallback;

import app.model.AudioPlaylist;

/**
 * Receives the outcome of preparing a playlist's audio before a video is created.
 */
class ConnectCallback implements MediaCallback {
    final MediaDownloader downloader;
    final AudioPlaylist playlist;
    final int type;

    ConnectCallback(MediaDownloader downloader, AudioPlaylist playlist, int type) {
        this.downloader = downloader;
        this.playlist = playlist;
        this.type = type;
    }

    @Override
    public void onMediaMissing(MediaRequestBase task) {
        downloader.host.hideProgress();
        downloader.fragment.showAudioNotFound(task.getAudioFile().getName());
    }

    @Override
    public void onMediaReady(MediaRequestBase task) {
        String url = task.getAudioFile().getPath();
        downloader.writeAudioFileInternal(playlist, url, type);
    }

    @Override
    public void onMediaUnavailable(MediaRequestBase task) {
        onDownloadNeeded(task);
    }

    @Override
    public void onDownloadNeeded(MediaRequestBase task) {
        downloader.host.hideProgress();
        // The retry action keeps this callback, so a later retry reuses the same playlist and
        // type.
        task.setRetryAction(new ReconnectAction(this, task));
        downloader.checkConnection();
    }
}
