package app.api;

import app.model.Book;
import app.model.BookCollection;
import app.model.BookPosition;

/**
 * One chapter to fetch for comparison. getCollection, getBook and getChapter return the first,
 * second and third constructor arguments.
 */
public class CompareItem {
    private final BookCollection collection;
    private final Book book;
    private final BookPosition chapter;

    public CompareItem(BookCollection collection, Book book, BookPosition chapter) {
        this.collection = collection;
        this.book = book;
        this.chapter = chapter;
    }

    public Book getBook() {
        return this.book;
    }

    public BookPosition getChapter() {
        return this.chapter;
    }

    public BookCollection getCollection() {
        return this.collection;
    }
}
