/*
 * UI tests of the account screens under Robolectric. Before each test, MainActivity starts, the
 * Account drawer entry opens and a fresh user signs up. The tests then drive the screens only
 * through visible buttons and text fields. Buttons are found by their localized label, and fields
 * are filled in the order they appear in the view tree. The main looper is idled after each click
 * so fragment changes and dialogs settle before the next check. Errors are read from the latest
 * dialog's message view.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.main.MainActivity;
import app.util.LocalizedStrings;
import ru.valneren.app.R;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private MainActivity activity;

    @Before
    public void signUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Matches the drawer item by its localized title, so the test follows the data file's
            // strings rather than menu ids.
            if (menu.getItem(i).getTitle().toString().equals(text("Menu_Account"))) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        // Runs the fragment transaction started by the drawer action, so the account screen exists
        // before click looks for buttons.
        ShadowLooper.idleMainLooper();
        // The first click opens the sign-up form; the second submits it after the fields are
        // filled.
        click("Account_Sign_Up");
        type("Ann@Example.org ", "Ann", "secret");
        click("Account_Sign_Up");
    }

    @Test
    public void signUpSignOutAndSignInAgain() {
        assertTrue(screen() instanceof LoginFragment);
        assertTrue(texts().contains("ann@example.org"));
        click("Account_Sign_Out");
        assertTrue(texts().contains(text("Account_Signed_Out")));
        signIn("ann@example.org", "secret");
        assertTrue(screen() instanceof LoginFragment);
        assertTrue(texts().contains("Ann"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        click("Account_Sign_Out");
        // "Secret" differs from "secret" only in case, and the flow must stay on the password
        // screen and show the wrong-password dialog.
        signIn("ann@example.org", "Secret");
        assertTrue(screen() instanceof PasswordFragment);
        assertEquals(text("Account_Wrong_Password"), message());
    }

    @Test
    public void changedPasswordReplacesTheOldOne() {
        click("Account_Change_Password");
        // The fields take the current password first, then the new one.
        type("secret", "better");
        click("Account_Change_Password");
        click("Account_Sign_Out");
        signIn("ann@example.org", "secret");
        // After the change the old password is refused, and the same screen then accepts the new
        // one.
        assertEquals(text("Account_Wrong_Password"), message());
        type("better");
        click("Account_Sign_In");
        assertTrue(texts().contains("ann@example.org"));
    }

    @Test
    public void changedProfileShows() {
        click("Account_Change_Profile");
        type("Ann Lee");
        click("Account_Save");
        assertTrue(texts().contains("Ann Lee"));
    }

    @Test
    public void deletedAccountCannotSignIn() {
        click("Account_Delete");
        type("secret");
        click("Account_Delete");
        assertTrue(texts().contains(text("Account_Signed_Out")));
        signIn("ann@example.org", "secret");
        // A deleted account gets the same wrong-password message as a bad password.
        assertEquals(text("Account_Wrong_Password"), message());
    }

    private void signIn(String email, String password) {
        // Sign-in takes two screens, email with Next and then password, so each type call fills
        // the single field shown.
        click("Account_Sign_In");
        type(email);
        click("Account_Next");
        type(password);
        click("Account_Sign_In");
    }

    private static String text(String key) {
        return LocalizedStrings.INSTANCE.get(key);
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Walks the view tree depth-first. Buttons and EditTexts are TextViews, so they are collected
     * as leaves too.
     */
    private List<TextView> views(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(screen().getView(), new ArrayList<>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private void type(String... values) {
        int i = 0;
        for (TextView view : views(screen().getView(), new ArrayList<>())) {
            if (view instanceof EditText) {
                // Values are consumed in field order. Fewer fields than values is fine, but more
                // fields than values throws ArrayIndexOutOfBoundsException.
                view.setText(values[i++]);
            }
        }
    }

    private void click(String key) {
        for (TextView view : views(screen().getView(), new ArrayList<>())) {
            if (view instanceof Button && view.getText().toString().equals(text(key))) {
                // Only the first matching button is clicked, then the looper runs so the click's
                // result is on screen.
                view.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // The error lists every text on the current screen, showing which screen was actually
        // shown.
        throw new AssertionError("No button " + key + " in " + texts());
    }

    private String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
