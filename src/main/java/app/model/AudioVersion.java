/*
 * Pairs an id from the data file's "audio-versions" with its source type;
 * AudioController.findAudioVersion looks versions up by that id.
 */
package app.model;

/**
 * An audio version of a collection and where its files come from.
 */
public class AudioVersion {
    public enum SourceType {
        FCBH, DOWNLOAD, FOLDER, ASSETS;

        /** "fcbh", "download", "folder"; anything else is the app's assets. */
        public static SourceType fromKey(String key) {
            for (SourceType type : values()) {
                // The match ignores case, so "Download" gives DOWNLOAD; null or "" match nothing
                // and give ASSETS.
                if (type.name().equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return ASSETS;
        }
    }

    private final String id;
    private final SourceType sourceType;

    public AudioVersion(String id, SourceType sourceType) {
        this.id = id;
        this.sourceType = sourceType;
    }

    public String getId() {
        return id;
    }

    public SourceType getSourceType() {
        return sourceType;
    }
}
