/*
 * Drives making a video from the current track's audio. startDownload checks the playlist, device
 * support and permission, then shows an indeterminate progress dialog and asks the fragment to
 * prepare the playlist's media. Ready audio is written to a temp output.m4a. That file is combined
 * with a temp image.jpg into a uniquely named mp4, which is published and handed to the host. When
 * the audio must be fetched first, the connection is checked and the user may be asked to confirm;
 * the finished download then re-enters the same write step.
 */
package app.reader;

import app.ui.DialogHandle;
import app.ui.DialogListener;
import app.ui.DialogRequest;
import app.reader2.DisplayState;
import app.reader2.TaskListener;
import app.util.DownloadTask;
import app.util.FileUtils;
import app.ui2.NetworkUtils;
import app.ui2.PermissionHelper;

import android.net.Uri;

import java.io.File;
import java.util.EnumSet;

import app.audio.AudioDownloadTask;

import app.types.DialogButton;
import app.types.MediaType;
import app.types.ProgressStyle;

import app.media.DeviceSupport;
import app.media.ResultCallback;

import app.files.PathUtils;

import app.model.AudioPlaylist;
import app.model.Book;
import app.model.BookCollection;
import app.model.BookPosition;
import app.model.PlaylistHolder;

public class MediaDownloader {
    final ReaderFragment fragment;
    final DownloadHost host;
    /**
     * This is the download in progress; listener callbacks for any other task are ignored by
     * comparing against it. downloadType keeps the type from startDownload so the write step after
     * a download can use it.
     */
    private AudioDownloadTask pendingDownload;
    private int downloadType;

    public MediaDownloader(ReaderFragment fragment, DownloadHost host) {
        this.fragment = fragment;
        this.host = host;
    }

    void buildProgressDialog(final int type) {
        // The type is also used as the string resource id for the dialog title.
        String title = host.getStringResource(type);
        String message = host.getLocalizedString("Video_Creating_Video");
        DialogRequest dialog = new DialogRequest(title, message);
        dialog.setStyle(ProgressStyle.INDETERMINATE);
        dialog.setButtons(EnumSet.of(DialogButton.CANCEL));
        dialog.setListener(new DialogListener() {
            @Override
            public void onButtonClicked(DialogHandle invoker, DialogButton which) {
                if (which == DialogButton.CANCEL) {
                    // Cancel hides progress and cancels every task of the display state.
                    abortDownload();
                }
            }
        });
        host.showDialog(dialog);
    }

    private void abortDownload() {
        host.hideProgress();
        DisplayState state = fragment.getDisplayState();
        if (state != null) {
            state.cancelTasks();
        }
    }

    void checkConnection() {
        // Does nothing without a context. When offline, a toast is shown. When online, the audio
        // is downloaded directly or after confirmation, depending on the fragment's auto-download
        // setting.
        if (fragment.getContext() != null) {
            if (NetworkUtils.isNetworkAvailable(fragment.requireContext())) {
                if (fragment.shouldAutoDownload()) {
                    downloadAudio();
                } else {
                    confirmAudioDownload();
                }
            } else {
                host.showToast(host.getLocalizedString("Audio_Download_Connect"));
            }
        }
    }

    private void downloadAudio() {
        final BookPosition track = host.getCurrentTrack();
        final AudioPlaylist playlist = fragment.resolvePlaylist(host.getBook(), track);
        final TaskListener listener = new TaskListener() {
            @Override
            public void onLocationFailed(AudioDownloadTask task) {
                // Only the current download reports a location error. Cancellation and failure
                // hide progress for any task.
                if (task == pendingDownload) {
                    host.showError(host.getLocalizedString("Audio_Fail_DBT_Location"));
                }
            }

            @Override
            public void onTaskCancelled(DownloadTask task) {
                host.hideProgress();
            }

            @Override
            public void onTaskCompleted(DownloadTask task) {
                // Completion and onAudioDownloaded both save the file for the current download.
                if (task == pendingDownload) {
                    saveAudioTaskFile((AudioDownloadTask) task);
                }
            }

            @Override
            public void onAudioDownloaded(AudioDownloadTask task) {
                if (task == pendingDownload) {
                    saveAudioTaskFile(task);
                }
            }

            @Override
            public void onTaskStatus(DownloadTask task) {
                if (task == pendingDownload) {
                    host.showStatusMessage(task.getStatusMessageId());
                }
            }

            @Override
            public void onTaskFailed(DownloadTask task) {
                host.hideProgress();
            }
        };

        // If the resolved playlist is null, no task is created and no dialog is shown.
        if (playlist != null) {
            pendingDownload = new AudioDownloadTask(host.getCollection(), host.getBook(), playlist.getId(), playlist);
            DialogRequest dialog = fragment.getDisplayState().createProgressDialog(pendingDownload);
            host.showDialog(dialog);
            fragment.getDisplayState().startTask(pendingDownload, listener);
        }
    }

    private void saveAudioTaskFile(AudioDownloadTask task) {
        // The video progress dialog is reopened, and the write uses the current track's playlist,
        // not the task's.
        buildProgressDialog(downloadType);
        writeAudioFileInternal(host.getCurrentTrack().getPlaylist(), task.getAudioFile().getPath(), downloadType);
    }

    void writeAudioFileInternal(final AudioPlaylist playlist, String url, final int type) {
        // Every run uses the same fixed path, output.m4a, in the temp media directory.
        String outputPath = PathUtils.join(fragment.getTempMediaDir(), "output.m4a");
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onProgress(String url, int progress) {
            }

            @Override
            public void onSuccess(String file) {
                // On success the audio goes on to video creation. Progress reports are ignored.
                saveVideoFile(outputPath, type);
            }

            @Override
            public void onFailure(String file) {
                host.hideProgress();
            }
        };
        if (url.startsWith("content://")) {
            Uri mediaUri = Uri.parse(url);
            fragment.getNetworkUtils().refresh();
            url = fragment.getNetworkUtils().resolveContentUri(mediaUri);
        }
        fragment.getDisplayState().startAudioDownload(host.getReference(), playlist, url, outputPath, callback, false);
    }

    private void prepareAudio(AudioPlaylist playlist, int type) {
        ConnectCallback callback = new ConnectCallback(this, playlist, type);
        fragment.prepareMedia(playlist, callback);
    }

    private void saveVideoFile(String audioPath, final int type) {
        final String imagePath = PathUtils.join(fragment.getTempMediaDir(), "image.jpg");
        // Runs only when the temp image.jpg exists.
        if (host.fileExists(imagePath)) {
            final PlaylistHolder holder = host.getReference();
            // The mp4 gets a unique name derived from the holder, and its parent directories are
            // created before writing.
            final String outputPath = fragment.createUniqueFileName(holder, "mp4");
            FileUtils.makeDirs(FileUtils.parentPath(outputPath));

            ResultCallback callback = new ResultCallback() {
                @Override
                public void onProgress(String url, int status) {
                }

                @Override
                public void onSuccess(String path) {
                    host.hideProgress();
                    final Uri mediaUri;
                    // With MediaStore, the video is saved under a path built from the resolved
                    // media path and the session name, and the local file is then deleted. Without
                    // MediaStore, the file is copied for the activity and a file URI is made from
                    // the original path. The host receives outputPath in both branches.
                    if (NetworkUtils.useMediaStore()) {
                        String baseName = fragment.buildMediaBaseName(holder);
                        String mediaName = baseName + ".mp4";
                        String mediaStorePath = PathUtils.join(fragment.getNetworkUtils().resolveMediaPath(mediaName), fragment.getHostSession().getName());
                        mediaUri = fragment.getNetworkUtils().saveToMediaStore(outputPath, mediaStorePath, mediaName);
                        FileUtils.deleteFile(outputPath);
                    } else {
                        PathUtils.copyTo(fragment.getHostActivity(), outputPath);
                        mediaUri = fragment.getNetworkUtils().fileToUri(new File(outputPath));
                    }

                    host.onVideoReady(mediaUri, outputPath, imagePath, type);
                }

                @Override
                public void onFailure(String file) {
                    host.hideProgress();
                }
            };
            fragment.getDisplayState().fetchAndSave(imagePath, audioPath, outputPath, callback);
        }
    }

    private void confirmAudioDownload() {
        String title = host.getLocalizedString("Audio_Download_Title");
        String message = host.getLocalizedString("Audio_Download_Confirm");
        DialogListener response = new DialogListener() {
            @Override
            public void onButtonClicked(DialogHandle invoker, DialogButton which) {
                // Yes starts the download; any other button only hides progress.
                if (which == DialogButton.YES) {
                    downloadAudio();
                } else {
                    host.hideProgress();
                }
            }
        };
        DialogRequest dialog = new DialogRequest(title, message);
        dialog.setYesNo();
        dialog.setListener(response);
        host.showConfirmDialog(dialog);
    }

    public void startDownload(int type) {
        // Checks run in order: a playlist must exist, WebM audio needs device support, then
        // permission is checked. If permission is missing and the host allows a request for this
        // type, it is requested. The dialog and media preparation start only when every check
        // passes.
        downloadType = type;
        BookPosition track = host.getCurrentTrack();
        AudioPlaylist playlist = track != null ? track.getPlaylist() : null;

        boolean allowed = true;
        if (playlist != null) {
            MediaType mediaType = playlist.getAudioInfo().getMediaType();
            if (mediaType == MediaType.MEDIA_WEBM && !DeviceSupport.isWebmSupported()) {
                host.showToast(host.getLocalizedString("Message_Feature_Not_Supported_On_Device"));
                allowed = false;
            }
        } else {
            allowed = false;
        }

        if (allowed) {
            // Type 2 uses permission code 206, and every other type uses 209. For example,
            // startDownload(2) checks 206 and startDownload(1) checks 209.
            int code = type == 2 ? 206 : 209;
            PermissionHelper helper = fragment.createPermissionHelper();
            allowed = helper.hasPermission(code);
            if (!allowed && host.isRequestAllowed(type)) {
                // The value returned by the request decides whether the work starts immediately.
                allowed = helper.requestPermission(code);
            }
        }

        if (allowed) {
            buildProgressDialog(type);
            prepareAudio(playlist, type);
        }
    }

    /**
     * The host supplies book data, the current track and reference, string lookups, dialog and
     * message display, a file-existence check, a per-type permission rule and the final hand-off
     * of the video.
     */
    public interface DownloadHost {
        BookCollection getCollection();

        Book getBook();

        BookPosition getCurrentTrack();

        PlaylistHolder getReference();

        void showDialog(DialogRequest dialog);

        void showConfirmDialog(DialogRequest dialog);

        void showStatusMessage(int messageId);

        void showError(String message);

        void showToast(String message);

        void hideProgress();

        boolean fileExists(String path);

        String getStringResource(int resourceId);

        String getLocalizedString(String key);

        void onVideoReady(Uri mediaUri, String videoPath, String imagePath, int type);

        boolean isRequestAllowed(int type);
    }
}
