package app.util;

/**
 * Lifecycle states a {@link DownloadTask} transitions through.
 */
public enum DownloadState {
    /**
     * Declaration order fixes ordinal() and compareTo(). Reordering changes both.
     */
    PREPARING, DOWNLOADING, DOWNLOAD_SUCCESSFUL, DOWNLOAD_FAILED, DOWNLOAD_CANCELLED, FETCHING_DOWNLOAD_LOCATION;
}
