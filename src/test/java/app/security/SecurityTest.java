/*
 * Base for the security tests. It starts MainActivity in a given security mode on a given device
 * id, reads and answers its message, menu and key screens, and runs the main looper for a set
 * time. launch writes the device id into secure settings and the mode into the app data before
 * building the activity, so both are in place before the activity starts. idle is the shared clock
 * step: every helper that clicks or submits calls it, so posted and delayed work has run before
 * the next read.
 */
package app.security;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;

import app.TestApp;
import app.main.BaseReaderActivity;
import app.main.MainActivity;
import ru.valneren.app.R;

/** Starts the app in a security mode on a device id; reads and answers its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class SecurityTest {
    static final String LISTED_ID = "a1b2c3d4e5f60718";

    static ActivityController<MainActivity> launch(String mode, String deviceId) {
        // The id goes into Settings.Secure.ANDROID_ID before the activity is built.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        if (mode != null) {
            // A null mode keeps the mode from the app data.
            TestApp.set("security", "mode", mode);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The 500 ms run lets start-up screens and their delayed checks appear before a test reads
        // them.
        idle(500);
        return controller;
    }

    static MainActivity start(String mode, String deviceId) {
        return launch(mode, deviceId).get();
    }

    /** The message shown, after its OK is clicked; null if none. */
    static String answer(MainActivity activity) {
        DialogFragment fragment = (DialogFragment) find(activity, "Fragment-Message");
        if (fragment == null) {
            return null;
        }
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        // The text is read before the click, because the click dismisses the dialog.
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        return text;
    }

    static Fragment find(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static Menu menu(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
    }

    /** Clicks the views with these descriptions (the game pad's keys). */
    static void press(View root, String... labels) {
        for (String label : labels) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            // The first view whose description contains the label is clicked; if none has it,
            // get(0) throws.
            found.get(0).performClick();
        }
        idle(500);
    }

    /** Runs the main looper's tasks for this long, one by one, so that a test's timeout ends a looper that never idles. */
    static void idle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        // The loop runs while tasks are ready, or while a task is scheduled at or before the end
        // time. A zero next-task time means nothing is scheduled.
        while (!looper.isIdle() || (!looper.getNextScheduledTaskTime().isZero() && looper.getNextScheduledTaskTime().toMillis() <= end)) {
            // Thread.interrupted both checks and clears the flag, so a test timeout that
            // interrupts this thread breaks the loop.
            if (Thread.interrupted()) {
                throw new IllegalStateException("Timed out: the main looper never went idle");
            }
            looper.runOneTask();
        }
        // If the tasks ran out before the end, the clock is advanced by the time left, so every
        // call moves it forward by at least millis.
        if (SystemClock.uptimeMillis() < end) {
            looper.idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    static BaseReaderActivity app() {
        return (BaseReaderActivity) RuntimeEnvironment.getApplication();
    }
}
