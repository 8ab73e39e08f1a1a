/*
 * Background task that scans a version's playlists in order and starts the adapter's download at
 * the first track that has a URL but no local file. setVersion, setSource and setAdapter must all
 * be called before execute, since doInBackground reads all three.
 */
package app.reader2;

import android.os.AsyncTask;

import java.util.List;

import app.util.StringUtils;

import audio.AudioVersion;

import bible.AudioController;
import bible.AudioPlaylist;
import bible.Book;

import media.MediaResult;

public class PreloadTask extends AsyncTask {
  private MediaResult adapter;
  private AudioController source;
  private Book version = null;

  protected Void findFirstAvailable(Void... args) {
    for (AudioPlaylist playlist : (List<AudioPlaylist>) version.getPlaylists()) {
      // Tracks with an empty URL are skipped and are never checked or downloaded.
      if (StringUtils.isNotEmpty(playlist.getTrack().getUrl())) {
        AudioVersion audioVersion = source.getAudioVersion(playlist.getTrack());
        AudioStateListener request = new AudioStateListener(version, audioVersion, playlist.getTrack(), null);

        // The first track without a local file starts the download and ends the scan
        if (StringUtils.isEmpty(adapter.getLocalFile(request))) {
          adapter.startDownload();
          break;
        }
      }
    }

    // Returns null whether or not a download was started.
    return null;
  }

  public void setVersion(Book version) {
    this.version = version;
  }

  public void setSource(AudioController source) {
    this.source = source;
  }

  public void setAdapter(MediaResult adapter) {
    this.adapter = adapter;
  }

  @Override
  protected Object doInBackground(Object[] args) {
    return findFirstAvailable();
  }
}
