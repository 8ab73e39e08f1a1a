/*
 * Holds one text per language code in read order. fromJson accepts a JSON object of texts or any
 * single value, and format resolves a language code to text with fallbacks, so it always returns a
 * string.
 */
package model;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A text in several languages, keyed by language code, with a default.
 */
public class Message {
    /**
     * Public and non-final, so reassigning it changes the fallback key for every Message.
     */
    public static String DEFAULT_KEY = "default";

    private final Map<String, String> texts = new LinkedHashMap<>();

    /** A JSON object of language code to text, or a plain string for every language. */
    public static Message fromJson(Object json) {
        Message message = new Message();
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                message.texts.put(key, object.optString(key));
            }
        } else if (json != null) {
            // A non-object value such as the number 5 is stored as "5" under the default key.
            message.texts.put(DEFAULT_KEY, json.toString());
        }
        return message;
    }

    /** The text in the given language, else the default text, else the first one. */
    public String format(String languageCode) {
        if (languageCode != null && texts.containsKey(languageCode)) {
            return texts.get(languageCode);
        }
        if (texts.containsKey(DEFAULT_KEY)) {
            return texts.get(DEFAULT_KEY);
        }
        // The first text in the order the keys were read. An empty message, from null input, gives
        // "".
        return texts.isEmpty() ? "" : texts.values().iterator().next();
    }
}
