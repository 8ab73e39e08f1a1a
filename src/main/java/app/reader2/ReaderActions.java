/*
 * Operations of the reader: version switching, chapter loading and navigation, opening or showing
 * a passage with an audio playlist, selection, history, refresh and the audio settings menu
 * anchored to a view.
 */
package app.reader2;

import android.view.View;

import bible.Book;

import media.AudioController;

public interface ReaderActions {
  public void clearSelection();
  public void setVersion(Book version);
  public String getCurrentReference();
  public void loadChapter();
  public void nextChapter();
  public void openPassage(String ref, AudioController.Playlist playlist, boolean scroll);
  public void refresh();
  public void showHistory();
  public boolean isSelectionActive();
  public void showPassage(String ref, AudioController.Playlist playlist);
  public void onShowAudioSettingsMenu(View anchor);
}
