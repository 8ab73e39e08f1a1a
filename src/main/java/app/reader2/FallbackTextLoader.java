package app.reader2;

import media.MediaRequestBase;

import media.MediaResult;

import analytics.AnalyticsContext;

import android.content.Context;

import java.util.List;

import app.util.FileUtils;

import app.ui2.NetworkUtils;

import bible.Book;

import storage.PathUtils;

public class FallbackTextLoader extends MediaResult {
  public FallbackTextLoader(Context context, AnalyticsContext eventLogger, NetworkUtils networkUtils) {
    super(context, eventLogger, networkUtils);
  }

  // Prefers subdirectories named after the book, then any subdirectory, then searches recursively
  @Override
  protected String findFile(MediaRequestBase _metric, String path) {
    String result = null;
    String token = _metric.getFileName();
    List parts = FileUtils.listDirectories(path);

    if (parts != null) {
      // The request must be an AudioStateListener, or the cast throws. A null book skips straight
      // to the unnamed pass.
      Book book = ((AudioStateListener) _metric).getBook();

      if (book != null) {
        for (String part : (List<String>) parts) {
          // Substring match, so any directory containing the id, abbreviation or name qualifies;
          // all three must be non-null, since contains throws on null.
          if (part.contains(book.getId()) || part.contains(book.getAbbreviation()) || part.contains(book.getName())) {
            result = PathUtils.resolveFile(path, part, token);

            if (!FileUtils.isPresent(result)) {
              result = null;
            }

            if (result != null) {
              break;
            }
          }
        }
      }

      if (result == null) {
        for (String part : (List<String>) parts) {
          result = PathUtils.resolveFile(path, part, token);

          if (!FileUtils.isPresent(result)) {
            result = null;
          }

          if (result != null) {
            break;
          }
        }
      }

      if (result == null) {
        for (String part : (List<String>) parts) {
          // Descends depth-first in list order and returns the first hit; null when no
          // subdirectory holds the file.
          result = findFile(_metric, PathUtils.resolveDir(path, part));

          if (result != null) {
            break;
          }
        }
      }
    }

    return result;
  }
}
