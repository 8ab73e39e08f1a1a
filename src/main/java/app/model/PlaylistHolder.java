/*
 * Identifies a passage by optional collection, book id, chapter number and optional verse, and
 * writes it either as a lookup key or as a readable reference. Collection, book and verse count as
 * absent when null or empty, and every field is fixed at construction.
 */
package app.model;

/**
 * A reference: collection, book, chapter and verse (each optional but the chapter).
 */
public class PlaylistHolder {
    private final String collectionId;
    private final String bookId;
    private final int chapter;
    private final String verse;

    public PlaylistHolder(String collectionId, String bookId, int chapter, String verse) {
        this.collectionId = collectionId;
        this.bookId = bookId;
        this.chapter = chapter;
        this.verse = verse;
    }

    /**
     * Leaves the collection null, so getKey has no collection prefix and isFullKey is false.
     */
    public PlaylistHolder(String bookId, int chapter, String verse) {
        this(null, bookId, chapter, verse);
    }

    public String getCollectionId() {
        return collectionId;
    }

    public boolean hasCollectionId() {
        return collectionId != null && !collectionId.isEmpty();
    }

    public String getBookId() {
        return bookId;
    }

    public boolean hasBookId() {
        return bookId != null && !bookId.isEmpty();
    }

    public int getChapter() {
        return chapter;
    }

    /**
     * Gives the same value as getChapter.
     */
    public int getChapterNumber() {
        return chapter;
    }

    public String getVerse() {
        return verse;
    }

    public boolean hasVerse() {
        return verse != null && !verse.isEmpty();
    }

    /** "BOOK.chapter" or "BOOK.chapter.verse", with the collection in front when known. */
    public String getKey() {
        // Example: book "JHN", chapter 3, verse "16" gives "JHN.3.16"; with collection "C01" the
        // key becomes "C01|JHN.3.16", and an empty verse drops the ".16" part.
        String key = bookId + "." + chapter + (hasVerse() ? "." + verse : "");
        return hasCollectionId() ? collectionId + "|" + key : key;
    }

    /**
     * A key counts as full only when it carries a collection prefix.
     */
    public boolean isFullKey() {
        return hasCollectionId();
    }

    public String getReference() {
        // Example: "JHN 3:16", or "JHN 3" without a verse; the collection never appears here.
        return bookId + " " + chapter + (hasVerse() ? ":" + verse : "");
    }
}
