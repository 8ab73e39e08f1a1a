/*
 * Pairs the requested MediaItem, fixed at construction, with one Media holder created along with
 * the request. Whatever resolves the file stores its path there with setFilePath, and the path
 * stays null until then.
 */
package app.audio;

import app.model.MediaItem;

/**
 * A request for a media file: the item asked for and the file found for it.
 */
public class MediaRequestBase {
    /** The file a request resolves to. */
    public static class Media {
        private String filePath;

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }

    private final MediaItem item;
    private final Media media = new Media();

    public MediaRequestBase(MediaItem item) {
        this.item = item;
    }

    public MediaItem getItem() {
        return item;
    }

    public Media getMedia() {
        return media;
    }
}
