/*
 * Keeps a settings object from the data file as an ordered string map and offers typed reads with
 * different fallbacks. Values are stored through optString, so JSON numbers and booleans become
 * text and are parsed again on each read.
 */
package model;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named string settings read from the data file, with typed look-ups.
 */
public class Settings {
    /**
     * LinkedHashMap keeps the order in which the JSON object's keys were iterated.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    public static Settings fromJson(JSONObject json) {
        Settings settings = new Settings();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                settings.values.put(key, json.optString(key));
            }
        }
        return settings;
    }

    public String getValue(String key) {
        String value = values.get(key);
        // A missing key reads as an empty string here, while getString lets the caller choose the
        // fallback.
        return value != null ? value : "";
    }

    public String getString(String key, String defaultValue) {
        return values.containsKey(key) ? values.get(key) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        try {
            // For a missing key, values.get returns null and trim throws NullPointerException.
            // That, and NumberFormatException for text like "6a", both reach the catch and give
            // the default; " 8 " parses to 8.
            return Integer.parseInt(values.get(key).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String key) {
        // Boolean.parseBoolean is true only for "true" in any case, so a missing key or any other
        // text reads as false.
        return Boolean.parseBoolean(values.get(key));
    }

    public boolean isEnabled(String key) {
        return getBoolean(key);
    }
}
