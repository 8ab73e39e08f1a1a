/*
 * Extends the base media request with the book and audio version its item belongs to, plus an
 * optional callback to run once the item has played; the item itself goes to the base class.
 */
package app.reader2;

import app.audio.MediaRequestBase;
import app.model.AudioVersion;
import app.model.Book;
import app.model.MediaItem;

/**
 * A media request of the reader: the book and audio version an item belongs to, and what to run
 * when it has played.
 */
public class AudioStateListener extends MediaRequestBase {
    private final Book book;
    private final AudioVersion version;
    private final Runnable completionCallback;

    public AudioStateListener(Book book, AudioVersion version, MediaItem item, Runnable completionCallback) {
        super(item);
        this.book = book;
        this.version = version;
        this.completionCallback = completionCallback;
    }

    public Book getBook() {
        return book;
    }

    public AudioVersion getVersion() {
        return version;
    }

    /**
     * The callback may be null; check this before running what getCompletionCallback returns.
     */
    public boolean hasCompletionCallback() {
        return completionCallback != null;
    }

    public Runnable getCompletionCallback() {
        return completionCallback;
    }
}
