package app.versions.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.TestApp;
import app.api.server.LocalBibleApiServer;
import app.main.BaseReaderActivity;
import app.main.MainActivity;
import app.model.AudioController;
import app.model.BookCollection;
import app.reader.BookTabsFragment;
import ru.valneren.app.R;

@RunWith(RobolectricTestRunner.class)
public class BiblePickerTest {
    private LocalBibleApiServer server;
    private MainActivity activity;

    @Before
    public void startServer() {
        server = LocalBibleApiServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private View show(String key) {
        TestApp.load(json -> {
            try {
                json.put("bible-api", json.getJSONObject("bible-api").put("key", key).put("base-url", server.getBaseUrl()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, BiblePickerFragment.newInstance()).commitNow();
        return activity.findViewById(R.id.fragmentContainer);
    }

    // Answers come on OkHttp threads and are posted to the main thread.
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> rows(ListView list, int textId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        return rows;
    }

    private String message() {
        DialogFragment message = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment-Message");
        return ((TextView) message.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void listsAndFiltersLanguagesListsTheirBiblesAndAddsOne() throws Exception {
        View screen = show("test-key");
        ListView list = screen.findViewById(R.id.itemList);
        TabLayout tabs = screen.findViewById(R.id.tabs);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("English", "Español"), rows(list, R.id.languageName));
        tabs.getTabAt(1).select();
        waitFor(() -> list.getAdapter().getCount() == 6);
        tabs.getTabAt(0).select();

        // No suggested language matches, so the search moves to all languages.
        ((EditText) screen.findViewById(R.id.searchText)).setText("francais");
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(List.of("Français"), rows(list, R.id.languageName));

        list.performItemClick(null, 0, 0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("LSG"), rows(list, R.id.bibleName));
        assertEquals(List.of("Louis Segond 1910"), rows(list, R.id.bibleSubtitle));

        list.performItemClick(null, 0, 0);
        AudioController session = ((BaseReaderActivity) activity.getApplication()).getBookSession();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof BookTabsFragment);
        BookCollection bible = session.getCollection("LSG");
        assertTrue(bible.isRemote());
        assertEquals("Genèse 1", bible.getBook("GEN").getChapter(1).getTitle());
        assertTrue(bible.getBook("GEN").getChapter(1).getText().startsWith("Au commencement, Dieu créa"));
        assertEquals("Louis Segond 1910 has been added.", message());
    }

    @Test
    public void aFailedBibleRequestLeavesNoLanguageRowsToTap() throws Exception {
        ListView list = show("test-key").findViewById(R.id.itemList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        server.stop();
        list.performItemClick(null, 0, 0);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Fragment-Message") != null);
        assertEquals(0, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
    }

    @Test
    public void withoutAnAppKeyShowsItsMessage() {
        View view = show("");
        ShadowLooper.idleMainLooper();
        assertEquals("No YouVersion app key has been configured.", message());
        // Loaded (empty), not left loading.
        assertEquals(app.util.LocalizedStrings.INSTANCE.get("YouVersion_Languages_Not_Found"),
                ((TextView) view.findViewById(R.id.emptyText)).getText().toString());
    }
}
