/*
 * Wraps SharedPreferences with single-key writes and typed reads. Each put or remove opens its own
 * editor and applies it, so several writes never form one atomic change.
 */
package model;

import android.content.SharedPreferences;

import app.data.Localization;

/**
 * The session's key-value store, kept in the app's preferences.
 */
public class SettingsStore {
    private final SharedPreferences preferences;

    public SettingsStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void putInt(String key, int value) {
        // apply updates memory at once and disk later, so a read right after this in the same
        // process already sees the value.
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // Reading through getAll avoids the ClassCastException that SharedPreferences.getBoolean
        // throws for a key of another type. A stored string "true" reads as true, any other
        // non-Boolean value reads as false, and only an absent key gives the default.
        Object value = preferences.getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null ? Boolean.parseBoolean(value.toString()) : defaultValue;
    }

    public Localization getLocalization() {
        return Localization.INSTANCE;
    }
}
