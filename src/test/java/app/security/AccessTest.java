/*
 * Checks the security modes: a list of allowed devices, a required access code, the access-code
 * algorithms, and a PIN that can be recovered with the access code. Each test starts MainActivity
 * through SecurityTest with a mode and a device id, then answers the screens. submit feeds a code
 * to the access-code page, and openPin opens the PIN screen from drawer item 6. enter types each
 * entry into the PIN field and presses its button, and recover switches to access-code entry. The
 * PIN view's children are used by index: 0 the prompt, 1 the field, 2 the confirm button, 3 the
 * recovery button.
 */
package app.security;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import app.TestApp;
import app.main.MainActivity;

/** Restricted devices, access codes and the PIN. */
public class AccessTest extends SecurityTest {
    private static final String OTHER_ID = "0123456789abcdef";

    @Test
    public void listedDeviceGetsInAndItsUserIsRecorded() {
        MainActivity activity = start("restricted-devices", LISTED_ID);
        assertNull(answer(activity));
        // No message is shown for a listed device, and the user id tied to that device is stored
        // in preferences.
        assertEquals("user-1", app().getPreferences().getString("registered-user-id", ""));
    }

    @Test
    public void otherDeviceIsDeniedWithItsMaskedIdAndTheAppEnds() {
        MainActivity activity = start("restricted-devices", "ffff000011112222");
        assertFalse(activity.isFinishing());
        // The id is masked by its last two characters: ffff000011112222 is shown as
        // ffff0000111122**.
        assertEquals("This device (ffff0000111122**) is not allowed to use the app.", answer(activity));
        // The activity finishes only once answer has clicked OK.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rightCodeOpensTheAppAndIsSavedForTheNextStart() {
        MainActivity activity = start("code-required", OTHER_ID);
        String code = activity.getAccessCode(OTHER_ID);
        // The "+" between the two groups is accepted, so the separator does not count against the
        // code.
        submit(activity, code.substring(0, 3) + "+" + code.substring(3)); // typed in two groups
        assertNull(find(activity, "Fragment-Users-Input-Access-Code"));
        assertFalse(activity.isFinishing());
        // A second start on the same device shows no access-code screen, because the accepted code
        // was saved.
        assertNull(find(start("code-required", OTHER_ID), "Fragment-Users-Input-Access-Code"));
    }

    @Test
    public void wrongCodeIsRefusedAndTheAppEnds() {
        MainActivity activity = start("code-required", OTHER_ID);
        submit(activity, "000000");
        assertEquals("The access code is not correct.", answer(activity));
        assertTrue(activity.isFinishing());
        // A refused code is not stored.
        assertEquals("", app().getPreferences().getString("access-code", ""));
    }

    @Test
    public void accessCodeAlgorithmsGiveTheirCodes() throws Exception {
        MainActivity activity = start(null, LISTED_ID);
        // Algorithm, code of OTHER_ID, code of LISTED_ID (6 digits, secret "songbook-secret")
        String[][] cases = {{"A", "335322", "202469"}, {"BB", "803224", "510963"}, {"C", "148194", "138317"},
                {"HMAC", "298366", "377831"}};
        for (String[] c : cases) {
            // Each case replaces the whole settings object, so only one algorithm is set at a
            // time.
            TestApp.set("security", "settings", new JSONObject().put("access-code-algorithm", c[0]));
            assertEquals(c[1], activity.getAccessCode(OTHER_ID));
            // The leading space gives the same code as the bare id, so the id is trimmed before
            // the code is derived.
            assertEquals(c[2], activity.getAccessCode(" " + LISTED_ID));
        }
        // The HMAC code keeps the code length for every id (this one's once had 7 digits)
        assertEquals("698262", activity.getAccessCode("0000000000000001"));
    }

    @Test
    public void pinIsSetUpTwiceAndClearedWithTheAccessCode() {
        // Drawer item 6 is absent in any-device mode, but present in code-required mode.
        assertNull(menu(start("any-device", LISTED_ID)).findItem(6));
        MainActivity activity = start("code-required", LISTED_ID);
        // Entering "123" is rejected as too short before any confirmation is asked.
        openPin(activity, "123");
        assertEquals("The PIN needs 4 digits or more.", answer(activity));
        enter(activity, "1234", "1235");
        assertEquals("The PINs do not match.", answer(activity));
        // Setting the PIN takes it twice; the second entry confirms the first.
        enter(activity, "1234", "1234");
        assertEquals("The PIN is saved.", answer(activity));
        assertNull(find(activity, "Fragment-PIN-Entry"));

        openPin(activity, "9999");
        assertEquals("The PIN is not correct.", answer(activity));
        // The right access code clears the PIN, and the screen then asks for a new one.
        recover(activity, activity.getAccessCode(LISTED_ID));
        assertEquals("The PIN is cleared.", answer(activity));
        assertEquals("Enter a new PIN (4 digits or more):", text(activity, 0));
    }

    @Test
    public void wrongRecoveryCodeEndsTheApp() {
        // A stored PIN, whatever its value, makes the screen ask for it rather than set one up.
        app().getPreferences().edit().putString("pin-code", "x").commit();
        MainActivity activity = start("code-required", LISTED_ID);
        openPin(activity);
        recover(activity, "000000");
        assertEquals("The access code is not correct.", answer(activity));
        assertTrue(activity.isFinishing());
    }

    private static void submit(MainActivity activity, String code) {
        WebView page = (WebView) ((ViewGroup) find(activity, "Fragment-Users-Input-Access-Code").getView()).getChildAt(0);
        // The page's submit link carries the code as a query parameter, and the page's
        // WebViewClient handles it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/submit?code=" + code);
        idle(100);
    }

    private static void openPin(MainActivity activity, String... entries) {
        menu(activity).performIdentifierAction(6, 0);
        enter(activity, entries);
    }

    private static void recover(MainActivity activity, String code) {
        pin(activity).getChildAt(3).performClick();
        idle(100);
        // The recovery prompt ends with the device id.
        assertTrue(text(activity, 0).endsWith("Device ID: " + LISTED_ID));
        enter(activity, code);
    }

    private static ViewGroup pin(MainActivity activity) {
        return (ViewGroup) find(activity, "Fragment-PIN-Entry").getView();
    }

    private static String text(MainActivity activity, int child) {
        return ((TextView) pin(activity).getChildAt(child)).getText().toString();
    }

    private static void enter(MainActivity activity, String... entries) {
        idle(100);
        for (String entry : entries) {
            ((TextView) pin(activity).getChildAt(1)).setText(entry);
            pin(activity).getChildAt(2).performClick();
            idle(100);
        }
    }
}
