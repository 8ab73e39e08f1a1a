/*
 * Builds the page that compares verses and maps references between collections by their shared
 * book ids. Verses come from each chapter's text, which is loaded on demand through AppContext and
 * split on blank lines, so a verse can only be found once its chapter is loaded.
 */
package app.index;

import android.text.TextUtils;

import java.util.ArrayList;

import app.main.AppContext;
import app.main.HtmlBuilder;
import app.model.AudioController;
import app.model.Book;
import app.model.BookCollection;
import app.model.BookPosition;
import app.model.PlaylistHolder;
import app.util.StringUtils;

/**
 * Finds the verses of a chapter across the collections. A chapter's verses are its paragraphs
 * (for a song, its stanzas): verse "n" is the n-th.
 */
public class VerseIndex {
    private final AppContext appContext;

    public VerseIndex(AppContext appContext) {
        this.appContext = appContext;
    }

    /**
     * The page comparing the verses: for each collection that has them, its name and each verse's
     * text after a link "compare-verse:///<collection>/<book>/<chapter>/<verse>". The source
     * collection (the current one when the id is unknown) names the book in the heading.
     */
    public String buildCompareContent(String srcCollectionId, String bookId, int chapter, ArrayList<String> itemIds) {
        AudioController session = appContext.getCurrentState();
        BookCollection source = session.getCollection(srcCollectionId);
        if (source == null) {
            source = session.getCurrentCollection();
        }
        StringBuilder body = new StringBuilder();
        // Without a book or a verse list the body stays empty, and page receives an empty string.
        if (bookId != null && itemIds != null) {
            Book book = source != null ? source.getBook(bookId) : null;
            // For example, a book named "John" with chapter 3 and items ["16", "17"] gives the
            // heading "John 3:16, 17"; an unknown book shows its id instead.
            body.append("<h2>").append(HtmlBuilder.escape((book != null ? book.getName() : bookId) + " " + chapter + ":"
                    + TextUtils.join(", ", itemIds))).append("</h2>");
            // Every collection is tried, including the source, in the order getCollections returns
            // them.
            for (BookCollection target : session.getCollections()) {
                StringBuilder verses = new StringBuilder();
                for (String itemId : itemIds) {
                    PlaylistHolder reference = findMatchingReference(source, target, new PlaylistHolder(bookId, chapter, itemId));
                    // findMatchingReference has already checked that the target has the book, and
                    // getVerseText relies on that.
                    String text = reference != null ? getVerseText(target, reference) : null;
                    if (text != null) {
                        // The text is escaped before newlines become <br>, so the inserted tags
                        // are kept while any markup in the verse itself is not.
                        verses.append("<p><a href=\"compare-verse:///").append(target.getId()).append('/')
                                .append(reference.getBookId()).append('/').append(reference.getChapter()).append('/')
                                .append(reference.getVerse()).append("\"><sup>").append(HtmlBuilder.escape(reference.getVerse()))
                                .append("</sup></a> ").append(HtmlBuilder.escape(text).replace("\n", "<br>")).append("</p>");
                    }
                }
                // A collection that has none of the verses gets no heading.
                if (verses.length() > 0) {
                    body.append("<h3>").append(HtmlBuilder.escape(target.getName())).append("</h3>").append(verses);
                }
            }
        }
        return appContext.getLibrary().page(body.toString());
    }

    /**
     * The reference in the target collection: the same book (by id), chapter and verse, as the
     * collections share their numbering. Null when the target has no such book.
     */
    public PlaylistHolder findMatchingReference(BookCollection src, BookCollection target, PlaylistHolder holder) {
        // For example, when the target has the book JHN, the reference JHN 3:16 becomes the same
        // reference tagged with the target's id.
        if (target == null || target.getBook(holder.getBookId()) == null) {
            return null;
        }
        return new PlaylistHolder(target.getId(), holder.getBookId(), holder.getChapter(), holder.getVerse());
    }

    /** The verse's text, or null when the chapter is missing, not loaded yet or has no such verse. */
    private String getVerseText(BookCollection collection, PlaylistHolder reference) {
        Book book = collection.getBook(reference.getBookId());
        // Loads the book's chapters first, so a chapter that has not been read yet can still be
        // checked.
        appContext.ensureLoaded(collection, book);
        BookPosition chapter = book.getChapter(reference.getChapter());
        if (chapter == null || !chapter.isLoaded()) {
            return null;
        }
        // The text is split on a newline, any whitespace, then a newline, so "a\n\nb" gives ["a",
        // "b"] and verse "2" maps to index 1, which is "b".
        String[] verses = chapter.getText().split("\n\\s*\n");
        int index = StringUtils.toInt(reference.getVerse()) - 1;
        return index >= 0 && index < verses.length ? verses[index].trim() : null;
    }
}
