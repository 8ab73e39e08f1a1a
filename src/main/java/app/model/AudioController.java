package app.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import app.settings.AppSettings;

/**
 * The book session: the app's data and its books, with the reading state.
 */
public class AudioController extends AnalyticsContext {
    private AppSettings settings = new AppSettings();

    public AudioController(Context context) {
    }

    @Override
    public void load(JSONObject root, SharedPreferences preferences) {
        super.load(root, preferences);
        settings = AppSettings.fromJson(root);
    }

    public AppSettings getSettings() {
        return settings;
    }
}
