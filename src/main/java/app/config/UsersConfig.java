/*
 * Built by fromJson from the data file's users section; any part that is missing keeps its
 * default.
 */
package app.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.users.UserField;
import model.DeviceMode;
import model.Settings;

/**
 * The users settings of the data file: the form's fields and settings, in the security mode.
 */
public class UsersConfig {
    private AudioHost mode = AudioHost.ANY_DEVICE;
    private final List<UserField> fields = new ArrayList<>();
    /**
     * This is the same value fromJson produces when there is no "settings" object, so the two
     * defaults agree.
     */
    private Settings settings = Settings.fromJson(null);

    public static UsersConfig fromJson(JSONObject json, DeviceMode mode, String languageCode) {
        UsersConfig config = new UsersConfig();
        // valueOf works by name: a DeviceMode constant that AudioHost lacks throws
        // IllegalArgumentException, and a null mode throws NullPointerException.
        config.mode = AudioHost.valueOf(mode.name());
        if (json != null) {
            JSONArray fields = json.optJSONArray("fields");
            // A missing "fields" array leaves the list empty; the fields keep the array's order.
            for (int i = 0; fields != null && i < fields.length(); i++) {
                config.fields.add(UserField.fromJson(fields.optJSONObject(i), languageCode));
            }
            config.settings = Settings.fromJson(json.optJSONObject("settings"));
        }
        return config;
    }

    public AudioHost getMode() {
        return mode;
    }

    public Iterable<UserField> getFields() {
        return fields;
    }

    public Settings getSettings() {
        return settings;
    }
}
