package app.api;

import app.model.Book;
import app.model.BookCollection;
import app.model.BookPosition;

/**
 * One chapter to fetch for comparison. getCollection, getBook and getVerse return the first,
 * second and third constructor arguments.
 */
public class CompareItem {
    private final BookCollection book;
    private final Book verse;
    private final BookPosition collection;

    public CompareItem(BookCollection book, Book verse, BookPosition collection) {
        this.book = book;
        this.verse = verse;
        this.collection = collection;
    }

    public Book getBook() {
        return this.verse;
    }

    public BookPosition getVerse() {
        return this.collection;
    }

    public BookCollection getCollection() {
        return this.book;
    }
}
