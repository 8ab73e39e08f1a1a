/*
 * Looks up the app's texts by key in the data file's "strings" JSON object.
 */
package app.resource;

import org.json.JSONObject;

/**
 * The app's own texts by key: the data file's "strings" section.
 */
public class StringBundle {
    private final JSONObject strings;

    public StringBundle(JSONObject strings) {
        // A null section becomes an empty object, so get returns "" for every key instead of
        // failing.
        this.strings = strings != null ? strings : new JSONObject();
    }

    /** The text of the key, or "" when there is none. */
    public String get(String key) {
        return strings.optString(key);
    }
}
