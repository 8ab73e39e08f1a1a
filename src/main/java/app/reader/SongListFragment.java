/*
 * Shows the songs of one book in a ListView, ordered by title or by number as the song-order
 * argument says, and reports taps to the activity's OnSongSelectedListener. onCreateView loads the
 * book and order and colors the views, and onStart picks the sorted song list and populates the
 * adapter. populateList ends by restoring the scroll position MainActivity kept for this book and
 * order. onPause writes that position back, and the scrollPending flag stops a save from
 * overwriting it while a restore is still queued.
 */
package app.reader;

import app.main.LayoutIds;
import app.main.MainActivity;
import app.main.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.style.TextStyle;
import app.util.ColorUtils;
import app.adapter.SongAdapter;
import app.model.AudioController;
import app.model.Book;
import app.model.BookCollection;
import app.model.BookPosition;
import app.model.Song;
import app.model.SongList;
import app.model.SongOrder;

public class SongListFragment extends ReaderFragment {
    private Book book;
    /**
     * Set in onStart; list positions index into it, so it must be the same list handed to the
     * adapter.
     */
    private SongList sortedSongs;
    private SongOrder sortOrder;

    /**
     * True from queuing a scroll restore until it runs; saveScrollPosition does nothing meanwhile.
     */
    private boolean scrollPending;

    private ListView listView;

    private OnSongSelectedListener songSelectedListener;

    public interface OnSongSelectedListener {
        void onSongSelected(Song song);
    }

    public SongListFragment() {
        // Required empty public constructor
    }

    private void setupItemClick() {
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView adapter, View v, int position, long id) {
                    // Taps arriving while detached are ignored; the position indexes sortedSongs,
                    // the same list the adapter shows.
                    if (getActivity() != null) {
                        // get the song from the sorted list
                        Song song = sortedSongs.get(position);
                        // tell the activity
                        songSelectedListener.onSongSelected(song);
                    }
                }
            });
        }
    }

    private Drawable makeRippleBackground(int color, float cornerRadiusDp) {
        // The corner radius is converted from dp to pixels with the display density and repeated
        // eight times as the x and y radius of each of the four corners; the white mask gives the
        // ripple its shape.
        float radiusPx = cornerRadiusDp * getContext().getResources().getDisplayMetrics().density;
        float[] radii = new float[] {
                radiusPx, radiusPx, radiusPx, radiusPx,
                radiusPx, radiusPx, radiusPx, radiusPx
        };
        android.graphics.drawable.ShapeDrawable mask =
                new android.graphics.drawable.ShapeDrawable(new android.graphics.drawable.shapes.RoundRectShape(radii, null, null));
        mask.getPaint().setColor(Color.WHITE);
        android.content.res.ColorStateList csl =
                android.content.res.ColorStateList.valueOf(color);
        return new android.graphics.drawable.RippleDrawable(csl, null, mask);
    }

    private int measureTitleWidth(Book book) {
        int minimumWidth = dp(40);

        Rect bounds = new Rect();
        BookCollection collection = getHostSession().getBookCollection();

        TextView textView = new TextView(getActivity());
        TextStyle songStyle = getHostSession().getStyles().resolveStyle("ui.song.number", collection, book);
        getTextStyler().apply(getHostSession(), textView, songStyle, getActivity());

        // Only the last ten positions are measured: with 300 positions i runs from 299 down to
        // 290, and with 5 positions startIndex is max(-5, 0) = 0, so all five are measured.
        int numSongs = book.getPositions().size();
        int startIndex = Math.max(numSongs - 10, 0);

        for (int i = numSongs - 1; i >= startIndex; i--) {
            BookPosition position = book.getPositions().get(i);
            String title = String.valueOf(position.getNumber());
            textView.getPaint().getTextBounds(title, 0, title.length(), bounds);

            // Adds 4dp of slack to each measured number.
            int width = bounds.width()  + dp(4);
            if (width > minimumWidth) {
                minimumWidth = width;
            }
        }

        return minimumWidth;
    }

    private void populateList() {
        // The cast requires the host to be a MainActivity.
        MainActivity context = (MainActivity)getActivity();

        int titleWidth = measureTitleWidth(book);

        SongAdapter adapter = new SongAdapter(context, getHostSession(), book, sortedSongs, sortOrder);
        adapter.setTitleWidth(titleWidth);

        setupListStyle();
        listView.setFastScrollEnabled(false);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        listView.setFastScrollAlwaysVisible(true);

        setupItemClick();
        adapter.notifyDataSetChanged();

        // Restoring comes last so the stored position is applied to the freshly set adapter.
        restoreScrollPosition();
    }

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

    /**
     * The host session is set on the instance directly, while the book id and order key go into
     * the arguments that onCreateView reads.
     */
    public static SongListFragment newInstance(AudioController host, String bookId, SongOrder order) {
        SongListFragment fragment = new SongListFragment();
        fragment.setHostSession(host);

        Bundle args = new Bundle();
        args.putString("book-id", bookId);
        args.putString("song-order", order.getKey());
        fragment.setArguments(args);

        return fragment;
    }

    private void restoreScrollPosition() {
        final MainActivity context;

        if (getActivity() instanceof MainActivity) {
            context = (MainActivity)getActivity();
        } else {
            context = null;
        }

        if ((context != null) && (book != null)) {
            final int position = context.getListPosition(book.getId(), sortOrder);
            final int offset = context.getListOffset(book.getId(), sortOrder);

            // A stored position of 0 with offset 0 is the list's starting state, so no restore is
            // queued.
            if ((position > 0) || (offset != 0)) {
                scrollPending = true;
                final SongListFragment fragment = this;

                Runnable restore = new Runnable() {
                    @Override
                    public void run() {
                        fragment.listView.setSelectionFromTop(position, offset);
                        fragment.scrollPending = false;
                    }
                };

                // Posting runs the jump later on the list's thread rather than inside
                // populateList.
                listView.post(restore);
            }
        }
    }

    private void saveScrollPosition() {
        final MainActivity context;

        if (getActivity() instanceof MainActivity) {
            context = (MainActivity)getActivity();
        } else {
            context = null;
        }

        // Nothing is saved while a restore is queued, without a MainActivity or book, or when the
        // list has no visible rows.
        if ((!scrollPending) && (context != null) && (book != null)) {
            if ((listView != null) && (listView.getChildCount() > 0)) {
                int position = listView.getFirstVisiblePosition();
                // The first row's top is its pixel offset from the list's top, zero or negative
                // when it is partly scrolled off; this pairs with setSelectionFromTop in
                // restoreScrollPosition.
                int offset = listView.getChildAt(0).getTop();
                context.setListPosition(book.getId(), sortOrder, position, offset);
            }
        }
    }

    private void applyColors(View rootView) {
        if (rootView != null) {
            int backgroundColor = Color.parseColor(getAppSettings().getBackgroundHex());

            rootView.setBackgroundColor(backgroundColor);

            setupListStyle();

            if (listView != null) {
                listView.setBackgroundColor(backgroundColor);
                listView.invalidateViews();
            }
        }
    }

    private void setupListStyle() {
        // The selector is a translucent black ripple with square corners, drawn beneath the rows;
        // dividers use the ui.song.border style with light gray as fallback.
        listView.setSelector(makeRippleBackground(0x33000000, 0f));
        listView.setDrawSelectorOnTop(false);

        String separatorColor = getAppSettings().getStyleValue("ui.song.border", "background-color");
        int rawColor = ColorUtils.parseColorOrDefault(separatorColor, Color.LTGRAY);

        listView.setDivider(new android.graphics.drawable.ColorDrawable(rawColor));
        listView.setDividerHeight(dp(1));
    }

    @Override
    public void refreshTheme() {
        View view = getView();
        applyColors(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Make sure that this fragment's container activities implement the
        // listener interface. If a container does not, an exception is thrown.
        if (context instanceof Activity) {
            Activity activity = (Activity)context;

            try {
                songSelectedListener = (OnSongSelectedListener)activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement OnItemSelectedListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(LayoutIds.songList, container, false);

        listView = result.findViewById(ViewIds.songListView);
        bindListView(listView);

        String bookId = getArguments().getString("book-id");
        book = loadBook(bookId);

        String orderKey = getArguments().getString("song-order");
        sortOrder = SongOrder.fromKey(orderKey);

        // Colors are applied once the list is found; songs are attached later in onStart.
        applyColors(result);
        return result;
    }

    @Override
    public void onPause() {
        // Saving on pause keeps the scroll position per book id and sort order, which
        // restoreScrollPosition reads back.
        super.onPause();
        saveScrollPosition();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (book != null) {
            // Only BY_SONG_TITLE sorts by title; every other order falls back to song number.
            switch (sortOrder) {
                case BY_SONG_TITLE:
                    sortedSongs = book.getSongsByTitle();
                    break;

                default:
                    sortedSongs = book.getSongsByNumber();
                    break;
            }

            // Population runs on every start and rebuilds the adapter; without a loaded book no
            // adapter is set.
            populateList();
        }
    }
}
