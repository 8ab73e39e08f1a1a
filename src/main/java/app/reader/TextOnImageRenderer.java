/*
 * Renders text to a bitmap. It loads a bundled HTML renderer page into a 1x1 invisible web view
 * and calls its JavaScript, and results come back through a JavaScript bridge. A render request
 * made before the page has loaded is held and run when loading finishes; only the latest early
 * request is kept. The page returns a URI-encoded JSON payload with the request id, the text
 * height and base64 image data, which is decoded into a bitmap for the listener. destroy releases
 * the view and drops the listener, so later bridge calls are ignored.
 */
package app.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import app.view.ContentCallbacks;
import app.view.ContentWebView;

public class TextOnImageRenderer {
    private final Activity activity;
    private final ViewGroup container;
    private final ContentWebView webView;
    private final RendererBridge bridge;
    /**
     * The page-load callback sets this flag. Until then, render stores its script in
     * pendingScript, and a second early call overwrites the first.
     */
    private boolean rendererReady = false;
    private String pendingScript = null;
    /**
     * Only one listener is held. Each render call replaces it, so results for earlier ids reach
     * the newest listener.
     */
    private RenderListener renderListener;

    public TextOnImageRenderer(Activity activity, ViewGroup container, ContentWebView webView) {
        this.activity = activity;
        this.container = container;
        this.webView = webView;
        bridge = new RendererBridge();
        attachWebView();
        initRenderer();
    }

    private void attachWebView() {
        if (webView instanceof View) {
            View view = (View) webView;
            // Only a view without a parent is added, at 1x1 and invisible. A view already placed
            // elsewhere is left as it is.
            if (view.getParent() == null) {
                ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
                view.setLayoutParams(params);
                view.setVisibility(View.INVISIBLE);
                container.addView(view);
            }
        }
    }

    private void initRenderer() {
        webView.initialize();
        // The callbacks and the bridge are set before the HTML loads. The bridge name
        // "RendererBridge" must match the name the render script calls.
        webView.configure(new ContentCallbacks() {
            @Override
            public void onPageLoaded() {
                rendererReady = true;
                if (pendingScript != null) {
                    String script = pendingScript;
                    pendingScript = null;
                    webView.runJavaScript(script);
                }
            }
        }, activity, bridge, "RendererBridge");
        String html = readAssetText("text-on-image-renderer.html");
        webView.loadHtml(html);
    }

    /**
     * Reads the asset line by line and ends every line with a newline. Any IO error returns an
     * empty string instead.
     */
    private String readAssetText(String name) {
        StringBuilder builder = new StringBuilder();
        try {
            try (InputStream stream = activity.getAssets().open(name);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            return "";
        }
        return builder.toString();
    }

    public void destroy() {
        // Errors while clearing or releasing are swallowed so the view is still detached. Clearing
        // the render listener makes late callbacks return early.
        try {
            webView.clear();
            webView.release();
        } catch (Exception ignored) {
            // Best effort cleanup.
        }
        if (webView instanceof View) {
            View view = (View) webView;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        renderListener = null;
        pendingScript = null;
    }

    public void render(final int requestId, String renderText, RenderListener listener) {
        renderListener = listener;
        // JSONObject.quote makes the text a valid JS string literal. The page is given the id, and
        // success reads requestId from the payload it returns.
        String script = "try {" +
                "window.ABTextOnImageRenderer.renderAsync(" + JSONObject.quote(renderText) + ", " + requestId + ")" +
                ".then(function(__abToiResult) {" +
                "RendererBridge.onRenderResult(__abToiResult);" +
                "})" +
                ".catch(function() {" +
                "RendererBridge.onRenderError('" + requestId + "');" +
                "});" +
                "} catch (e) {" +
                "RendererBridge.onRenderError('" + requestId + "');" +
                "}";
        if (rendererReady) {
            webView.runJavaScript(script);
        } else {
            pendingScript = script;
        }
    }

    private class RendererBridge {
        @JavascriptInterface
        public void onRenderResult(String encodedPayload) {
            // Listener is read once because bridge calls arrive off the UI thread, and destroy may
            // null it meanwhile.
            RenderListener listener = renderListener;
            if (listener == null) {
                return;
            }
            try {
                // The payload is URI-decoded before JSON parsing. Missing fields default to id -1,
                // height 0 and empty image data.
                String json = Uri.decode(encodedPayload);
                JSONObject obj = new JSONObject(json);
                int requestId = obj.optInt("requestId", -1);
                int textHeight = obj.optInt("textHeight", 0);
                String imageData = obj.optString("imageData", "");
                // Anything up to and including the first comma, such as a data URL prefix, is cut
                // off. Data without a comma is decoded whole.
                int commaIndex = imageData.indexOf(',');
                if (commaIndex >= 0) {
                    imageData = imageData.substring(commaIndex + 1);
                }
                byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);
                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // A null bitmap, for example from empty or non-image bytes, is reported as a
                // failure with the parsed id.
                if (bmp != null) {
                    listener.onRenderSucceeded(requestId, bmp, textHeight);
                } else {
                    listener.onRenderFailed(requestId);
                }
            } catch (JSONException | IllegalArgumentException e) {
                // Bad JSON or invalid base64 fails with -1, since the id may not have been read.
                listener.onRenderFailed(-1);
            }
        }

        @JavascriptInterface
        public void onRenderError(String requestIdString) {
            RenderListener listener = renderListener;
            if (listener == null) {
                return;
            }
            // An id that cannot be parsed is reported as -1.
            int id = -1;
            try {
                id = Integer.parseInt(requestIdString);
            } catch (NumberFormatException ignored) {
                // Keep default id.
            }
            listener.onRenderFailed(id);
        }
    }

    /**
     * Both methods are called from the bridge, on the thread that delivers the JavaScript call; a
     * failed request's id is -1 when it could not be read.
     */
    public interface RenderListener {
        void onRenderSucceeded(int requestId, Bitmap image, int textHeight);

        void onRenderFailed(int requestId);
    }
}
