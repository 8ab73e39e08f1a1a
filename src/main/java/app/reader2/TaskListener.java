/*
 * Callbacks for a download task's lifecycle; cancel and progress take the audio-specific
 * AudioDownloadTask, and the rest take the general DownloadTask.
 */
package app.reader2;

import app.util.DownloadTask;

import download.AudioDownloadTask;

public interface TaskListener {
  public void onTaskCancel(AudioDownloadTask task);
  public void onTaskEnd(DownloadTask task);
  public void onTaskFailure(DownloadTask task);
  public void onTaskProgress(AudioDownloadTask task);
  public void onTaskStart(DownloadTask task);
  public void onTaskSuccess(DownloadTask task);
}
