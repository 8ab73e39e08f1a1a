/*
 * Shows one book's song lists as swipeable pages under a scrollable tab strip. onCreateView loads
 * the book from the host session's collection and hands session and book to a BookPagerAdapter. It
 * then restores the tab last chosen for that book from MainActivity, records each later selection
 * there, and tells the activity's OnPageLoadedListener the pages are ready. refreshTheme repaints
 * the root, pager and tabs from the app settings and asks every page's SongListFragment to refresh
 * too.
 */
package app.reader;

import app.main.LayoutIds;
import app.main.MainActivity;
import app.main.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.adapter.BookPagerAdapter;
import app.model.Book;
import app.model.BookCollection;
import app.util.ColorUtils;

public class BookTabsFragment extends ReaderFragment {
    private ViewPager viewPager;
    private BookPagerAdapter pagerAdapter;
    private ChapterFragment.OnPageLoadedListener pageLoadedListener = null;

    private TabLayout currentTabLayout() {
        View rootView = getView();
        return findTabLayout(rootView);
    }

    /**
     * Returns null when there is no view yet, so callers such as applyTabColors must accept null.
     */
    private TabLayout findTabLayout(View rootView) {
        if (rootView != null) {
            return rootView.findViewById(ViewIds.bookTabLayout);
        }

        return null;
    }

    private void setupTabs(TabLayout tabs) {
        if (tabs != null) {
            tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
            applyTabColors(tabs);
        }
    }

    /**
     * Returns null without a collection or when the id is unknown; a found book that is not yet
     * loaded is loaded through the reader helper before it is returned.
     */
    private Book loadBook(String bookId) {
        BookCollection collection = getHostSession().getBookCollection();
        if (collection != null) {
            Book book = collection.getBook(bookId);
            if ((book != null) && !book.isLoaded()) {
                getReaderHelper().ensureLoaded(collection, book);
            }
            return book;
        } else {
            return null;
        }
    }

    public static BookTabsFragment newInstance(String bookId) {
        BookTabsFragment fragment = new BookTabsFragment();

        Bundle args = new Bundle();
        args.putString("book-id", bookId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Background and selected text come from the ui.selector.tabs style, falling back to black and
     * white when a value can't be parsed; unselected tabs are always light gray, and the indicator
     * matches the selected text.
     */
    private void applyTabColors(TabLayout tabLayout) {
        if (tabLayout != null) {
            String background = getAppSettings().getStyleValue("ui.selector.tabs", "background-color");
            int rawColor = ColorUtils.parseColorOrDefault(background, Color.BLACK);
            tabLayout.setBackgroundColor(rawColor);

            String textColor = getAppSettings().getStyleValue("ui.selector.tabs", "color");
            int rawTextColor = ColorUtils.parseColorOrDefault(textColor, Color.WHITE);

            int unselectedColor = Color.LTGRAY;
            tabLayout.setTabTextColors(unselectedColor, rawTextColor);
            tabLayout.setSelectedTabIndicatorColor(rawTextColor);
        }
    }

    @Override
    public int getSectionId() {
        return 53;
    }

    @Override
    public void refreshTheme() {
        // Color.parseColor requires the settings to hold a valid hex color string.
        int backgroundColor = Color.parseColor(getAppSettings().getBackgroundHex());

        View view = getView();
        if (view != null) {
            view.setBackgroundColor(backgroundColor);
        }

        if (viewPager != null) {
            viewPager.setBackgroundColor(backgroundColor);
        }

        TabLayout tabs = currentTabLayout();
        applyTabColors(tabs);

        if ((pagerAdapter != null) && (viewPager != null)) {
            // Each page's fragment is fetched through the adapter and cast to SongListFragment, so
            // every page must be one.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                SongListFragment fragment = (SongListFragment)pagerAdapter.instantiateItem(viewPager, i);
                fragment.refreshTheme();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Make sure that this fragment's container activities implement the
        // listener interface. If a container does not, an exception is thrown.
        if (context instanceof Activity) {
            Activity activity = (Activity)context;

            try {
                pageLoadedListener = (ChapterFragment.OnPageLoadedListener)activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnPageLoadedListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(LayoutIds.bookTabs, container, false);
        applyStyles(rootView);

        this.viewPager = rootView.findViewById(ViewIds.bookViewPager);
        // The book id is the one newInstance wrote into the arguments.
        final String bookId = getArguments().getString("book-id");
        final Book book = loadBook(bookId);

        TabLayout tabs = findTabLayout(rootView);
        setupTabs(tabs);

        pagerAdapter = new BookPagerAdapter(getChildFragmentManager());
        pagerAdapter.setSession(getHostSession());
        pagerAdapter.setBook(book);

        viewPager.setAdapter(pagerAdapter);

        // Only a MainActivity host stores tab positions; any other host gets neither restore nor
        // save.
        final MainActivity context;

        if (getActivity() instanceof MainActivity ) {
            context = (MainActivity)getActivity();
        } else {
            context = null;
        }

        if (context != null) {
            // The stored tab is restored without animation and before the change listener is
            // added, so the restore itself is not written back as a new selection.
            viewPager.setCurrentItem(context.getSelectedTab(bookId), false);
        }

        tabs.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                if (context != null) {
                    context.setSelectedTab(bookId, position);
                }
            }
        });

        // Runs only after the adapter and tabs are set up, and only when the host implemented the
        // listener in onAttach.
        if (pageLoadedListener != null) {
            pageLoadedListener.onPagesLoaded();
        }

        return rootView;
    }
}
