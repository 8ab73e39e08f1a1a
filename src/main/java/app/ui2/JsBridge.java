/*
 * Receives messages from web pages on the WebView's JavaScript thread and reposts each one to the
 * main thread for the current listener.
 */
package app.ui2;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The object the app's web pages call as "AppBridge": a page message goes on the main thread to
 * the listener that shows the page.
 */
public class JsBridge implements JsInterface {
    public interface Listener {
        void onWebMessage(String message);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public JsBridge(ActivityState app) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void postMessage(final String message) {
        // Read once into a local, so the posted call uses the listener seen now; with no listener,
        // the message is dropped.
        final Listener target = listener;
        if (target != null) {
            handler.post(() -> target.onWebMessage(message));
        }
    }
}
