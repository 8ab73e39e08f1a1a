/*
 * Checks the annotations screen for each type: what it lists from stored JSON, sharing one entry
 * or all, deleting, and opening an entry's chapter. The stored list is written to preferences
 * before MainActivity starts. Each AnnotationsFragment is swapped into the container with
 * commitNow, and taps on its page links go straight to the WebViewClient. A link is an action
 * letter and an index within the listed type, such as S-0, D-1, E-1 or I-0.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import app.annotation.AnnotationType;
import app.main.MainActivity;
import app.ui2.ActivityState;
import app.view.ContentWebView;
import ru.valneren.app.R;

@RunWith(RobolectricTestRunner.class)
public class AnnotationsTest {
    // Two notes, a bookmark and a highlight on a collection the app does not have.
    private static final String STORED = "[{type:'note',collection:'kjv',book:'GEN',chapter:1,verse:'1',text:'Read first',date:'2024-05-02T10:00:00'},"
            + "{type:'bookmark',collection:'songs',book:'hymns',chapter:4,date:'2024-05-01T09:00:00'},"
            + "{type:'note',collection:'web',book:'GEN',chapter:1,verse:'3',text:'Light',date:'2024-05-03T10:00:00'},"
            + "{type:'highlight',collection:'gone',book:'GEN',chapter:1,verse:'2',text:'void',date:'2024-05-04T10:00:00'}]";

    private MainActivity activity;

    @Before
    public void clearSharedFolders() throws Exception {
        // FileProvider keeps the first test's (temporary) cache folder for all later tests of the run.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // setAccessible is needed because the field is not public. The static map is then read
        // with a null target and emptied.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private AnnotationsFragment show(AnnotationType type) {
        AnnotationsFragment fragment = AnnotationsFragment.newInstance(type);
        // commitNow attaches the fragment and builds its view at once, so page can read its loaded
        // HTML without idling.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commitNow();
        return fragment;
    }

    private static String page(AnnotationsFragment fragment) {
        return shadowOf(fragment.getContentView()).getLastLoadDataWithBaseURL().data;
    }

    private static void tap(AnnotationsFragment fragment, String href) {
        ContentWebView view = fragment.getContentView();
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, ContentWebView.BASE_URL + href);
        ShadowLooper.idleMainLooper();
    }

    private Intent shared() {
        // The started intent wraps the one that carries the shared text or file in its
        // EXTRA_INTENT extra.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void listsOpensDeletesAndSharesEachType() throws Exception {
        ActivityState app = (ActivityState) RuntimeEnvironment.getApplication();
        app.getPreferences().edit().putString("annotations", STORED).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // Only the songs bookmark is listed, at index 0 of its type. The highlight's collection,
        // 'gone', is absent, so the highlights list shows the empty text.
        assertTrue(page(show(AnnotationType.BOOKMARK)).contains("<h2>Bookmarks</h2><div id=\"a-0\"><p><a href=\"I-0\"><b>Hymns 4</b>"));
        String empty = page(show(AnnotationType.HIGHLIGHT));
        assertTrue(empty, empty.contains("<h2>Highlights</h2><p>Nothing here yet.</p>"));
        AnnotationsFragment notes = show(AnnotationType.NOTE);
        String html = page(notes);
        // The 1:3 note has the later date, so it is listed first with index 0, and 1:1 gets index
        // 1. Notes from both 'kjv' and 'web' show the book as Genesis.
        assertTrue(html, html.indexOf("Genesis 1:3</b></a><br>Light") < html.indexOf("Genesis 1:1</b></a><br>Read first"));
        assertTrue(html.contains("<a href=\"E-1\">Edit</a>"));

        // S-0 shares the first listed note: its reference, a line break, then its text.
        tap(notes, "S-0");
        Intent one = shared();
        assertEquals("Genesis 1:3\nLight", one.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("My notes from Song Book", one.getStringExtra(Intent.EXTRA_SUBJECT));

        // D-1 removes the 1:1 note from the page by script and from the stored JSON. The highlight
        // of the missing collection stays stored.
        tap(notes, "D-1");
        assertEquals("hideAnnotation(1)", shadowOf(notes.getContentView()).getLastEvaluatedJavascript());
        String stored = app.getPreferences().getString("annotations", "");
        assertFalse(stored.contains("Read first"));
        assertTrue(stored.contains("Light") && stored.contains("void"));

        // Sharing all writes annotations.txt under the cache's shared folder with CRLF line ends.
        // It starts with the app name and version, then holds only the remaining note.
        notes.shareAllAnnotations();
        ShadowLooper.idleMainLooper();
        assertTrue(shared().getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("annotations.txt"));
        assertEquals("Song Book\r\nVersion 1.0\r\n\r\nGenesis 1:3\r\nLight\r\n",
                new String(Files.readAllBytes(new File(activity.getCacheDir(), "shared/annotations.txt").toPath())));

        // After the delete, I-0 is the 1:3 note. Opening it shows Genesis chapter 1 and sets the
        // activity title to match.
        tap(notes, "I-0");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ChapterFragment);
        assertEquals("Genesis 1", activity.getTitle().toString());
    }
}
