/*
 * Checks MainActivity's bottom navigation: its three items, the About page and how its reference
 * link opens a chapter, and when the bar hides and shows. The bar is tested while the chat page
 * scrolls, after going back, and when starting in calculator mode. start builds a fresh activity
 * and stores it and its navigation view in fields that select and shown read, so it must run
 * first. Fragment changes are committed through the main looper, so each step idles it before
 * reading the container.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.TestApp;
import app.content.ContentType;
import app.main.MainActivity;
import app.view.ContentWebView;
import ru.valneren.app.R;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private MainActivity activity;
    private BottomNavigationView navigation;

    private Fragment select(ContentType type) {
        // A menu item's id is its content type's ordinal plus one. The same offset is checked
        // against getSelectedItemId after going back.
        navigation.setSelectedItemId(type.ordinal() + 1);
        return shown();
    }

    private Fragment shown() {
        // Idling first lets a pending fragment transaction commit before the container is read.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        activity = controller.get();
        navigation = activity.findViewById(R.id.bottomNavigation);
        return controller;
    }

    @Test
    public void aboutShowsAndItsReferenceOpens() {
        start();
        assertEquals(3, navigation.getMenu().size());
        assertEquals("About", navigation.getMenu().getItem(1).getTitle());

        ContentWebView about = ((AboutFragment) select(ContentType.ABOUT)).getContentView();
        String html = shadowOf(about).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("About this song book") && html.contains("\"R-0\">Amazing Grace</a>"));
        // Passing the link straight to the WebViewClient stands for a tap. "R-0" is the reference
        // the About page rendered for Amazing Grace, and it replaces the page with that song's
        // chapter.
        shadowOf(about).getWebViewClient().shouldOverrideUrlLoading(about, ContentWebView.BASE_URL + "R-0");
        ChapterFragment chapter = (ChapterFragment) shown();
        assertTrue(shadowOf(chapter.getContentView()).getLastLoadDataWithBaseURL().data.contains("1. Amazing Grace"));

        assertTrue(select(ContentType.CONTENTS) instanceof BookTabsFragment);
        // Switching to Contents after following the link leaves the back stack empty.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void scrollAndStartScreensHideTheBar() {
        start();
        ContentWebView chat = ((AssistantFragment) select(ContentType.CHAT)).getContentView();
        // {y, bar shown}: 12dp down hides it, 32dp up (or the top) shows it
        for (int[] scroll : new int[][] {{3, 1}, {21, 0}, {100, 0}, {80, 0}, {60, 1}, {0, 1}, {200, 0}}) {
            // Each y is reached from the one before, so the expected state depends on the order.
            // Going from 0 to 3 moves only 3 down, so the bar stays shown. Going from 3 to 21
            // moves 18 down and hides it. From 100 to 80 is only 20 up, so it stays hidden.
            // Reaching 60 makes 40 up from 100, so it shows. The top (0) shows it, and 200 down
            // hides it again.
            chat.scrollTo(0, scroll[0]);
            assertEquals("at " + scroll[0], scroll[1] == 1, navigation.isShown());
        }
        // home again: bar shown, its item selected
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(navigation.isShown());
        assertEquals(ContentType.CONTENTS.ordinal() + 1, navigation.getSelectedItemId());

        // This changes the app data before the second start, so the new activity opens in
        // calculator mode with the bar hidden.
        TestApp.set("security", "mode", "calculator");
        ActivityController<MainActivity> controller = start();
        assertFalse(navigation.isShown());
        activity.onExpressionChanged("1234");
        // This advances the clock 500 ms so delayed work posted after the expression can run
        // before the bar is checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(navigation.isShown());
        // After a full stop and restart, the bar is hidden again.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(navigation.isShown());
    }
}
