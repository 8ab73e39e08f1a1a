/*
 * A WebView that shows in-memory HTML against the asset base URL, with JavaScript on. Every link
 * tap and every posted message goes to one Listener. The constructor calls initialize, which wires
 * the client and the "AppBridge" interface. setListener can come later, and a later call replaces
 * the target. Several load, clear and script methods just delegate to loadHtml and runJavaScript.
 */
package app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui2.JsBridge;

/**
 * The web view that shows the app's HTML pages. Links the page opens and messages it posts
 * through "AppBridge.postMessage" go to the listener.
 */
public class ContentWebView extends WebView {
    public interface Listener {
        void onLinkClicked(String url);

        void onMessage(String message);

        void onContentScroll();
    }

    /** Pages are loaded with this base, and links below it reach the listener relative to it. */
    public static final String BASE_URL = "file:///android_asset/";

    private Listener listener;
    /**
     * Made with no listener; setListener gives it the forwarding callback.
     */
    private final JsBridge bridge = new JsBridge(null);

    public ContentWebView(Context context) {
        super(context);
        initialize();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        // The lambda reads the field when each message arrives, so it follows later setListener
        // calls. With a null listener, messages are dropped.
        bridge.setListener(message -> {
            if (this.listener != null) {
                this.listener.onMessage(message);
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initialize() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null) {
                    listener.onLinkClicked(url.startsWith(BASE_URL) ? url.substring(BASE_URL.length()) : url);
                }
                // Returning true keeps the WebView from navigating itself. A link has no effect
                // beyond the listener call, and none at all while no listener is set.
                return true;
            }
        });
        // "AppBridge" is the JavaScript global name the page uses to reach the bridge object.
        addJavascriptInterface(bridge, "AppBridge");
    }

    public void loadHtml(String html) {
        // The asset base lets relative paths in the HTML load files from the app's assets.
        loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);
    }

    public void loadContent(String html) {
        loadHtml(html);
    }

    public void showContent(String html) {
        loadHtml(html);
    }

    public void clearContent() {
        loadHtml("");
    }

    public void clear() {
        clearContent();
    }

    public void reset() {
        clearHistory();
        clearContent();
    }

    public void runJavaScript(String script) {
        evaluateJavascript(script, null);
    }

    public void evaluateScript(String script) {
        runJavaScript(script);
    }

    public int getScrollYPosition() {
        return getScrollY();
    }

    public void disableLongPress() {
        setLongClickable(false);
        setOnLongClickListener(v -> true);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (listener != null) {
            // Runs for every scroll change, whether from a touch or from the page's own script.
            listener.onContentScroll();
        }
    }
}
