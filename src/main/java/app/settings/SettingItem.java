/*
 * Describes one settings-screen entry: key, type, title, display entries with their paired stored
 * values, a default and the current value. fromJson fills everything but the current value from
 * the JSON, and the setters let code adjust any field afterwards. The value stays null until
 * setValue is called.
 */
package app.settings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One item of the settings screen.
 */
public class SettingItem {
    private String key;
    /**
     * A list picker by default; fromJson also falls back to LIST for an unknown type.
     */
    private SettingType type = SettingType.LIST;
    private String title;
    /**
     * Empty arrays rather than null, so callers can iterate before fromJson runs or when a list is
     * missing.
     */
    private String[] entries = new String[0];
    private String[] entryValues = new String[0];
    private String defaultValue;
    private String value;

    public static SettingItem fromJson(JSONObject json) {
        SettingItem item = new SettingItem();
        item.key = json.optString("key");
        item.type = SettingType.fromKey(json.optString("type"));
        item.title = json.optString("title");
        item.entries = toArray(json.optJSONArray("entries"));
        // entries[i] and entryValues[i] come from the same position of the "entries" and "values"
        // arrays; the two lengths are taken as found.
        item.entryValues = toArray(json.optJSONArray("values"));
        // A missing default becomes "", not null.
        item.defaultValue = json.optString("default");
        return item;
    }

    private static String[] toArray(JSONArray json) {
        // A missing array gives length 0; optString turns non-string elements into text.
        String[] result = new String[json != null ? json.length() : 0];
        for (int i = 0; i < result.length; i++) {
            result[i] = json.optString(i);
        }
        return result;
    }

    public String getKey() {
        return key;
    }

    public SettingType getType() {
        return type;
    }

    public void setType(SettingType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getEntries() {
        return entries;
    }

    public void setEntries(String[] entries) {
        this.entries = entries;
    }

    public String[] getEntryValues() {
        return entryValues;
    }

    public void setEntryValues(String[] entryValues) {
        this.entryValues = entryValues;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
