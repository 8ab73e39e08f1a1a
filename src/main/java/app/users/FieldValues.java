/*
 * Holds entered values in a LinkedHashMap, so iteration follows first insertion; putting an
 * existing key replaces its value in place.
 */
package app.users;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values a user entered, by field key, in entry order.
 */
public class FieldValues {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public String get(String key) {
        return values.get(key);
    }

    /**
     * Returns the live map, not a copy, so changes made through it show in this object.
     */
    public Map<String, String> asMap() {
        return values;
    }
}
