/*
 * Wraps the reader's "layout" JSON and reads integer properties from it with a caller default; a
 * null object behaves as empty.
 */
package app.settings;

import org.json.JSONObject;

/**
 * The reader's layout properties ("layout-direction": 1 is right to left).
 */
public class LayoutProperties {
    private final JSONObject properties;

    public LayoutProperties(JSONObject properties) {
        this.properties = properties != null ? properties : new JSONObject();
    }

    public int getInt(String name, int defaultValue) {
        // The default also comes back when the value is present but cannot be read as a number.
        return properties.optInt(name, defaultValue);
    }
}
