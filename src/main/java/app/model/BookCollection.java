/*
 * Holds a collection's id, name and books, plus the per-collection options read by
 * AudioController.loadCollections: font, remote flag, settings and Bible id. Books are kept in
 * data-file order, and getBook scans them by id.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of books (a song book, a Bible).
 */
public class BookCollection {
    private final String id;
    private final String name;
    /**
     * The live list that AudioController.loadCollections appends books to.
     */
    private final List<Book> books = new ArrayList<>();

    public BookCollection(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Book> getBooks() {
        return books;
    }

    /**
     * Returns the first book with an equal id; a null id never matches.
     */
    public Book getBook(String bookId) {
        for (Book book : books) {
            if (book.getId().equals(bookId)) {
                return book;
            }
        }
        return null;
    }

    /**
     * Defaults to a font with empty name and file, replaced when the item has a "font" object.
     */
    private app.fonts.FontInfo fontInfo = new app.fonts.FontInfo("", "");
    private boolean remote;

    /** The font the collection asks for; not specified when its path is empty. */
    public app.fonts.FontInfo getFontInfo() {
        return fontInfo;
    }

    public void setFontInfo(app.fonts.FontInfo fontInfo) {
        this.fontInfo = fontInfo;
    }

    /** True when the collection's chapters come from the Bible API rather than the app's data. */
    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    // Annotations and compare: the collection's settings ("settings") and its Bible's id in the Bible API ("bible-id").
    private model.Settings settings = model.Settings.fromJson(null);
    /**
     * 0 when the item has no "bible-id".
     */
    private int bibleId;

    public model.Settings getSettings() {
        return settings;
    }

    public void setSettings(model.Settings settings) {
        this.settings = settings;
    }

    public int getBibleId() {
        return bibleId;
    }

    public void setBibleId(int bibleId) {
        this.bibleId = bibleId;
    }
}
