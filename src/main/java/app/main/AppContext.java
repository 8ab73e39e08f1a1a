/*
 * Serves the reader's screens as a hub of helpers built lazily from the reader activity and its
 * book session. Each helper is kept once made, except the network and preference helpers, which
 * are created on every call. Reading goes through the session: chapters load a whole book at a
 * time. Remote collections fetch a chapter from a downloaded Bible through the API loader, and the
 * result reaches the listener on the main thread.
 */
package app.main;

import androidx.fragment.app.FragmentActivity;

import app.platform.ConnectionChecker;
import app.ui2.ApplicationServices;
import app.ui2.NetworkUtils;
import app.ui2.PreferenceStore;

/**
 * The application's services for the screens: page builders, the library, network and storage.
 */
public class AppContext implements ApplicationServices {
    private final BaseReaderActivity app;
    private HtmlBuilder htmlBuilder;
    private Library library;

    public AppContext(BaseReaderActivity app) {
        this.app = app;
    }

    public HtmlBuilder getHtmlBuilder() {
        // Created on first use from the session at that moment, and reused after that.
        if (htmlBuilder == null) {
            htmlBuilder = new HtmlBuilder(app.getBookSession());
        }
        return htmlBuilder;
    }

    public HtmlBuilder getContentBuilder() {
        return getHtmlBuilder();
    }

    public Library getLibrary() {
        if (library == null) {
            library = new Library(this);
        }
        return library;
    }

    /** Tells the listener, on the main thread, whether the device is online. */
    public void checkInternetConnection(FragmentActivity activity, ConnectionChecker.Listener listener) {
        // The check runs on the calling thread; only the listener call moves to the UI thread, and
        // runOnUiThread runs it at once when already on that thread.
        boolean connected = ConnectionChecker.isConnected(activity);
        activity.runOnUiThread(() -> listener.onResult(connected));
    }

    @Override
    public NetworkUtils getNetworkUtils() {
        // A new NetworkUtils is made on each call, and nothing is kept.
        return new NetworkUtils(app);
    }

    @Override
    public PreferenceStore getPreferenceStore() {
        return new PreferenceStore(app.getPreferences());
    }

    // Reader: the book session's books for the reader screens, and their caches.
    private final java.util.Map<String, android.graphics.drawable.Drawable> imageCache = new java.util.HashMap<>();
    private app.audio.MediaResult mediaResult;
    private app.reader2.DisplayState displayState;

    /** The id of the book the About page shows ("collections"."about-book"). */
    public String getAboutBookId() {
        return app.getBookSession().getAboutBookId();
    }

    /** The reading state; its getCollection() is the current collection. */
    public app.model.AudioController getCurrentState() {
        return app.getBookSession();
    }

    /** Reads the book's chapters if they are not read yet. */
    public void ensureLoaded(app.model.BookCollection collection, app.model.Book book) {
        app.getBookSession().loadBook(collection, book);
    }

    public void ensureBookLoaded(app.model.BookCollection collection, app.model.Book book) {
        ensureLoaded(collection, book);
    }

    /** Makes the chapter's text available: the app's own chapters come with their book. */
    public void loadChapter(app.model.BookCollection collection, app.model.Book book, app.model.BookPosition chapter, boolean force) {
        // With force, the book is read again even when the chapter already has text. Otherwise
        // only a chapter without text triggers a load, and that load reads its whole book.
        if (force || !chapter.isLoaded()) {
            ensureLoaded(collection, book);
        }
    }

    /** True when the chapter's text must be fetched from the Bible API. */
    public boolean isRemoteChapter(app.model.BookCollection collection, app.model.Book book, app.model.BookPosition chapter) {
        // The collection alone decides, so every chapter of a remote collection counts as remote.
        return collection.isRemote();
    }

    /** Border images by asset path, stylesheet and pane, once tinted. */
    public java.util.Map<String, android.graphics.drawable.Drawable> getImageCache() {
        // The map itself is returned, so entries one caller adds are seen by every user of this
        // context.
        return imageCache;
    }

    public app.audio.MediaResult getMediaResult() {
        if (mediaResult == null) {
            mediaResult = new app.audio.MediaResult(app);
        }
        return mediaResult;
    }

    public app.reader2.DisplayState getDisplayState() {
        if (displayState == null) {
            displayState = new app.reader2.DisplayState();
        }
        return displayState;
    }

    // Bible picker: the Bible API's settings and downloads.
    private BibleCore bibleCore;

    public BibleCore getBibleCore() {
        if (bibleCore == null) {
            // BibleCore also holds the Bible API settings that the download methods read their app
            // key from.
            bibleCore = new BibleCore(app.getBookSession());
        }
        return bibleCore;
    }

    /** Downloads the Bible's content with the data file's app key; the listener gets its JSON text. */
    public void downloadBible(int bibleId, app.api.ResponseListener2 listener) {
        // A new loader is made for each call and given the app key before the request.
        app.api.ApiLoader loader = new app.api.ApiLoader();
        loader.setAppKey(getBibleCore().getYouVersionConfig().getAppKey());
        loader.downloadBible(bibleId, listener);
    }

    // Annotations and compare: the annotations' page and share texts, the verses across collections,
    // and a remote collection's chapter from the Bible API.
    private app.annotation.AnnotationManager annotationManager;
    private app.index.VerseIndex verseIndex;

    public app.annotation.AnnotationManager getAnnotationManager() {
        if (annotationManager == null) {
            // Built once with this context, so the manager can reach the other helpers here.
            annotationManager = new app.annotation.AnnotationManager(this);
        }
        return annotationManager;
    }

    public app.index.VerseIndex getVerseIndex() {
        if (verseIndex == null) {
            verseIndex = new app.index.VerseIndex(this);
        }
        return verseIndex;
    }

    /**
     * Asks the Bible API for the content of a remote collection's Bible ("bible-id", with the data
     * file's Bible API settings); the chapter's verses become its text, one paragraph
     * each. The listener is told on the main thread, after the text is set. False when the
     * collection is not remote.
     */
    public boolean requestChapter(app.api.CompareItem item, app.api.ResponseListener2 listener) {
        if (!item.getCollection().isRemote()) {
            return false;
        }
        // Posting through this handler makes every outcome reach the listener on the main thread,
        // whatever thread the loader calls back on.
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        app.api.ApiLoader loader = new app.api.ApiLoader();
        loader.setAppKey(getBibleCore().getYouVersionConfig().getAppKey());
        loader.downloadBible(item.getCollection().getBibleId(), new app.api.ResponseListener2() {
            @Override
            public void onFailure(String message) {
                main.post(() -> listener.onFailure(message));
            }

            @Override
            public void onResponseError(String error) {
                main.post(() -> listener.onResponseError(error));
            }

            @Override
            public void onResponseSuccess(String response) {
                // The whole downloaded Bible is parsed on each request and then narrowed to one
                // book and chapter; if any step finds nothing, text is left null.
                app.model.BookCollection bible = getBibleCore().loadBookCollection(response);
                app.model.Book book = bible != null ? bible.getBook(item.getBook().getId()) : null;
                app.model.BookPosition chapter = book != null ? book.getChapter(item.getChapter().getNumber()) : null;
                String text = chapter != null ? chapter.getText() : null;
                main.post(() -> {
                    if (text == null) {
                        // For example, a missing chapter 3 of book "JHN" gives the error "JHN 3
                        // not found".
                        listener.onResponseError(item.getBook().getId() + " " + item.getChapter().getNumber() + " not found");
                    } else {
                        // The text is set before the listener runs, so a listener that reads the
                        // chapter already sees it.
                        item.getChapter().setText(text);
                        listener.onResponseSuccess(text);
                    }
                });
            }
        });
        // Returns true once the request is handed to the loader; the posted outcome always reaches
        // the listener later.
        return true;
    }

    // Assistant: the chat page's builder.
    private app.assistant.SettingsStore settingsStore;

    public app.assistant.SettingsStore getSettingsStore() {
        if (settingsStore == null) {
            // Built once from the book session; the chat page reads its theme colours through
            // getSession.
            settingsStore = new app.assistant.SettingsStore(app.getBookSession());
        }
        return settingsStore;
    }
}
