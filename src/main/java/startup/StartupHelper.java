/*
 * Shows the data file's one-time startup message per app version. init must be called before
 * start, because start reads the activity and context it stores. The saved "startup-version"
 * preference is compared with the current version and updated before anything is shown, so each
 * version triggers at most once.
 */
package startup;

import android.app.Activity;
import android.content.SharedPreferences;

import app.model.AnalyticsContext;
import app.ui2.BaseActivity;

/**
 * Runs once per app version at start: shows the data file's "startup" message the first time
 * this version starts.
 */
public class StartupHelper {
    private final SharedPreferences preferences;
    private Activity activity;
    private AnalyticsContext context;

    public StartupHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void init(Activity activity, AnalyticsContext context) {
        this.activity = activity;
        this.context = context;
    }

    public void start() {
        String version = context.getAppVersion();
        if (!version.equals(preferences.getString("startup-version", ""))) {
            // Saved before showing, so a version with no message, or one whose activity isn't a
            // BaseActivity, still counts as handled and never retries.
            preferences.edit().putString("startup-version", version).apply();
            String message = context.getData().optString("startup");
            // optString returns "" for a missing key, so an absent "startup" entry shows nothing.
            if (!message.isEmpty() && activity instanceof BaseActivity) {
                ((BaseActivity) activity).showInfoMessage(message);
            }
        }
    }
}
