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
}
