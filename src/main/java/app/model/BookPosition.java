/*
 * Holds one chapter's number and title, a text that can be filled in later, and optional audio.
 * For a remote collection the text starts null and is set through setText, which is what isLoaded
 * tracks.
 */
package app.model;

/**
 * A chapter of a book (for a song book, one song): its number, title and text.
 */
public class BookPosition {
    private final int number;
    private final String title;
    /**
     * Not final, because a remote chapter gets its text after construction.
     */
    private String text;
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

    /** The text of a chapter fetched later (a remote collection's). */
    public void setText(String text) {
        this.text = text;
    }

    /** A position is loaded once it has its text. */
    public boolean isLoaded() {
        // Any non-null text counts as loaded, including "".
        return text != null;
    }
}
