/*
 * Resolves a request's item to a file that exists on the device, trying the item's own local path
 * first.
 */
package app.audio;

import android.content.Context;

import java.io.File;

import app.common.PathUtils;
import app.model.MediaItem;

/**
 * Finds the local file of a media request: the item's own path, else the app's "media" folder.
 */
public class MediaResult {
    private final Context context;

    public MediaResult(Context context) {
        this.context = context;
    }

    /** The file's path, or null when it is not on the device. */
    public String getLocalFile(MediaRequestBase request) {
        MediaItem item = request.getItem();
        if (item == null) {
            return null;
        }
        // The item's own path is used only when it names an existing regular file; otherwise the
        // media folder is tried.
        if (item.hasLocalPath() && new File(item.getLocalPath()).isFile()) {
            return item.getLocalPath();
        }
        // For the filename "a.mp3" this gives "<files dir>/media/a.mp3". A null filename returns
        // null without checking the disk.
        String path = PathUtils.combinePaths(context.getFilesDir().getPath(), "media", item.getFilename());
        return item.getFilename() != null && new File(path).isFile() ? path : null;
    }
}
