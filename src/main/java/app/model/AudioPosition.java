/*
 * A fixed pair of a book and one of its chapters, marking what is playing; both references are
 * kept as given.
 */
package app.model;

/**
 * A place in the audio: the book and the chapter playing.
 */
public class AudioPosition {
    private final Book book;
    private final BookPosition chapter;

    public AudioPosition(Book book, BookPosition chapter) {
        this.book = book;
        this.chapter = chapter;
    }

    public Book getBook() {
        return book;
    }

    public BookPosition getChapter() {
        return chapter;
    }
}
