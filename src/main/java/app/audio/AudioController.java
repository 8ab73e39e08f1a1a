package app.audio;

/**
 * A media player of the audio service (one for audio, one for video): not the book session
 * (app.model.AudioController). The reader only passes it on.
 */
public class AudioController {
}
