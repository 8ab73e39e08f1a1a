/*
 * Wraps a book position together with its book so song lists can be sorted and shown; number and
 * title are read from the position on each call rather than stored.
 */
package app.model;

/**
 * A song of a song book: a book position seen as a song.
 */
public class Song {
    private final Book book;
    private final BookPosition position;

    public Song(Book book, BookPosition position) {
        this.book = book;
        this.position = position;
    }

    public Book getBook() {
        return book;
    }

    public BookPosition getPosition() {
        return position;
    }

    public int getNumber() {
        return position.getNumber();
    }

    public String getTitle() {
        return position.getTitle();
    }
}
