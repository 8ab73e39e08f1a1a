/*
 * Checks the compare-verses fragment. It gathers the chosen verses from local collections and from
 * a remote collection fetched from a local Bible API server, renders them on one page, and opens a
 * verse's chapter from its link. The app data is changed through TestApp.load before the activity
 * starts, so the API settings and the remote collection are present from the start. The server is
 * stopped in finally even when an assertion fails.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.TestApp;
import app.api.server.LocalBibleApiServer;
import app.main.MainActivity;
import app.view.ContentWebView;
import ru.valneren.app.R;

@RunWith(RobolectricTestRunner.class)
public class CompareVersesTest {
    private static String page(AppFragment fragment) {
        return shadowOf(fragment.getContentView()).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void comparesVersesAcrossCollectionsAfterFetchingARemoteChapter() throws Exception {
        LocalBibleApiServer server = LocalBibleApiServer.start();
        try {
            TestApp.load(json -> {
                try {
                    json.put("bible-api", new JSONObject().put("key", "test-key").put("base-url", server.getBaseUrl()));
                    // This adds a remote collection, lsg, with one chapter of GEN, whose text is
                    // fetched from the API at the server's base URL with the given key.
                    json.getJSONObject("collections").getJSONArray("items").put(new JSONObject("{id:'lsg',name:'Louis Segond',"
                            + "remote:true,'bible-id':301,books:[{id:'GEN',name:'Genèse',chapters:[{number:1}]}]}"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            CompareVersesFragment compare = CompareVersesFragment.newInstance("kjv", "GEN", 1, new ArrayList<>(List.of("1", "3")));
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, compare).commitNow();
            // Right after commitNow the page is still empty, because no HTML is loaded until the
            // remote chapter has been fetched.
            assertEquals("", page(compare));
            // This waits at most 400 × 25 ms, about ten seconds, idling the main looper each time
            // so the background fetch's result can be delivered.
            for (int i = 0; i < 400 && page(compare).isEmpty(); i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }

            String html = page(compare);
            assertTrue(html, html.contains("<h2>Genesis 1:1, 3</h2><h3>King James Version</h3>"
                    + "<p><a href=\"compare-verse:///kjv/GEN/1/1\"><sup>1</sup></a> In the beginning God created"));
            assertTrue(html.contains("<a href=\"compare-verse:///web/GEN/1/3\"><sup>3</sup></a> God said, “Let there be light,”"));
            assertTrue(html.contains("<h3>Louis Segond</h3><p><a href=\"compare-verse:///lsg/GEN/1/1\"><sup>1</sup></a> Au commencement"));
            assertFalse(html.contains("Songs of Faith"));

            ContentWebView view = compare.getContentView();
            // The link's collection, book, chapter and verse choose the chapter that replaces the
            // comparison. Here the web text opens, which the next check recognises by its wording.
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "compare-verse:///web/GEN/1/3");
            ShadowLooper.idleMainLooper();
            ChapterFragment chapter = (ChapterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            assertTrue(page(chapter).contains("In the beginning, God created the heavens"));
        } finally {
            server.stop();
        }
    }
}
