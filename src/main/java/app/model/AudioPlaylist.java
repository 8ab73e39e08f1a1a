package app.model;

/**
 * The audio of a chapter: the reference it plays.
 */
public class AudioPlaylist {
    private final PlaylistHolder playlistHolder;

    public AudioPlaylist(PlaylistHolder playlistHolder) {
        this.playlistHolder = playlistHolder;
    }

    public PlaylistHolder getPlaylistHolder() {
        return playlistHolder;
    }
}
