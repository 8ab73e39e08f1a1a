/*
 * Joins path parts with single slashes and copies app assets out to files.
 */
package app.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File path helpers.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /** The two parts joined with one "/": ("a/", "b") and ("a", "b") give "a/b". */
    public static String combine(String dir, String name) {
        // A null or empty folder yields the name alone, so ("", "b") gives "b".
        if (dir == null || dir.isEmpty()) {
            return name;
        }
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }

    /**
     * Applies combine twice: ("/files", "media", "a.mp3") gives "/files/media/a.mp3".
     */
    public static String combinePaths(String dir, String sub, String name) {
        return combine(combine(dir, sub), name);
    }

    /** Copies the asset to the file, making its folder; false when the asset cannot be read. */
    public static boolean copyAsset(Context context, String assetPath, String destination) {
        File file = new File(destination);
        File parent = file.getParentFile();
        // Missing parent folders are created first so the FileOutputStream can open; if that
        // fails, the failure shows up as the IOException below.
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the asset, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
