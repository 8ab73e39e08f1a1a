/*
 * Carries one chapter media file's audio version id, file name and local and source paths as fixed
 * values; the has-checks let callers tell whether a path is usable before reading it.
 */
package app.model;

/**
 * A media file of a chapter: its audio version, file name, the path it was downloaded to and the path it comes from.
 */
public class MediaItem {
    private final String filename;
    private final String localPath;
    private final String sourcePath;
    private final String versionId;

    public MediaItem(String versionId, String filename, String localPath, String sourcePath) {
        this.versionId = versionId;
        this.filename = filename;
        this.localPath = localPath;
        this.sourcePath = sourcePath;
    }

    /** The id of the audio version the file belongs to. */
    public String getVersionId() {
        return versionId;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * An empty path counts as absent, the same as null, while the getter still returns it as
     * stored.
     */
    public boolean hasLocalPath() {
        return localPath != null && !localPath.isEmpty();
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Same rule as hasLocalPath: null and "" both give false.
     */
    public boolean hasSourcePath() {
        return sourcePath != null && !sourcePath.isEmpty();
    }

    public String getSourcePath() {
        return sourcePath;
    }
}
