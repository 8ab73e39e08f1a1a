package app.reader2;

/**
 * The app's audio player service and its events.
 */
public class AudioService {
}
