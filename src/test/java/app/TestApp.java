/*
 * Reads the packaged data file from assets and lets a test edit the parsed JSON. It then loads the
 * result into the application's book session together with the app's preferences. The application
 * must be a BaseReaderActivity for the cast to succeed. set is a shortcut for a one-value edit.
 */
package app;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import app.main.BaseReaderActivity;
import app.ui2.ActivityState;

/**
 * Loads the app's data file, changed by a test, into the application before an activity starts.
 */
public final class TestApp {
    private TestApp() {
    }

    public static BaseReaderActivity load(Consumer<JSONObject> edit) {
        BaseReaderActivity app = (BaseReaderActivity) RuntimeEnvironment.getApplication();
        // The stream is closed by try-with-resources. Any read, parse or edit error is rethrown
        // unchecked, so the test fails at once.
        try (InputStream in = app.getAssets().open(ActivityState.DATA_FILE)) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            edit.accept(json);
            // Loaded before any activity is built, so an activity started afterwards sees the
            // edited data.
            app.getBookSession().load(json, app.getPreferences());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return app;
    }

    /** Sets a value in a section of the data file ("security", "mode", "calculator"). */
    public static BaseReaderActivity set(String section, String key, Object value) {
        return load(json -> {
            try {
                // getJSONObject throws when the section is missing, so set can change only
                // existing sections; for example, set("security", "secured", true) replaces
                // security.secured.
                json.getJSONObject(section).put(key, value);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
