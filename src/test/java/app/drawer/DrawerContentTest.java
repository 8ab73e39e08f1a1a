/*
 * Tests drawer entries that show content: a document, an image and a feed. Each test starts
 * MainActivity, taps a drawer item by its title and idles the looper so the new fragment is in
 * place. It then inspects the HTML last loaded into the content web view. Link taps are simulated
 * by calling the view's WebViewClient with the base URL plus an href, which is how the app
 * receives a real tap in the page.
 */
package app.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.main.BaseReaderActivity;
import app.main.ImageViewerActivity;
import app.main.MainActivity;
import app.ui.HtmlContentFragment;
import app.view.ContentWebView;
import ru.valneren.app.R;

@RunWith(RobolectricTestRunner.class)
public class DrawerContentTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void tapDrawer(String label) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares with the title's CharSequence directly, so a styled title
            // still matches.
            if (label.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        // Without idling, the drawer's fragment change wouldn't have run yet and screen would
        // return the previous fragment.
        ShadowLooper.idleMainLooper();
    }

    private HtmlContentFragment screen() {
        return (HtmlContentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private String page() {
        // Reads Robolectric's record of the last loadDataWithBaseURL call, so only the most recent
        // page load is seen.
        return shadowOf(screen().getContentView()).getLastLoadDataWithBaseURL().data;
    }

    private void tapLink(String href) {
        ContentWebView view = screen().getContentView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Prefixing BASE_URL gives the href the same form as a link clicked inside the loaded
        // page.
        client.shouldOverrideUrlLoading(view, ContentWebView.BASE_URL + href);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void documentEntryShowsTheDocumentAndItsTitle() {
        tapDrawer("Welcome");
        assertTrue(page().contains("<h1>Welcome</h1>"));
        // The activity title must be the document's own title, which differs from the drawer
        // label.
        assertEquals("Welcome to the song book", activity.getTitle().toString());
    }

    @Test
    public void imageEntryStartsTheViewerThatShowsTheImage() {
        tapDrawer("Sun");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        // The image entry doesn't show the image inline; it starts ImageViewerActivity with the
        // file path and fullscreen off.
        assertEquals("illustrations/sun.png", intent.getStringExtra("image-filename"));
        assertFalse(intent.getBooleanExtra("fullscreen", true));

        // The same intent, now with fullscreen on, checks that the viewer follows the extra by
        // setting FLAG_FULLSCREEN.
        Activity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent.putExtra("fullscreen", true))
                .setup().get();
        ImageView image = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void feedEntryListsItemsThatOpenAsFeedOrLink() {
        tapDrawer("News");
        assertTrue(page().contains("<a href=\"ITEM-1\">Our website</a>"));
        assertEquals("News", activity.getTitle().toString());
        // Opening the feed records page 9 with id "news" in the reading history, stored as
        // "history-9".
        assertEquals("news", ((BaseReaderActivity) activity.getApplication()).getPreferences().getString("history-9", null));

        HtmlContentFragment list = screen();
        tapLink("ITEM-9");
        // ITEM-9 must leave the same list fragment in place and start no activity.
        assertSame(list, screen());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tapLink("ITEM-1");
        // A link item opens outside the app through ACTION_VIEW with the item's URL.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/songbook/news", link.getDataString());

        tapLink("ITEM-0");
        // An article item replaces the page with its heading and text.
        assertTrue(page().contains("<h2>New songs added</h2><p>Twenty new songs are in the book.</p>"));
    }
}
