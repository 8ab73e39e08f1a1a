package app.model;

/**
 * A chapter of a book (for a song book, one song): its number, title and text.
 */
public class BookPosition {
    private final int number;
    private final String title;
    private final String text;
    private AudioPlaylist audio;

    public BookPosition(int number, String title, String text) {
        this.number = number;
        this.title = title;
        this.text = text;
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public boolean hasAudio() {
        return audio != null;
    }

    public AudioPlaylist getAudio() {
        return audio;
    }

    public void setAudio(AudioPlaylist audio) {
        this.audio = audio;
    }

    /** A position is loaded once it has its text. */
    public boolean isLoaded() {
        return text != null;
    }
}
