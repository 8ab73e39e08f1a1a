/*
 * Holds interface texts per language in one shared, mutable instance. load replaces every text and
 * resets the current language to the default, so setLanguage must come after load. get falls back
 * from the current language to the default language, then to the key itself. format builds on get.
 */
package app.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The interface strings of the data file, per language, in the current interface language.
 */
public class LocalizedStrings {
    /**
     * A public, non-final static, so reassigning it changes the instance every caller sees.
     */
    public static LocalizedStrings INSTANCE = new LocalizedStrings();

    private final Map<String, Map<String, String>> strings = new HashMap<>();
    private String defaultLanguage = "en";
    private String language = "en";

    /** Reads {"<language>": {"<key>": "<text>", ...}, ...}. */
    public void load(JSONObject json, String defaultLanguage) {
        // Texts of earlier loads are dropped, not merged.
        strings.clear();
        this.defaultLanguage = defaultLanguage;
        this.language = defaultLanguage;
        if (json == null) {
            return;
        }
        Iterator<String> languages = json.keys();
        while (languages.hasNext()) {
            String code = languages.next();
            JSONObject texts = json.optJSONObject(code);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = texts.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, texts.optString(key));
            }
            strings.put(code, map);
        }
    }

    public void setLanguage(String code) {
        language = code;
    }

    /** The text in the current language, else in the default language, else the key. */
    public String get(String key) {
        // For example, with language "fr" and default "en", a key that only "en" holds gives the
        // English text, and a key held by neither comes back unchanged.
        Map<String, String> texts = strings.get(language);
        if (texts != null && texts.containsKey(key)) {
            return texts.get(key);
        }
        texts = strings.get(defaultLanguage);
        if (texts != null && texts.containsKey(key)) {
            return texts.get(key);
        }
        return key;
    }

    public String format(String key, Object[] args) {
        // The looked-up text is the format pattern, so an unknown key is used as the pattern
        // itself.
        return String.format(get(key), args);
    }
}
