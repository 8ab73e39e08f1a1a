/*
 * Overrides the file lookup of MediaResult to search the subdirectories of a path for the
 * request's file name. Three passes run in order, each only if the one before found nothing, and
 * the last one recurses into each subdirectory in turn.
 */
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
  protected String findFile(MediaRequestBase request, String path) {
    String result = null;
    String fileName = request.getFileName();
    // A null directory list skips all three passes and returns null, which is also where the
    // recursion ends.
    List dirs = FileUtils.listDirectories(path);

    if (dirs != null) {
      // The cast requires the request to be an AudioStateListener.
      Book book = ((AudioStateListener) request).getBook();

      if (book != null) {
        for (String dir : (List<String>) dirs) {
          // Substring match, so a directory named "01_GEN" matches a book whose id is "GEN".
          if (dir.contains(book.getId()) || dir.contains(book.getAbbreviation()) || dir.contains(book.getName())) {
            result = PathUtils.resolveFile(path, dir, fileName);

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
        for (String dir : (List<String>) dirs) {
          result = PathUtils.resolveFile(path, dir, fileName);

          if (!FileUtils.isPresent(result)) {
            result = null;
          }

          if (result != null) {
            break;
          }
        }
      }

      if (result == null) {
        for (String dir : (List<String>) dirs) {
          // Depth-first: the first hit anywhere under one directory wins before later sibling
          // directories are tried.
          result = findFile(request, PathUtils.resolveDir(path, dir));

          if (result != null) {
            break;
          }
        }
      }
    }

    return result;
  }
}
