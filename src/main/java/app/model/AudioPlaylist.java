/*
 * Ties a chapter to its audio: the holder it plays from, plus an optional audio version id and
 * media file. The one-argument constructor leaves both optional parts null.
 */
package app.model;

/**
 * The audio of a chapter: the reference it plays, its audio version and its media file.
 */
public class AudioPlaylist {
    private final PlaylistHolder playlistHolder;
    private final String audioId;
    private final MediaItem mediaItem;

    public AudioPlaylist(PlaylistHolder playlistHolder) {
        this(playlistHolder, null, null);
    }

    public AudioPlaylist(PlaylistHolder playlistHolder, String audioId, MediaItem mediaItem) {
        this.playlistHolder = playlistHolder;
        this.audioId = audioId;
        this.mediaItem = mediaItem;
    }

    public PlaylistHolder getPlaylistHolder() {
        return playlistHolder;
    }

    /** The id of the audio version the file belongs to. */
    public String getAudioId() {
        return audioId;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
