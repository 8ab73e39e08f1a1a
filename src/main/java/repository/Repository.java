package repository;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its downloaded files.
 */
public class Repository {
    private final File folder;

    public Repository(Context context) {
        folder = new File(context.getFilesDir(), "repository");
    }

    public File getFolder() {
        return folder;
    }
}
