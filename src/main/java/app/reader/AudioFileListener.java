/*
 * Reacts to the outcomes of locating one audio file for the book fragment that started playback. A
 * missing file reports the item's name, pauses playback and runs the request's completion callback
 * if it has one. A playable file updates the fragment's controls. A file that must be streamed
 * goes straight to the playable path, unless it is the FCBH format with no location; in that case
 * it is first queued on the fragment's downloader with a DownloadCallback that returns to the
 * playable path when done. A file that must be downloaded is handed to the fragment's download
 * playback.
 */
package app.reader;

import app.playback.MediaRequestBase;
import app.playback.PlaybackState;

import app.media.MediaFormat;

import app.reader2.AudioPlayEvent;
import app.reader2.AudioStateListener;

import android.util.Log;

import app.tasks.AudioDownloadTask;

import app.callback.MediaCallback;

import app.model.AudioPosition;
import app.model.BookCollection;

class AudioFileListener implements MediaCallback {
    final BookFragment bookFragment;
    final AudioPlayEvent event;

    AudioFileListener(BookFragment bookFragment, AudioPlayEvent event) {
        this.bookFragment = bookFragment;
        this.event = event;
    }

    @Override
    public void onFileMissing(MediaRequestBase mediaRequestBase) {
        this.bookFragment.showAudioNotFound(mediaRequestBase.getItem().getDisplayName());
        this.bookFragment.applyPlaybackState(PlaybackState.PAUSED);
        if (mediaRequestBase.hasCompletionCallback()) {
            // Runs after pausing, so whatever waits on this request can continue even though
            // nothing plays.
            mediaRequestBase.getCompletionCallback().onComplete();
        }
    }

    @Override
    public void onFilePlayable(MediaRequestBase mediaRequestBase) {
        BookFragment.updateControlsVisible(this.bookFragment, mediaRequestBase);
    }

    @Override
    public void onFileNeedsToBeStreamed(MediaRequestBase mediaRequestBase) {
        Log.d("AB-Audio", "Find file #" + mediaRequestBase.getIndex() + ": onFileNeedsToBeStreamed");
        // FCBH audio without a known location must first be looked up before it can be played
        if (mediaRequestBase.getSource().getFormat() == MediaFormat.FCBH && !mediaRequestBase.getItem().hasLocation()) {
            DownloadCallback callback = new DownloadCallback(this, mediaRequestBase);
            BookCollection currentSection = BookFragment.getCurrentSection(this.bookFragment);
            AudioPosition currentBook = BookFragment.getCurrentBook(this.bookFragment);
            // The task is built from the fragment's current section, the start of its current
            // book, and the chapter of the original play event's request.
            AudioDownloadTask downloadTask = new AudioDownloadTask(currentSection, currentBook.getStart(), this.event.getRequest().getChapter(), this.event.getRequest());
            downloadTask.setRequest(mediaRequestBase);
            this.bookFragment.getDownloader().enqueue(downloadTask, callback);
            return;
        }
        onFilePlayable(mediaRequestBase);
    }

    @Override
    public void onFileNeedsToBeDownloaded(MediaRequestBase mediaRequestBase) {
        Log.d("AB-Audio", "Find file #" + mediaRequestBase.getIndex() + ": onFileNeedsToBeDownloaded");
        // The cast requires that every request reaching this path also implements
        // AudioStateListener; otherwise a ClassCastException is thrown.
        this.bookFragment.startDownloadPlayback((AudioStateListener) mediaRequestBase);
    }
}
