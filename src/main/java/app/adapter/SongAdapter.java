/*
 * Makes the rows of a song list for an AdapterView: each row shows the song's number,
 * right-aligned in a fixed-width column, and its title filling the rest. Styles are resolved once
 * per adapter from the session's style set for the book and collection. New rows are built only
 * when none is recycled; recycled rows get just new texts.
 */
package app.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.main.MainActivity;
import app.model.AudioController;
import app.model.Book;
import app.model.Song;
import app.model.SongList;
import app.model.SongOrder;
import app.style.TextStyle;
import app.style.TextStyler;

/**
 * Rows of a song list: the song's number in a column of the given width, then its title.
 */
public class SongAdapter extends BaseAdapter {
    private final MainActivity activity;
    private final AudioController session;
    private final SongList songs;
    private final TextStyle numberStyle;
    private final TextStyle titleStyle;
    private final TextStyler styler = new TextStyler();
    /**
     * Read only when a row is created, so setTitleWidth must come before rows are built; recycled
     * rows keep their old width.
     */
    private int titleWidth;

    public SongAdapter(MainActivity activity, AudioController session, Book book, SongList songs, SongOrder order) {
        this.activity = activity;
        this.session = session;
        this.songs = songs;
        // Resolved once here and not per row.
        numberStyle = session.getStyles().resolveStyle("ui.song.number", session.getBookCollection(), book);
        titleStyle = session.getStyles().resolveStyle("ui.song.title", session.getBookCollection(), book);
    }

    /** The width of the number column, in pixels. */
    public void setTitleWidth(int width) {
        titleWidth = width;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Song getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The song number is the row id, so ids repeat only if numbers do.
        return songs.get(position).getNumber();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row has the shape built below: the number at child 0 and the title at child
        // 1.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            // 12dp in pixels; at a density of 2.0 this is 24.
            int padding = Math.round(12 * activity.getResources().getDisplayMetrics().density);
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(padding, padding, padding, padding);
            TextView number = new TextView(activity);
            number.setGravity(Gravity.END);
            // Right-only padding keeps a gap between the number and the title.
            number.setPadding(0, 0, padding, 0);
            styler.apply(session, number, numberStyle, activity);
            row.addView(number, new LinearLayout.LayoutParams(titleWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView title = new TextView(activity);
            styler.apply(session, title, titleStyle, activity);
            // Width 0 with weight 1 makes the title take all the space left after the number
            // column.
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Runs for new and recycled rows alike, so a reused row never shows the old song.
        Song song = songs.get(position);
        ((TextView) row.getChildAt(0)).setText(String.valueOf(song.getNumber()));
        ((TextView) row.getChildAt(1)).setText(song.getTitle());
        return row;
    }
}
