/*
 * Supplies a song book's pager pages, one SongListFragment per SongOrder value, titled with that
 * order's localized label. The session and the book must be set before the pager asks for pages;
 * until the book is set the count is zero, so no page is built.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.model.AudioController;
import app.model.Book;
import app.model.SongOrder;
import app.reader.SongListFragment;
import app.util.LocalizedStrings;

/**
 * The pages of a song book: its song list in each order (by number, by title).
 */
public class BookPagerAdapter extends FragmentPagerAdapter {
    private AudioController session;
    private Book book;

    public BookPagerAdapter(FragmentManager manager) {
        // Only the visible page is resumed; the others are created but held at a lower lifecycle
        // state.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setSession(AudioController session) {
        this.session = session;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    @Override
    public int getCount() {
        // Zero until setBook, so getItem never runs with a null book.
        return book != null ? SongOrder.values().length : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // Position indexes SongOrder.values(), so page order follows the enum's declaration order.
        return SongListFragment.newInstance(session, book.getId(), SongOrder.values()[position]);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return LocalizedStrings.INSTANCE.get(SongOrder.values()[position].getLabelKey());
    }
}
