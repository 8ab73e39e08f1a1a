/*
 * Displays a single chapter. newInstance stores the reference's collection, book and chapter in
 * the fragment arguments, and onRefresh reads them back, finds the collection and book in the
 * session, has the reader helper load the book, and hands the library's rendered HTML to the
 * content view. A missing collection id falls back to the session's current collection.
 */
package app.reader;

import android.os.Bundle;

import app.model.AudioController;
import app.model.Book;
import app.model.BookCollection;
import app.model.BookPosition;
import app.model.PlaylistHolder;

/**
 * Shows one chapter of a book (a song of a song book) as the library renders it.
 */
public class ChapterFragment extends AppFragment {
    /** Told when a book's pages are in place. */
    public interface OnPageLoadedListener {
        void onPagesLoaded();
    }

    /** The reference's chapter; its collection, or the current one when it names none. */
    public static ChapterFragment newInstance(PlaylistHolder reference) {
        ChapterFragment fragment = new ChapterFragment();
        Bundle args = new Bundle();
        // The verse is not kept in the arguments; only collection, book and chapter reach
        // onRefresh, and a reference without a collection stores null here.
        args.putString("collection-id", reference.getCollectionId());
        args.putString("book-id", reference.getBookId());
        args.putInt("chapter-number", reference.getChapter());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getSectionId() {
        return 51;
    }

    /** Loads the chapter's page; nothing shows when the library has no such chapter. */
    @Override
    protected void onRefresh() {
        AudioController session = getProject();
        Bundle args = requireArguments();
        // When this lookup gives null, the current collection is used instead, which covers
        // references made without a collection.
        BookCollection collection = session.getCollection(args.getString("collection-id"));
        if (collection == null) {
            collection = session.getCurrentCollection();
        }
        // With no collection at all, or no book of that id, nothing is loaded and the view is left
        // as it was.
        Book book = collection != null ? collection.getBook(args.getString("book-id")) : null;
        if (book != null) {
            // ensureLoaded runs before the chapter lookup and the rendering, both of which use the
            // book.
            getReaderHelper().ensureLoaded(collection, book);
            BookPosition chapter = book.getChapter(args.getInt("chapter-number"));
            if (chapter != null) {
                // The rendered page replaces the view's content; when the chapter is missing, the
                // view keeps what it showed.
                getContentView().loadHtml(getReaderHelper().getLibrary().renderChapter(collection, book, chapter));
            }
        }
    }
}
