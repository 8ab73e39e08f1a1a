/*
 * Attached by ConnectCallback to a request that needs a download, so a later retry resumes the
 * same video flow with that callback's playlist and type.
 */
package app.reader;

import app.media.MediaRequestBase;

import app.view.DownloadAction;

/**
 * Shows the progress dialog again and continues with the request's media.
 */
class ReconnectAction implements DownloadAction {
    final ConnectCallback connectCallback;
    final MediaRequestBase request;

    ReconnectAction(ConnectCallback connectCallback, MediaRequestBase request) {
        this.connectCallback = connectCallback;
        this.request = request;
    }

    @Override
    public void perform() {
        // The dialog is rebuilt because ConnectCallback hid progress before it stored this action.
        connectCallback.downloader.buildProgressDialog(connectCallback.type);
        connectCallback.onMediaReady(request);
    }
}
