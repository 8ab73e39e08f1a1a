/*
 * Holds what the app reads from its JSON data file: the "app" identity strings, a session built
 * over the given preferences, an AppConfig that combines users, the analytics flag and feature
 * names, and the feeds, documents and setting items. load must run before getConfig, getSession or
 * getStore, because config and session stay null until then. The string fields start empty, and
 * feeds and documents start as whatever fromJson(null) gives. Each load replaces every part. The
 * raw root is kept so subclasses can read sections this class does not model.
 */
package app.model;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.config.UsersConfig;
import app.settings.SettingItem;
import documents.DocumentList;
import feeddata.FeedList;
import model.SettingsStore;
import session.Session;

/**
 * The app as its data file describes it: id, name, version and title, configuration, feeds,
 * documents, setting items and the running session.
 */
public class AnalyticsContext {
    /**
     * Empty until a load finds an "app" section; a file without one leaves all four strings as
     * they were before.
     */
    private String appId = "";
    private String appName = "";
    private String appVersion = "";
    private String appTitle = "";
    private AppConfig config;
    private FeedList feeds = FeedList.fromJson(null);
    private DocumentList documents = DocumentList.fromJson(null);
    private final List<SettingItem> settingItems = new ArrayList<>();
    private Session session;
    private JSONObject data = new JSONObject();

    /** Reads the whole data file; the session keeps its store in preferences. */
    public void load(JSONObject root, SharedPreferences preferences) {
        data = root;
        JSONObject app = root.optJSONObject("app");
        if (app != null) {
            appId = app.optString("id");
            appName = app.optString("name");
            appVersion = app.optString("version");
            // The title falls back to the name read just above, so {"name": "Hymns"} with no
            // "title" gives the title "Hymns".
            appTitle = app.optString("title", appName);
        }
        // The session is built first because the users config needs its language code and security
        // mode, and AppConfig keeps it for style lookups.
        session = Session.fromJson(root, preferences);
        String code = session.getLanguage().getCode();
        UsersConfig users = UsersConfig.fromJson(root.optJSONObject("users"), session.getSecurity().getMode(), code);
        JSONObject analytics = root.optJSONObject("analytics");
        // Analytics is on only when the section exists and its "enabled" is true; a missing
        // section gives false.
        config = new AppConfig(users, new AnalyticsSettings(analytics != null && analytics.optBoolean("enabled")),
                root.optJSONArray("features"), session);
        feeds = FeedList.fromJson(root.optJSONArray("feeds"));
        documents = DocumentList.fromJson(root.optJSONArray("documents"));
        // Cleared first so a second load replaces the setting items instead of appending to them.
        settingItems.clear();
        JSONArray items = root.optJSONArray("settings");
        // A missing "settings" array stops the loop at once and leaves the list empty.
        for (int i = 0; items != null && i < items.length(); i++) {
            settingItems.add(SettingItem.fromJson(items.optJSONObject(i)));
        }
    }

    /** The data file as read, for the parts that other classes read themselves. */
    public JSONObject getData() {
        return data;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public AppConfig getConfig() {
        return config;
    }

    public FeedList getFeeds() {
        return feeds;
    }

    public DocumentList getDocuments() {
        return documents;
    }

    /**
     * The live list, which each load clears and refills.
     */
    public List<SettingItem> getSettingItems() {
        return settingItems;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Needs load to have run, since the session is null before it.
     */
    public SettingsStore getStore() {
        return session.getStore();
    }
}
