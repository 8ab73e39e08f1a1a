/*
 * Wraps a SharedPreferences object so reader screens reach it through ApplicationServices; it
 * holds no values of its own.
 */
package app.ui2;

import android.content.SharedPreferences;

/**
 * The app's preferences, as the reader screens keep them.
 */
public class PreferenceStore {
    private final SharedPreferences preferences;

    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
