/*
 * Builds a book's songs as a fresh list, either in number order or in index-style title order,
 * which the caller owns.
 */
package app.model;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * Songs in one order.
 */
public class SongList extends ArrayList<Song> {
    /** The songs by number. */
    public static SongList byNumber(Book book) {
        SongList songs = new SongList();
        for (BookPosition position : book.getPositions()) {
            songs.add(new Song(book, position));
        }
        // Songs with equal numbers keep the book's position order, as List.sort is stable.
        songs.sort(Comparator.comparingInt(Song::getNumber));
        return songs;
    }

    /**
     * The songs by title, as an index lists them: case and accents do not count, nor do leading
     * quotes or other marks ("'Tis ..." sorts under T); equal titles go by number.
     */
    public static SongList byTitle(Book book) {
        // PRIMARY strength makes "Ångel" and "angel" compare equal.
        Collator collator = Collator.getInstance(Locale.ROOT);
        collator.setStrength(Collator.PRIMARY);
        // Starting from the number order and sorting stably is what puts equal titles in number
        // order.
        SongList songs = byNumber(book);
        songs.sort((a, b) -> collator.compare(sortKey(a.getTitle()), sortKey(b.getTitle())));
        return songs;
    }

    private static String sortKey(String title) {
        int start = 0;
        // Skips leading characters that are neither letters nor digits; a title of only marks
        // becomes "" and sorts first.
        while (start < title.length() && !Character.isLetterOrDigit(title.charAt(start))) {
            start++;
        }
        return title.substring(start);
    }
}
