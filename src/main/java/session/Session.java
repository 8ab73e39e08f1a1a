/*
 * Builds the running session from the data file's root object in one pass. After that it serves
 * read-only access, apart from the trial-shown flag. The order in fromJson matters: the store
 * comes first because getLanguage reads the "interface-language" preference. Languages must then
 * load before the interface strings, security and trial, since those fix their text in the
 * language resolved at that moment. Theme, menu entries and the startup-helper flag do not depend
 * on language.
 */
package session;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.util.LocalizedStrings;
import language.LanguageInfo;
import menu.MenuEntry;
import model.DirectionMode;
import model.SecurityConfig;
import model.SettingsStore;
import model.TrialConfig;

/**
 * The running session: theme values, interface languages, the store, security, drawer menu and
 * trial, read from the data file.
 */
public class Session {
    /**
     * The outer key is a theme selector and the inner key a property name; every value is kept as
     * a string.
     */
    private final Map<String, Map<String, String>> theme = new HashMap<>();
    private final List<LanguageInfo> languages = new ArrayList<>();
    private final List<MenuEntry> menuEntries = new ArrayList<>();
    private String defaultLanguage = "en";
    private DirectionMode directionMode = DirectionMode.LEFT_TO_RIGHT;
    private SettingsStore store;
    private SecurityConfig security;
    private TrialConfig trial;
    /**
     * The only field changed after construction. It starts false and lives only as long as this
     * Session object, not in preferences.
     */
    private boolean trialMessageShown;
    private boolean startupHelperEnabled;

    public static Session fromJson(JSONObject root, SharedPreferences preferences) {
        Session session = new Session();
        // Created before anything else because getLanguage, used below, reads the saved language
        // choice from it.
        session.store = new SettingsStore(preferences);
        JSONObject ui = root.optJSONObject("interface");
        if (ui != null) {
            session.defaultLanguage = ui.optString("default-language", "en");
            JSONArray languages = ui.optJSONArray("languages");
            for (int i = 0; languages != null && i < languages.length(); i++) {
                session.languages.add(LanguageInfo.fromJson(languages.optJSONObject(i)));
            }
            LocalizedStrings.INSTANCE.load(ui.optJSONObject("strings"), session.defaultLanguage);
            // The languages list is filled by now, so getLanguage can resolve the saved choice,
            // and the localized strings switch to it.
            LocalizedStrings.INSTANCE.setLanguage(session.getLanguage().getCode());
            session.directionMode = DirectionMode.fromKey(ui.optString("direction"));
        }
        JSONObject theme = root.optJSONObject("theme");
        if (theme != null) {
            Iterator<String> selectors = theme.keys();
            while (selectors.hasNext()) {
                String selector = selectors.next();
                JSONObject properties = theme.optJSONObject(selector);
                Map<String, String> map = new HashMap<>();
                Iterator<String> names = properties.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    map.put(name, properties.optString(name));
                }
                session.theme.put(selector, map);
            }
        }
        // Without an "interface" section the languages list is empty, so this resolves to a
        // fallback built from the default "en".
        String code = session.getLanguage().getCode();
        // Security and trial both get the code resolved here, so their messages stay in this
        // language for the whole session.
        session.security = SecurityConfig.fromJson(root.optJSONObject("security"), code, preferences);
        session.trial = TrialConfig.fromJson(root.optJSONObject("trial"), code);
        JSONArray menu = root.optJSONArray("menu");
        for (int i = 0; menu != null && i < menu.length(); i++) {
            session.menuEntries.add(MenuEntry.fromJson(menu.optJSONObject(i)));
        }
        session.startupHelperEnabled = root.optBoolean("startup-helper", false);
        return session;
    }

    public String getThemeValue(String selector, String property) {
        Map<String, String> properties = theme.get(selector);
        // Returns null both for an unknown selector and for an unknown property.
        return properties != null ? properties.get(property) : null;
    }

    /** The language chosen in the "interface-language" setting, else the data file's default. */
    public LanguageInfo getLanguage() {
        // The saved preference wins over the data file's default. For example, a saved "de" with
        // languages en and de returns de.
        String code = store.getString("interface-language", defaultLanguage);
        for (LanguageInfo language : languages) {
            if (language.getCode().equals(code)) {
                return language;
            }
        }
        // A code that matches no listed language returns the first listed language, not the
        // default. Only an empty list builds a fallback, using the default code, 100 and
        // left-to-right.
        return languages.isEmpty() ? new LanguageInfo(defaultLanguage, "", 100, language.TextDirection.LTR) : languages.get(0);
    }

    public DirectionMode getDirectionMode() {
        return directionMode;
    }

    public SettingsStore getStore() {
        return store;
    }

    public SecurityConfig getSecurity() {
        return security;
    }

    public List<MenuEntry> getMenuEntries() {
        return menuEntries;
    }

    public TrialConfig getTrial() {
        return trial;
    }

    public boolean isTrialMessageShown() {
        return trialMessageShown;
    }

    public void setTrialMessageShown(boolean shown) {
        trialMessageShown = shown;
    }

    public boolean isStartupHelperEnabled() {
        return startupHelperEnabled;
    }
}
