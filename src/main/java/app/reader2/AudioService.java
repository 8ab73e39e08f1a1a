/*
 * Keeps the audio player's state: two controllers, the playback and repeat states and the loaded
 * file name. stop is the only method that changes state, clearing the file and setting playback to
 * OFF.
 */
package app.reader2;

import app.audio.AudioController;
import app.audio.PlaybackState;

/**
 * The app's audio player service and its events. The app's books have no audio yet, so nothing
 * loads a file: the service reports what it holds.
 */
public class AudioService {
    /**
     * Separate controllers for audio and video, created with the service and kept for its whole
     * life.
     */
    private final AudioController audioController = new AudioController();
    private final AudioController videoController = new AudioController();
    private PlaybackState playbackState = PlaybackState.OFF;
    private PlaybackState repeatState = PlaybackState.OFF;
    private String loadedFile;

    public boolean isLoaded() {
        // Loaded means a file name is held; stop clears it, so isLoaded is false afterwards.
        return loadedFile != null;
    }

    public void stop() {
        playbackState = PlaybackState.OFF;
        loadedFile = null;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    /** OFF, or PLAYING while repeat is on. */
    public PlaybackState getRepeatState() {
        return repeatState;
    }

    public AudioController getAudioController() {
        return audioController;
    }

    public AudioController getVideoController() {
        return videoController;
    }
}
