/*
 * A plain enum with no data; callers compare its constants directly.
 */
package app.audio;

/**
 * The player's state (also its repeat state: OFF or PLAYING for repeat on).
 */
public enum PlaybackState {
    OFF, PLAYING, PAUSED
}
