/*
 * Drives MainActivity under Robolectric to check two start-up behaviours. Drawer items hand off to
 * other apps through a started intent. A trial whose stored start date has passed shows a message
 * and finishes the activity once its OK is pressed. Each test builds its own activity with
 * setup(), which takes it through create, start and resume.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.ui.MessageDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void drawerLinkOpensItsUrl() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ids 1000 and 1001 go straight to onDrawerItem. The shadow's next started intent
        // shows what each one launched: a view of the link, then a dial.
        activity.onDrawerItem(1000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/songbook", intent.getDataString());
        activity.onDrawerItem(1001);
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void expiredTrialShowsItsMessageAndEndsTheApp() {
        ((BaseReaderActivity) RuntimeEnvironment.getApplication()).getPreferences().edit()
                .putString("start-date", "2000-01-01").commit();
        // The start date is written before the activity is built, so the stored value is already
        // there while the activity sets itself up. Idling the main looper afterwards lets the
        // message fragment's pending transaction commit so it can be found by its tag.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        MessageDialogFragment message = (MessageDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Fragment-Message");
        AlertDialog dialog = (AlertDialog) message.getDialog();
        // The open message alone does not finish the activity. The positive click does, once the
        // looper has run the work that click posts.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
