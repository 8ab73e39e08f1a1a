/*
 * Writes the registered user's id under "registered-user-id", the key AccessCodeStore reads for
 * the admin user.
 */
package app.ui2;

import android.content.SharedPreferences;

/**
 * Remembers the user this device is registered as.
 */
public class UserStore {
    private final SharedPreferences preferences;

    public UserStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void setRegisteredUser(String userId) {
        preferences.edit().putString("registered-user-id", userId).apply();
    }
}
