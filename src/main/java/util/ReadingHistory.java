/*
 * Saves one entry per page number, so recording again for the same page overwrites the earlier id.
 * For example, record(9, "news") stores "history-9" = "news".
 */
package util;

import android.content.SharedPreferences;

/**
 * Records the last page the user read of each kind ("history-<page>" = id).
 */
public class ReadingHistory {
    private final SharedPreferences preferences;

    public ReadingHistory(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void record(int page, String id) {
        preferences.edit().putString("history-" + page, id).apply();
    }
}
