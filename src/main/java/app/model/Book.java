/*
 * Holds a book's identity strings and a mutable list of its chapter positions. The list starts
 * empty and is filled once by AudioController.loadBook, which the loaded flag guards. Lookups scan
 * the list in order.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A book of a collection and its chapters.
 */
public class Book {
    private final String id;
    private final String name;
    private final String shortName;
    private final String abbreviation;
    private final List<BookPosition> positions = new ArrayList<>();

    public Book(String id, String name, String shortName, String abbreviation) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.abbreviation = abbreviation;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    /**
     * The live list; anything appended here becomes part of the book.
     */
    public List<BookPosition> getPositions() {
        return positions;
    }

    private boolean loaded;

    /** True once the book's positions are read (AudioController.loadBook). */
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** The position with the number, or null. */
    public BookPosition getChapter(int number) {
        // A linear scan; if two positions share a number, the first one wins.
        for (BookPosition position : positions) {
            if (position.getNumber() == number) {
                return position;
            }
        }
        return null;
    }

    public SongList getSongsByNumber() {
        return SongList.byNumber(this);
    }

    public SongList getSongsByTitle() {
        return SongList.byTitle(this);
    }

    /** The audio of the position, or null. */
    public AudioPlaylist getPlaylist(BookPosition position) {
        // Reads only the given position's audio, whether or not that position belongs to this
        // book.
        return position != null ? position.getAudio() : null;
    }
}
