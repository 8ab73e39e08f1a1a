/*
 * Opens the settings screen from the navigation drawer under Robolectric and changes settings
 * through their picker dialogs. Each row is read back as its title and value. openSettings fills
 * the activity and rows fields and must run first in every test. tap clicks a row and returns the
 * dialog fragment found under the given tag. tapLink feeds a link to the dialog's web view client,
 * as a tap on an anchor would. Some tests change the loaded data or preferences through TestApp
 * before opening the screen.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTimePickerDialog;

import app.TestApp;
import app.main.MainActivity;
import app.ui.TimeSettingFragment;
import app.view.ContentWebView;
import ru.valneren.app.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Both fields are set by openSettings, which every test calls before using them.
     */
    private MainActivity activity;
    private ViewGroup rows;

    /** Opens the settings from the drawer; row 0 is the heading, then the data file's items. */
    private void openSettings() {
        // setup() takes the activity through create, start and resume, so the drawer menu exists.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer().performIdentifierAction(4, 0);
        // Runs the pending fragment transaction so that the tag lookup finds the settings
        // fragment.
        ShadowLooper.idleMainLooper();
        View view = activity.getSupportFragmentManager().findFragmentByTag("Fragment-Settings").getView();
        // The rows container is the first child of the fragment's root view.
        rows = (ViewGroup) ((ViewGroup) view).getChildAt(0);
    }

    private android.view.Menu drawer() {
        return ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
    }

    private String row(int index) {
        // Each row is a TextView whose text joins the title and the current value with a newline,
        // which is what the assertions compare.
        return ((TextView) rows.getChildAt(index)).getText().toString();
    }

    private DialogFragment tap(int index, String pickerTag) {
        // Clicking a row posts its dialog, and idling lets the lookup find it. A row that opens a
        // dialog under another tag gives null.
        rows.getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(pickerTag);
    }

    private void tapLink(DialogFragment list, String link) {
        ContentWebView web = (ContentWebView) ((ViewGroup) list.getView()).getChildAt(0);
        // The link is not loaded. It is handed to the client the web view holds, relative to
        // BASE_URL, as a tapped anchor would be.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ContentWebView.BASE_URL + link);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listPickerSwitchesLanguageAndKeepsScreenOn() {
        openSettings();
        assertEquals("Interface language\nEnglish", row(1));
        DialogFragment list = tap(1, "Fragment-Settings-List");
        ContentWebView web = (ContentWebView) ((ViewGroup) list.getView()).getChildAt(0);
        // The list dialog is HTML, and the data it last loaded names the language choices.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Русский"));
        // L-1 picks the second entry. The dialog closes, and the heading and the drawer title
        // switch to Russian while the row title stays in English.
        tapLink(list, "L-1");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Fragment-Settings-List"));
        assertEquals("Настройки", row(0));
        assertEquals("Interface language\nРусский", row(1));
        assertEquals("Настройки", drawer().findItem(4).getTitle().toString());

        // L-0 on row 2 turns keep-screen-on on, which sets FLAG_KEEP_SCREEN_ON on the window.
        tapLink(tap(2, "Fragment-Settings-List"), "L-0");
        assertEquals("Keep screen on\nOn", row(2));
        int flags = activity.getWindow().getAttributes().flags;
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void timePickerOpensAtMidnightForInvalidTimeAndStoresChoice() {
        // An empty callback keeps the default data. commit writes the out-of-range time
        // synchronously, so the activity reads it at start.
        TestApp.load(json -> {}).getPreferences().edit().putString("daily-reminder-time", "25:99").commit();
        openSettings();
        TimeSettingFragment picker = (TimeSettingFragment) tap(3, "Fragment-Settings-Time");
        ShadowTimePickerDialog dialog = shadowOf((TimePickerDialog) picker.getDialog());
        // A stored time that cannot be valid makes the picker open at 00:00.
        assertEquals(0, dialog.getHourOfDay());
        assertEquals(0, dialog.getMinute());
        // Calls the dialog callback directly with hour 7 and minute 5. The row then shows both
        // padded to two digits.
        picker.onTimeSet(null, 7, 5);
        ShadowLooper.idleMainLooper();
        assertEquals("Reminder time\n07:05", row(3));
    }

    @Test
    public void fontAndKeyboardSizeChange() {
        openSettings();
        ((AlertDialog) tap(4, "Fragment-Font-Chooser").getDialog()).getListView().performItemClick(null, 1, 1);
        // Picking position 1 in the font list and idling makes row 4 show that font's name.
        ShadowLooper.idleMainLooper();
        assertEquals("Font\nDejaVu Sans", row(4));

        // Row 5 opens a view of size buttons. Child 1 is disabled, and child 2 sets Large.
        ViewGroup sizes = (ViewGroup) tap(5, "Fragment-Settings-Resize-Keyboard").getView();
        assertFalse(sizes.getChildAt(1).isEnabled());
        sizes.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Keyboard size\nLarge", row(5));
    }

    @Test
    public void missingFontFileRaisesAlertAndKeepsValue() {
        TestApp.load(json -> {
            try {
                // Settings index 3 is the font item, shown as row 4 because row 0 is the heading.
                // Its values entry 1 is pointed at a file that does not exist.
                JSONArray font = json.getJSONArray("settings").getJSONObject(3).getJSONArray("values");
                font.put(1, "fonts/Missing.ttf");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        openSettings();
        ((AlertDialog) tap(4, "Fragment-Font-Chooser").getDialog()).getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        // Choosing the missing file keeps the previous value and shows a message naming the path.
        assertEquals("Font\nSystem font", row(4));
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment-Message");
        TextView text = alert.getDialog().findViewById(android.R.id.message);
        assertEquals("The font file fonts/Missing.ttf is missing.", text.getText().toString());
    }
}
