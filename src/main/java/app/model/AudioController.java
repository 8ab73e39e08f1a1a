/*
 * Extends the data-file context with the reader: app settings, the "collections" section with its
 * collections, books and audio versions, the ids of the current selection, and the positions shown
 * in two panes. load runs the base load first, because AppSettings, Styles and the collection
 * parsing all use the session and the stored root that it sets. Collections and books are read
 * eagerly. Each book's chapters are read only by loadBook, which searches the stored root again by
 * collection and book id. The current collection and book fall back to the first entry when the
 * stored ids match nothing.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppSettings;
import app.style.Styles;

/**
 * The book session: the app's data and its books, with the reading state.
 */
public class AudioController extends AnalyticsContext {
    private AppSettings settings = new AppSettings();

    public AudioController(Context context) {
    }

    @Override
    public void load(JSONObject root, SharedPreferences preferences) {
        // Must come first: getSession and getData return nothing useful until the base load has
        // set them.
        super.load(root, preferences);
        settings = AppSettings.fromJson(root, getSession());
        // A missing section passes null, which still clears the lists and rebuilds the styles.
        loadCollections(root.optJSONObject("collections"));
    }

    public AppSettings getSettings() {
        return settings;
    }

    /** The app's definition from the data file (the assistant's settings among it). */
    public AppSettings getAppDefinition() {
        return settings;
    }

    /** The assistant's settings; its provider is null when the data file names none. */
    public app.assistant.AssistantConfig getAssistantConfig() {
        return settings.getAssistantSettings();
    }

    // Reader: the data file's "collections" section, its books and the reading state.
    private final List<BookCollection> collections = new ArrayList<>();
    private final List<AudioVersion> audioVersions = new ArrayList<>();
    /**
     * Slot 0 is the primary pane and slot 1 the secondary; both are null until setPosition is
     * called.
     */
    private final BookPosition[] panePositions = new BookPosition[2];
    /**
     * These three ids are assigned only when a "collections" section exists, so a reload without
     * one keeps the previous ids.
     */
    private String currentCollectionId = "";
    private String currentBookId = "";
    private String aboutBookId = "";
    private Styles styles;

    /**
     * Reads the collections and their books; a book's chapters are read when it is first used
     * (loadBook).
     */
    private void loadCollections(JSONObject section) {
        collections.clear();
        audioVersions.clear();
        // Rebuilt before the null check, so getStyles is non-null after any load.
        styles = new Styles(getSession());
        if (section == null) {
            return;
        }
        currentCollectionId = section.optString("current-collection");
        currentBookId = section.optString("current-book");
        aboutBookId = section.optString("about-book");
        JSONArray items = section.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            BookCollection collection = new BookCollection(item.optString("id"), item.optString("name"));
            JSONObject font = item.optJSONObject("font");
            if (font != null) {
                collection.setFontInfo(new app.fonts.FontInfo(font.optString("name"), font.optString("file")));
            }
            collection.setRemote(item.optBoolean("remote"));
            // optInt gives 0 when "bible-id" is absent.
            collection.setBibleId(item.optInt("bible-id"));
            collection.setSettings(model.Settings.fromJson(item.optJSONObject("settings")));
            JSONArray books = item.optJSONArray("books");
            for (int j = 0; books != null && j < books.length(); j++) {
                JSONObject book = books.optJSONObject(j);
                String name = book.optString("name");
                // The short name defaults to the name, so {"name": "Psalms"} gets the short name
                // "Psalms".
                collection.getBooks().add(new Book(book.optString("id"), name, book.optString("short-name", name),
                        book.optString("abbreviation")));
            }
            collections.add(collection);
        }
        JSONArray versions = section.optJSONArray("audio-versions");
        for (int i = 0; versions != null && i < versions.length(); i++) {
            JSONObject version = versions.optJSONObject(i);
            // An unknown or missing "source" becomes ASSETS through fromKey.
            audioVersions.add(new AudioVersion(version.optString("id"),
                    AudioVersion.SourceType.fromKey(version.optString("source"))));
        }
    }

    /**
     * Reads the book's chapters: {"number", "title", "text": [stanza or paragraph, ...]}, lines of
     * a stanza split by "\n". A chapter without a number takes the one after the previous
     * chapter's; one without a title takes its first line.
     */
    public void loadBook(BookCollection collection, Book book) {
        // The guard matters because chapters are appended to the book's positions; running twice
        // would duplicate every chapter.
        if (book.isLoaded()) {
            return;
        }
        JSONArray chapters = findBookData(collection.getId(), book.getId());
        int number = 0;
        for (int i = 0; chapters != null && i < chapters.length(); i++) {
            JSONObject chapter = chapters.optJSONObject(i);
            // The default is the previous number plus one. For chapters with no number, then 5,
            // then no number, the numbers become 1, 5, 6.
            number = chapter.optInt("number", number + 1);
            JSONArray parts = chapter.optJSONArray("text");
            List<String> text = new ArrayList<>();
            for (int j = 0; parts != null && j < parts.length(); j++) {
                // Each stanza or paragraph is trimmed before the parts are joined with blank
                // lines.
                text.add(parts.optString(j).trim());
            }
            // A remote collection's chapter without text gets it from the Bible API (AppContext.requestChapter).
            String body = parts == null && collection.isRemote() ? null : String.join("\n\n", text);
            // With no title, the first line of the body is used: a body of "Amazing grace\nhow
            // sweet" gives "Amazing grace". A null body gives "".
            String title = chapter.optString("title", body == null ? "" : body.split("\n", 2)[0]);
            book.getPositions().add(new BookPosition(number, title, body));
        }
        // Set even when no chapter data was found, so such a book stays empty and is not searched
        // again.
        book.setLoaded(true);
    }

    /**
     * Returns the "chapters" array of the first matching book in the matching collection. It
     * returns null when the section, the collection, the book or the array is missing.
     */
    private JSONArray findBookData(String collectionId, String bookId) {
        JSONObject section = getData().optJSONObject("collections");
        JSONArray items = section != null ? section.optJSONArray("items") : null;
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Only a collection whose id matches has its books searched; the others skip the inner
            // loop.
            JSONArray books = collectionId.equals(item.optString("id")) ? item.optJSONArray("books") : null;
            for (int j = 0; books != null && j < books.length(); j++) {
                if (bookId.equals(books.optJSONObject(j).optString("id"))) {
                    return books.optJSONObject(j).optJSONArray("chapters");
                }
            }
        }
        return null;
    }

    public List<BookCollection> getCollections() {
        return collections;
    }

    /** The collection with the id, or null. */
    public BookCollection getCollection(String id) {
        for (BookCollection collection : collections) {
            if (collection.getId().equals(id)) {
                return collection;
            }
        }
        return null;
    }

    /** The current collection: the data file's "current-collection", else the first. */
    public BookCollection getCurrentCollection() {
        BookCollection collection = getCollection(currentCollectionId);
        // An id that matches nothing, such as "", falls back to the first collection. An empty
        // list gives null.
        return collection != null || collections.isEmpty() ? collection : collections.get(0);
    }

    public BookCollection getCollection() {
        return getCurrentCollection();
    }

    /** The song book the book screens show: the current collection. */
    public BookCollection getBookCollection() {
        return getCurrentCollection();
    }

    /** The current book: "current-book" of the current collection, else its first book. */
    public Book getCurrentBook() {
        BookCollection collection = getCurrentCollection();
        if (collection == null) {
            return null;
        }
        Book book = collection.getBook(currentBookId);
        // Uses the same fallback as the current collection: an unmatched "current-book" gives the
        // first book, and a collection without books gives null.
        return book != null || collection.getBooks().isEmpty() ? book : collection.getBooks().get(0);
    }

    public String getAboutBookId() {
        return aboutBookId;
    }

    public boolean hasContents() {
        return getCurrentBook() != null;
    }

    public boolean hasPlans() {
        // Checks only that the key is present, whatever its value.
        return getData().has("plans");
    }

    public boolean hasSearch() {
        return settings.hasFlag("search");
    }

    /** The audio version with the id ("collections"."audio-versions"), or null. */
    public AudioVersion findAudioVersion(String id) {
        for (AudioVersion version : audioVersions) {
            if (version.getId().equals(id)) {
                return version;
            }
        }
        return null;
    }

    public AudioVersion getAudioVersion(MediaItem item) {
        return item != null ? findAudioVersion(item.getVersionId()) : null;
    }

    /** The size scaled by the interface language's text scale (percent). */
    public int getDimension(int value) {
        // Multiplies before dividing so integer division loses less: 16 at scale 125 gives 20, and
        // 15 at scale 110 gives 1650 / 100 = 16.
        return value * getSession().getLanguage().getScale() / 100;
    }

    /** Pane 0 is the primary pane, 1 the secondary. */
    public void setPosition(int pane, BookPosition position) {
        // Any pane other than 1 writes slot 0, so -1 or 5 set the primary position.
        panePositions[pane == 1 ? 1 : 0] = position;
    }

    public BookPosition getPrimaryPosition() {
        return panePositions[0];
    }

    public BookPosition getSecondaryPosition() {
        return panePositions[1];
    }

    public Styles getStyles() {
        return styles;
    }

    // Annotations: the data file's "strings" section (texts the app itself uses, e.g. for sharing).
    public app.resource.ProjectResources getResources() {
        // Built anew on every call from the "strings" section of the stored root.
        return new app.resource.ProjectResources(new app.resource.StringBundle(getData().optJSONObject("strings")));
    }
}
