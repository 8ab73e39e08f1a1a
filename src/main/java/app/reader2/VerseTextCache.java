/*
 * Caches strings keyed either by collection, book and chapter or by playlist holder. It reads a
 * private file once on first use and writes it back only in saveToFile. Each value carries an
 * optional timestamp prefix, and lookups return the value only when that prefix is empty or equals
 * the caller's timestamp.
 */
package app.reader2;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.FileUtils;
import app.util.StringUtils;

import app.model.AudioPosition;
import app.model.Book;
import app.model.BookCollection;
import app.model.PlaylistHolder;

public class VerseTextCache {
  private final Context context;
  /**
   * Null until first loaded; saveToFile writes nothing while it is null.
   */
  private Map cache = null;

  public VerseTextCache(Context context) {
    this.context = context;
  }

  public String lookup(BookCollection collection, Book book, int chapterNumber, String timestamp) {
    ensureLoaded();
    String key = buildVerseKey(collection, book, chapterNumber);
    return extractValue((String) cache.get(key), timestamp);
  }

  /**
   * Tries the key of the chapter's audio holder first, then falls back to the chapter key when
   * there is no audio or no matching entry.
   */
  public String lookupForVerse(BookCollection collection, AudioPosition reference, String timestamp) {
    String result = null;

    if (reference.getChapter().hasAudio()) {
      result = lookupRecord(collection, reference.getBook(), reference.getChapter().getAudio().getPlaylistHolder(), timestamp);
    }

    if (result == null) result = lookup(collection, reference.getBook(), reference.getChapter().getNumber(), timestamp);

    return result;
  }

  public String lookupRecord(BookCollection collection, Book book, PlaylistHolder holder, String timestamp) {
    ensureLoaded();
    String key = buildRecordKey(collection, book, holder);
    return extractValue((String) cache.get(key), timestamp);
  }

  public void saveToFile() {
    if (cache != null) {
      String line;

      // Rewrites the whole map into the file that getFilePath points at, in MODE_PRIVATE.
      try (FileOutputStream outputStream = context.openFileOutput("fcbh", Context.MODE_PRIVATE)) {

        for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) cache.entrySet()) {
          // One tab-separated line per entry. Values must hold no tab or newline to survive
          // loadFromFile, which splits each line at its last tab.
          line = entry.getKey() + "\t" + entry.getValue() + "\n";
          outputStream.write(line.getBytes());
        }
      } catch (Exception e) {}
    }
  }

  public void store(BookCollection collection, Book book, PlaylistHolder holder, String value, String timestamp) {
    ensureLoaded();
    String key = buildRecordKey(collection, book, holder);
    String entry = buildEntry(timestamp, value);

    cache.put(key, entry);
  }

  // Stored values have the form "<timestamp>|<value>", the timestamp may be empty
  private String buildEntry(String timestamp, String value) {
    return (StringUtils.isNotEmpty(timestamp) ? timestamp : "") + "|" + value;
  }

  private String buildRecordKey(BookCollection collection, Book book, PlaylistHolder holder) {
    String key;

    // A full holder key is used as is, other holder keys get the collection id prefixed, and a
    // null holder falls back to the chapter-0 verse key.
    if (holder != null) {
      key = holder.getKey();

      if (holder.isFullKey()) {
      } else {
        key = collection.getId() + "|" + key;
      }
    } else {
      key = buildVerseKey(collection, book, 0);
    }

    return key;
  }

  private String buildVerseKey(BookCollection collection, Book book, int chapterNumber) {
    // Joins the collection id, the book id and the chapter padded by StringUtils.zeroPad to width
    // 2, with dots between them.
    return collection.getId() + "." + book.getId() + "." + StringUtils.zeroPad(chapterNumber, 2);
  }

  private void ensureLoaded() {
    if (cache == null) {
      loadFromFile();
    }
  }

  private String extractValue(String value, String timestamp) {
    if (value != null) {
      // Splits at the first bar: "T1|abc" gives "abc" for timestamp T1 and null for any other,
      // "|abc" always gives "abc", and a value with no bar is returned whole.
      int index = value.indexOf("|");

      if (index >= 0) {
        String prefix = value.substring(0, index);
        value = value.substring(index + 1);

        return StringUtils.isEmpty(prefix) ? value : (prefix.equals(timestamp) ? value : null);
      } else {
        return value;
      }
    } else {
      return null;
    }
  }

  private String getFilePath() {
    return context.getFilesDir().getPath() + "/fcbh";
  }

  private void loadFromFile() {
    String line;
    Matcher matcher;
    String path = getFilePath();
    InputStream inputStream;
    BufferedReader reader;
    Pattern regex = null;

    // A fresh map is installed before reading, so a missing file or a read error leaves an empty
    // or partly filled cache rather than null.
    cache = new HashMap();

    if (FileUtils.isPresent(path)) {
      try {
        inputStream = new FileInputStream(path);
        reader = new BufferedReader(new InputStreamReader(inputStream));
        regex = Pattern.compile("(.*)\t(.*)");

        while ((line = reader.readLine()) != null) {
          matcher = regex.matcher(line);

          if (matcher.find()) {
            cache.put(matcher.group(1), matcher.group(2));
          }
        }

        inputStream.close();
      } catch (IOException e) {}
    }
  }
}
