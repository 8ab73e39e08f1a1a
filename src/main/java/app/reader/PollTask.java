/*
 * Timer task that, on each run, posts a progress poll of the fragment's audio service to the main
 * thread. It stops its timer when the service is gone. It also stops the timer when the service
 * reports no remaining items, and then notifies the fragment of the playback change and triggers
 * an update 100 ms later.
 */
package app.reader;

import android.os.Handler;
import android.os.Looper;

import app.reader2.AudioService;

import java.util.Timer;
import java.util.TimerTask;

class PollTask extends TimerTask {
    final BookFragment bookFragment;
    final Timer timer;

    PollTask(BookFragment bookFragment, Timer timer) {
        this.bookFragment = bookFragment;
        this.timer = timer;
    }

    @Override
    public void run() {
        AudioService audioService = bookFragment.getAudioService();
        if (audioService == null) {
            this.timer.cancel();
            this.timer.purge();
            return;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> audioService.pollProgress());
        if (audioService.remainingCount() == 0) {
            this.timer.cancel();
            this.timer.purge();
            mainHandler.post(() -> BookFragment.notifyPlaybackChanged(this.bookFragment));
            mainHandler.postDelayed(() -> BookFragment.triggerUpdate(this.bookFragment), 100L);
        }
    }
}
