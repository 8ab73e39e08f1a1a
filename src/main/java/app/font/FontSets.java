/*
 * Parses the font-set object into a map keyed by name, with one FontSet per entry.
 */
package app.font;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The reader's font sets by name, read from {"<name>": {"regular": file, "bold": file}}.
 */
public class FontSets {
    private final Map<String, FontSet> fontSets = new HashMap<>();

    public static FontSets fromJson(JSONObject json) {
        FontSets sets = new FontSets();
        // A null object gives an empty set.
        Iterator<String> names = json != null ? json.keys() : null;
        while (names != null && names.hasNext()) {
            String name = names.next();
            JSONObject files = json.optJSONObject(name);
            // Entries whose value is not an object are skipped. optString turns a missing "bold"
            // into "", which FontSet treats as having no bold file.
            if (files != null) {
                sets.fontSets.put(name, new FontSet(name, files.optString("regular"), files.optString("bold")));
            }
        }
        return sets;
    }

    /** The font set with the name, or null. */
    public FontSet getFontSet(String name) {
        return fontSets.get(name);
    }
}
