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
        boolean connected = ConnectionChecker.isConnected(activity);
        activity.runOnUiThread(() -> listener.onResult(connected));
    }

    @Override
    public NetworkUtils getNetworkUtils() {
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
        if (force || !chapter.isLoaded()) {
            ensureLoaded(collection, book);
        }
    }

    /** True when the chapter's text must be fetched from the Bible API. */
    public boolean isRemoteChapter(app.model.BookCollection collection, app.model.Book book, app.model.BookPosition chapter) {
        return collection.isRemote();
    }

    /** Border images by asset path, stylesheet and pane, once tinted. */
    public java.util.Map<String, android.graphics.drawable.Drawable> getImageCache() {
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

    // Assistant: the chat page's builder.
    private app.assistant.SettingsStore settingsStore;

    public app.assistant.SettingsStore getSettingsStore() {
        if (settingsStore == null) {
            settingsStore = new app.assistant.SettingsStore(app.getBookSession());
        }
        return settingsStore;
    }
}
