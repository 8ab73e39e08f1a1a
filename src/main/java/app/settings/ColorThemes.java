/*
 * Wraps the colour-theme JSON so a colour is found by stylesheet first, then key; a null object
 * acts as empty.
 */
package app.settings;

import org.json.JSONObject;

/**
 * Colours by stylesheet, read from {"<stylesheet>": {"<key>": "#RRGGBB"}}.
 */
public class ColorThemes {
    private final JSONObject themes;

    public ColorThemes(JSONObject themes) {
        this.themes = themes != null ? themes : new JSONObject();
    }

    /** The colour of the key in the stylesheet, or null. */
    public String getColor(String key, String stylesheet) {
        JSONObject theme = themes.optJSONObject(stylesheet);
        // has() is checked so a missing key gives null rather than optString's ""; an unknown
        // stylesheet also gives null.
        return theme != null && theme.has(key) ? theme.optString(key) : null;
    }
}
