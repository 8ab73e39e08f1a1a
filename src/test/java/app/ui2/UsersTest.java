/*
 * Covers registration, skipping registration, adding users with access codes, exporting users as
 * CSV and sharing the app. Each test sets the data or mode through TestApp and starts
 * MainActivity. Fragments are found by tag after idling the main looper. Links in HTML pages are
 * tapped through the web view client. Pages are read from their last loaded HTML and messages from
 * the Fragment-Message dialog. Outgoing shares are read from the chooser intents the activity
 * starts. The @Before step resets FileProvider's static state so that files written under each
 * test's cache folder can be shared.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import app.TestApp;
import app.database.remote.UserDatabaseService;
import app.main.MainActivity;
import app.ui.HtmlContentFragment;
import app.view.ContentWebView;
import ru.valneren.app.R;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    @Before
    public void clearSharedFolders() throws Exception {
        // FileProvider keeps the first test's (temporary) cache folder for all later tests of the run.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // Clearing the static map before every test makes paths resolve again against this test's
        // own cache folder.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static MainActivity start() {
        // setup() runs the lifecycle to resumed, and idling then commits the fragments the
        // activity adds at startup.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Fragment find(MainActivity activity, String tag) {
        // Idles first, so that transactions posted by the last tap are committed before the
        // lookup.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void tap(WebView view, String href) {
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, ContentWebView.BASE_URL + href);
        ShadowLooper.idleMainLooper();
    }

    private static String page(Fragment fragment) {
        // Full-screen pages expose their web view directly; dialog fragments hold it as the first
        // child of their root view.
        WebView view = fragment instanceof HtmlContentFragment ? ((HtmlContentFragment) fragment).getContentView()
                : (WebView) ((ViewGroup) fragment.getView()).getChildAt(0);
        // The page text is the HTML last passed to loadDataWithBaseURL, so it shows the latest
        // render.
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    private static String message(MainActivity activity) {
        DialogFragment message = (DialogFragment) find(activity, "Fragment-Message");
        // Reads the message text of the dialog under the Fragment-Message tag. If no such dialog
        // is showing, this throws NullPointerException.
        return ((TextView) message.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void drawer(MainActivity activity, String title) {
        NavigationView navigation = activity.findViewById(R.id.navigationView);
        // Every item whose title matches is triggered, and the looper idles once after the loop.
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            if (navigation.getMenu().getItem(i).getTitle().toString().equals(title)) {
                navigation.getMenu().performIdentifierAction(navigation.getMenu().getItem(i).getItemId(), 0);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static Intent shared(MainActivity activity) {
        // Each call takes the next started activity from Robolectric's queue, so shares must be
        // read once each and in order. The result is the intent wrapped inside the chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void register(String skipAction) {
        TestApp.load(json -> {
            try {
                // The skip action is stored in the settings object inside security.
                json.getJSONObject("security").put("mode", "register")
                        .getJSONObject("settings").put("register-skip-action", skipAction);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void registerNamesMissingFieldThenAddsUserAndSavesId() {
        TestApp.set("security", "mode", "register");
        MainActivity activity = start();
        HtmlContentFragment form = (HtmlContentFragment) find(activity, "Fragment-Users-Register");
        assertTrue(page(form).contains("name=\"input-email\""));

        // Form fields arrive as URL-encoded query parameters of a submit link. With the name
        // empty, the message lists only Name.
        tap(form.getContentView(), "submit?input-name=&input-email=ann%40example.org");
        assertEquals("Please fill in these fields:\nName", message(activity));
        // With a name and no email the field check passes, so email is optional. Without a
        // network, the connectivity message shows instead.
        tap(form.getContentView(), "submit?input-name=Ann&input-email=");
        assertEquals("Please check your internet connection.", message(activity));

        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Gives the active network the internet capability, so the next submit goes through.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        tap(form.getContentView(), "submit?input-name=Ann&input-email=");
        // A successful submit stores the new user id in preferences and shows it on the thank-you
        // page. It also adds a user with that id and the submitted name to UserDatabaseService.
        String id = activity.getApp().getPreferences().getString("registered-user-id", "");
        assertFalse(id.isEmpty());
        assertTrue(page(form).contains("Thank you for registering.") && page(form).contains(id));
        assertTrue(UserDatabaseService.getInstance().getUsers("ru.valneren.app").stream()
                .anyMatch(user -> id.equals(user.getId()) && "Ann".equals(user.getFields().get("name"))));
    }

    @Test
    public void skipSavesDateAndRestartFollowsSkipAction() {
        register("after-days");
        MainActivity activity = start();
        tap(((HtmlContentFragment) find(activity, "Fragment-Users-Register")).getContentView(), "SKIP");
        SharedPreferences preferences = activity.getApp().getPreferences();
        // Skipping saves today's date in yyyy-MM-dd form. With the after-days action, a restart on
        // the same day does not show the form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                preferences.getString("registration-skip-date", ""));
        assertNull(find(start(), "Fragment-Users-Register"));

        // An old skip date brings the form back. Switching the action to never-again hides the
        // form even though that old date is still stored.
        preferences.edit().putString("registration-skip-date", "2000-01-01").commit();
        assertNotNull(find(start(), "Fragment-Users-Register"));
        register("never-again");
        assertNull(find(start(), "Fragment-Users-Register"));
    }

    @Test
    public void addUserSharesComputedCodeAndUsersExportAsCsv() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        TestApp.set("security", "mode", "code-required");
        MainActivity activity = start();
        drawer(activity, "Users");
        // With no users, the list page shows its empty message.
        assertTrue(page(find(activity, "Fragment-Users-List")).contains("No users have been added."));

        drawer(activity, "Add user");
        // Submitting the add form with a device id opens a dialog that shows that device's access
        // code.
        tap(((HtmlContentFragment) find(activity, "Fragment-Users-Add")).getContentView(),
                "submit?input-name=Bob&input-email=&device-id=0718abcd");
        // The expected code is computeAccessCode's result with a space after every two characters
        // except the last pair, so abcdef becomes ab cd ef. The lookahead (?!$) prevents a
        // trailing space.
        String code = activity.computeAccessCode("0718abcd").replaceAll("(..)(?!$)", "$1 ");
        Fragment dialog = find(activity, "Fragment-Users-Show-Access-Code");
        assertTrue(page(dialog).contains(code));
        // SHARE in the dialog starts a chooser whose text is Code: followed by the spaced code.
        tap((WebView) ((ViewGroup) dialog.getView()).getChildAt(0), "SHARE");
        assertEquals("Code: " + code, shared(activity).getStringExtra(Intent.EXTRA_TEXT));

        drawer(activity, "Users");
        HtmlContentFragment list = (HtmlContentFragment) find(activity, "Fragment-Users-List");
        assertTrue(page(list).contains("<td>Bob</td>"));
        // EXPORT writes users.csv into the shared folder under the cache directory and shares it
        // by content URI.
        tap(list.getContentView(), "EXPORT");
        Uri uri = shared(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        String csv = new String(Files.readAllBytes(new File(activity.getCacheDir(), "shared/users.csv").toPath()));
        assertTrue(uri.toString().endsWith("users.csv"));
        // Rows end with CRLF. The new user's row has an empty email field between the name and the
        // spaced code.
        assertTrue(csv.startsWith("date,name,email,accessCode\r\n") && csv.endsWith(",Bob,," + code + "\r\n"));
    }

    @Test
    public void shareSendsLinksAndApkAfterPermission() {
        MainActivity activity = start();
        drawer(activity, "Share app");
        View view = find(activity, "Fragment-Share").getView();
        // Each link is shared as plain text through a chooser.
        clickText(view, "Share app link");
        assertTrue(shared(activity).getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=ru.valneren.app"));
        clickText(view, "Share download link");
        assertTrue(shared(activity).getStringExtra(Intent.EXTRA_TEXT).endsWith("/songbook/app.apk"));

        // Answers the activity's storage permission request as granted, which shares the app's
        // package file with the Android package MIME type.
        activity.onRequestPermissionsResult(203, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent apk = shared(activity);
        assertEquals("application/vnd.android.package-archive", apk.getType());
        assertTrue(apk.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Song_Book.apk"));
    }

    private static void clickText(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches; if nothing matches, get(0) throws.
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }
}
