/*
 * Checks the song lists and the song page. The Contents tab holds a pager of song lists ordered by
 * number and by title. Opening a song shows its chapter, and going back restores both the tab and
 * the scroll position. A long title still fits its row, and a chapter missing its number or title
 * gets both filled. list finds a page of the shown BookTabsFragment by its "song-order" argument,
 * and row builds a row from the adapter to read its two text columns.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.TestApp;
import app.main.MainActivity;
import app.model.AudioController;
import app.model.Book;
import app.model.References;
import ru.valneren.app.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h300dp")
public class SongBookTest {
    private MainActivity activity;

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private ListView list(String order) {
        for (Fragment page : shown().getChildFragmentManager().getFragments()) {
            // requireArguments throws if a page has no arguments. An order that no page has ends
            // in an AssertionError naming it.
            if (order.equals(page.requireArguments().getString("song-order"))) {
                return page.requireView().findViewById(R.id.songListView);
            }
        }
        throw new AssertionError(order);
    }

    private String row(ListView list, int position) {
        // Passing a null convertView makes the adapter build a fresh row, so rows that are not on
        // screen can still be read.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText();
    }

    @Test
    public void songsShowByNumberAndTitleAndOpenWithPlaceKept() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof BookTabsFragment);
        ListView byNumber = list("number");
        ListView byTitle = list("title");
        assertEquals(6, byNumber.getAdapter().getCount());
        assertEquals("1 Amazing Grace", row(byNumber, 0));
        // The title order puts "Abide with Me" (4) first and "'Tis So Sweet" (6) last. In plain
        // character order the leading apostrophe would sort first, so this is not a plain
        // character sort.
        assertEquals("4 Abide with Me", row(byTitle, 0));
        assertEquals("6 'Tis So Sweet", row(byTitle, 5));

        ViewPager pager = shown().requireView().findViewById(R.id.bookViewPager);
        pager.setCurrentItem(1);
        // The title list is on pager page 1. Its selection only shows as first visible position 2
        // after the looper runs the layout.
        byTitle.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, byTitle.getFirstVisiblePosition());
        // Position 1 of the title list is "Amazing Grace" (number 1), which opens as chapter 1
        // with the song's title as the activity title.
        byTitle.performItemClick(byTitle.getChildAt(0), 1, 1);
        ShadowLooper.idleMainLooper();

        ChapterFragment chapter = (ChapterFragment) shown();
        String html = shadowOf(chapter.getContentView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("1. Amazing Grace") && html.contains("How sweet the sound<br>That saved"));
        assertEquals("Amazing Grace", activity.getTitle().toString());

        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        pager = shown().requireView().findViewById(R.id.bookViewPager);
        // Going back rebuilds the tab fragments, yet the pager returns to page 1 and the title
        // list to first position 2.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, list("title").getFirstVisiblePosition());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongTitleKeepsTheNumberColumnNarrowAndTheTitleShown() {
        // This sets the title of the first song of the first book in the first collection.
        TestApp.load(json -> {
            try {
                json.getJSONObject("collections").getJSONArray("items").getJSONObject(0).getJSONArray("books")
                        .getJSONObject(0).getJSONArray("chapters").getJSONObject(0)
                        .put("title", "The Long Song of the Seven Lighthouses along the Northern Coast");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // NATIVE graphics mode measures real text, so widths are non-zero. The number column must
        // stay narrower than its row, and the title column must still get some width.
        ViewGroup row = (ViewGroup) list("number").getChildAt(0);
        assertTrue(row.getChildAt(0).getWidth() < row.getWidth());
        assertTrue(row.getChildAt(1).getWidth() > 0);
    }

    @Test
    public void chaptersTakeMissingNumbersAndTitlesAndAboutLinksReferences() {
        // The third song loses its number and title. After loadBook it is chapter 3, and its title
        // comes from its first line.
        AudioController session = TestApp.load(json -> {
            JSONObject song = json.optJSONObject("collections").optJSONArray("items").optJSONObject(0)
                    .optJSONArray("books").optJSONObject(0).optJSONArray("chapters").optJSONObject(2);
            song.remove("number");
            song.remove("title");
        }).getBookSession();
        Book book = session.getCurrentBook();
        session.loadBook(session.getCurrentCollection(), book);
        assertEquals("Rock of Ages, cleft for me,", book.getChapter(3).getTitle());

        References refs = new References();
        // Loading again with an unchanged edit gives fresh data. References collects the links
        // rendered into the About page: R-1 is "Abide with Me", stored as book id and chapter
        // "hymns 4".
        String html = TestApp.load(json -> { }).getReaderHelper().getLibrary().renderContent("about", refs);
        assertTrue(html, html.contains("<a href=\"R-1\">Abide with Me</a>"));
        assertEquals("hymns 4", refs.getReference(1).getReference());
    }
}
