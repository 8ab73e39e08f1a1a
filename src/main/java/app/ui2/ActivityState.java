/*
 * Serves as the Application every activity shares: a resumed flag, one pending granted and one
 * pending denied permission request code, and services built lazily and cached for the process.
 * setBookSession must run before initialize, which parses the asset data file into that session
 * and only then creates the presenter. getAccessCodes and getKeyboardLayout read the same session.
 */
package app.ui2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.analytics.AnalyticsManager;
import app.core.Presenter;
import app.keyboard.KeyboardLayout;
import app.model.AudioController;
import repository.Repository;
import startup.StartupHelper;
import util.ReadingHistory;

/**
 * The application's state shared by its activities: resume state, deferred permission answers,
 * the book session read from the data file, and the app-wide services.
 */
public abstract class ActivityState extends Application {
    /** The data file in the assets. */
    public static final String DATA_FILE = "app-data.json";

    private boolean resumed;
    /**
     * -1 means none is pending; deferring again before the code is cleared overwrites the earlier
     * one.
     */
    private int grantedRequest = -1;
    private int deniedRequest = -1;
    private AudioController session;
    private DeviceList deviceList;
    private StartupHelper startupHelper;
    private ReadingHistory tracker;
    private RemoteDatabase database;
    private final AnalyticsManager analyticsManager = new AnalyticsManager();
    private Presenter presenter;

    protected abstract Presenter createPresenter();

    public abstract JsBridge getJsBridge();

    public abstract ApplicationServices getReaderInterface();

    public abstract WebBridge getWebBridge();

    public boolean isResumed() {
        return resumed;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void deferGrant(int requestCode) {
        grantedRequest = requestCode;
    }

    public void deferDenial(int requestCode) {
        deniedRequest = requestCode;
    }

    public boolean hasGrantedRequest() {
        return grantedRequest >= 0;
    }

    /**
     * Returns the code without clearing it. Callers check hasGrantedRequest, take the code, then
     * call clearGrantedRequest, or the same code is seen again.
     */
    public int takeGrantedRequest() {
        return grantedRequest;
    }

    public void clearGrantedRequest() {
        grantedRequest = -1;
    }

    public boolean hasDeniedRequest() {
        return deniedRequest >= 0;
    }

    /**
     * Follows the same rule as takeGrantedRequest: the code stays until clearDeniedRequest.
     */
    public int takeDeniedRequest() {
        return deniedRequest;
    }

    public void clearDeniedRequest() {
        deniedRequest = -1;
    }

    public DeviceList getDeviceList() {
        // Created on first use and kept. StartupHelper, ReadingHistory and RemoteDatabase follow
        // the same pattern, while UserStore and Repository are new objects on each call.
        if (deviceList == null) {
            deviceList = new DeviceList(this);
        }
        return deviceList;
    }

    public UserStore getUserStore() {
        return new UserStore(getPreferences());
    }

    public StartupHelper getStartupHelper() {
        if (startupHelper == null) {
            startupHelper = new StartupHelper(getPreferences());
        }
        return startupHelper;
    }

    public Repository getRepository() {
        return new Repository();
    }

    public ReadingHistory getTracker() {
        if (tracker == null) {
            tracker = new ReadingHistory(getPreferences());
        }
        return tracker;
    }

    public SharedPreferences getPreferences() {
        // Every service here shares this one private preferences file named "app".
        return getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    /** The users added on this device, with the data file's access codes. */
    public AccessCodeStore getAccessCodes() {
        // Throws NullPointerException if called before setBookSession has given a session.
        return session.getSession().getSecurity().getAccessCodes();
    }

    public RemoteDatabase getDatabase() {
        if (database == null) {
            database = new RemoteDatabase();
        }
        return database;
    }

    public AnalyticsManager getAnalytics() {
        // getAnalytics and getAnalyticsManager return the same instance, created with this object.
        return analyticsManager;
    }

    public AnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    public KeyboardLayout getKeyboardLayout() {
        return new KeyboardLayout(session.getData().has("keyboard"));
    }

    public boolean isSearchBarShown() {
        return false;
    }

    public boolean isVideoEnabled() {
        return false;
    }

    /** The activity class of the manifest whose name ends with nameEnd (or nameEnd + "Activity"). */
    public Class findClass(String nameEnd) {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activity : info.activities) {
                // The first matching activity in manifest order wins. With nameEnd "MainActivity"
                // it also accepts a name ending in "MainActivityActivity".
                if (activity.name.endsWith(nameEnd) || activity.name.endsWith(nameEnd + "Activity")) {
                    return Class.forName(activity.name);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // A missing package or an unloadable class becomes an IllegalStateException; no match
            // at all returns null.
            throw new IllegalStateException(e);
        }
        return null;
    }

    public Class getHomeClass() {
        return findClass("MainActivity");
    }

    public Class getLauncherClass() {
        return findClass("MainActivity");
    }

    protected void setBookSession(AudioController session) {
        this.session = session;
    }

    /** Reads the data file into the book session, which the presenter then presents. */
    protected void initialize() {
        try (InputStream in = getAssets().open(DATA_FILE)) {
            // The whole file is read into memory and decoded as UTF-8 before parsing.
            byte[] bytes = in.readAllBytes();
            session.load(new JSONObject(new String(bytes, StandardCharsets.UTF_8)), getPreferences());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + DATA_FILE, e);
        }
        // Created after load, so the presenter starts from a filled session; a read or parse
        // failure throws before the presenter is made.
        presenter = createPresenter();
    }
}
