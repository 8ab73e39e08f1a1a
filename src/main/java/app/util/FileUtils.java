/*
 * Static helpers that turn path strings into java.io.File calls for probing, deleting, listing,
 * creating and writing files. Each method builds a fresh File from its argument, so calls share no
 * state and need no order. Only deleteFile, exists, isPresent and parentPath check for a null or
 * empty path; they answer false, or an empty string for parentPath.
 */
package app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

/**
 * File system helpers operating on plain file-system paths.
 */
public abstract class FileUtils {

    /**
     * Attempt to create the file at {@code path}, creating parent directories
     * if needed. Returns true when the file did not exist and could be
     * created. The created file is deleted again right away, so this acts as
     * a write probe.
     */
    public static boolean canCreateFile(String path) {
        File file = new File(path);
        try {
            boolean ok = true;
            if (!file.getParentFile().exists()) {
                ok = file.getParentFile().mkdirs();
            }
            if (ok) {
                // createNewFile returns false when the file already exists, so an existing file
                // yields false and is left untouched.
                ok = file.createNewFile();
            }
            if (ok) {
                // The result of delete is ignored; the return value reflects only whether creation
                // succeeded.
                file.delete();
            }
            return ok;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        if (StringUtils.isNotEmpty(path)) {
            return new File(path).delete();
        }
        return false;
    }

    public static boolean exists(String path) {
        if (StringUtils.isNotEmpty(path)) {
            return new File(path).exists();
        }
        return false;
    }

    /**
     * Same check as exists.
     */
    public static boolean isPresent(String path) {
        if (StringUtils.isNotEmpty(path)) {
            return new File(path).exists();
        }
        return false;
    }

    public static String parentPath(String path) {
        if (StringUtils.isNotEmpty(path)) {
            // With '/' as separator, "/a/b/c.txt" gives "/a/b", while "/c.txt" gives "" because
            // pos is 0, and "c.txt" gives "" because pos is -1.
            int pos = path.lastIndexOf(File.separator);
            if (pos >= 0) {
                return path.substring(0, pos);
            }
        }
        return "";
    }

    public static long fileLength(String path) {
        // File.length returns 0 for a missing file, so 0 can mean missing or empty.
        return new File(path).length();
    }

    public static List listFiles(String path) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            // Names are returned relative to dir, not as full paths, and only regular files pass
            // the filter.
            String[] files = dir.list(
                new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        File fileOrDirectory = new File(dir, name);
                        return fileOrDirectory.isFile();
                    }
        });

            // null comes back both when path is not a directory and when the listing fails, so
            // callers must handle null.
            if (files != null) {
                return Arrays.asList(files);
            }
        }
        return null;
    }

    public static List listDirectories(String path) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            String[] directories = dir.list(
                new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        File fileOrDirectory = new File(dir, name);
                        return fileOrDirectory.isDirectory();
                    }
        });

            if (directories != null) {
                return Arrays.asList(directories);
            }
        }
        return null;
    }

    public static boolean makeDirs(String path) {
        // mkdirs returns false when the directory already exists.
        return new File(path).mkdirs();
    }

    public static String normalizeSeparators(String s) {
        String sep = java.io.File.separator;
        // Both slash kinds become the platform separator, so on Windows "a/b\c" becomes "a\b\c".
        return s
                .replace("/", sep)
                .replace("\\", sep);
    }

    public static boolean writeText(String text, String path) {
        try {
            // Any existing file is overwritten, and println adds a line separator. False when the
            // file cannot be opened or written.
            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
            PrintWriter out = new PrintWriter(osw);
            out.println(text);
            out.close();
            // PrintWriter swallows write errors, so checkError after close reports them, while the
            // catch only sees failures to open the stream.
            return !out.checkError();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
