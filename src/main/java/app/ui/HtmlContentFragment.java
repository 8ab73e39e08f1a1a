/*
 * Screen whose whole view is a ContentWebView. Its listener sends link taps to onItemTapped,
 * posted messages to onWebMessage and scrolling to onContentScroll; subclasses override these
 * together with onRefresh. onViewCreated builds appInfo first and then calls initContent, so
 * onRefresh can already read the app's name and version. Scripts posted with postToContent run on
 * the main thread after the current work. Theme colours come from the "ui.background" style.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.content.ContentType;
import app.main.AppContext;
import app.main.BaseReaderActivity;
import app.model.AnalyticsContext;
import app.ui2.DialogStyles;
import app.util.StringUtils;
import app.view.ContentWebView;

/**
 * A screen that shows an HTML page. Links the page opens go to onItemTapped, and messages it posts
 * go to onWebMessage.
 */
public class HtmlContentFragment extends BaseFragment {
    /**
     * Null until onViewCreated runs.
     */
    protected AppInfo appInfo;
    private ContentWebView contentView;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = new ContentWebView(requireContext());
        contentView.setListener(new ContentWebView.Listener() {
            @Override
            public void onLinkClicked(String url) {
                onItemTapped(url);
            }

            @Override
            public void onMessage(String message) {
                onWebMessage(message);
            }

            @Override
            public void onContentScroll() {
                HtmlContentFragment.this.onContentScroll();
            }
        });
        // The bottom system-bar inset is added to the subclass's padding. For example, padding
        // bottom 16 with a 48 px bar gives 64. Without padding, only the bar height is applied.
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
            Rect padding = getContentPadding();
            int bottom = getBottomInset(v, insets);
            if (padding != null) {
                v.setPadding(padding.left, padding.top, padding.right, padding.bottom + bottom);
            } else {
                v.setPadding(0, 0, 0, bottom);
            }
            // The insets are returned unchanged, so other views still receive them.
            return insets;
        });
        contentView.setBackgroundColor(getBackgroundColor());
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsContext context = getAppContext();
        // This must come before initContent, because onRefresh may read appInfo.
        appInfo = new AppInfo(context.getAppName(), context.getAppVersion());
        initContent();
    }

    protected void initContent() {
        onRefresh();
    }

    protected void onRefresh() {
    }

    protected void onItemTapped(String href) {
    }

    protected void onWebMessage(String message) {
    }

    protected void onContentScroll() {
    }

    public void resetContent() {
        // resetContent simply runs onRefresh again with the current view.
        onRefresh();
    }

    public void updateStyles() {
        // Calls made before onCreateView are ignored.
        if (contentView != null) {
            contentView.setBackgroundColor(getBackgroundColor());
        }
    }

    protected void refreshView() {
        updateStyles();
    }

    protected int getBottomInset(View view, WindowInsetsCompat insets) {
        return insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
    }

    protected Rect getContentPadding() {
        return null;
    }

    public ContentWebView getContentView() {
        return contentView;
    }

    /**
     * getViewer returns the same view as getContentView. getAppInstance, getReaderActivity,
     * getServices and getApp likewise all return getAppActivity().
     */
    public ContentWebView getViewer() {
        return contentView;
    }

    /** The application. */
    protected BaseReaderActivity getAppInstance() {
        return getAppActivity();
    }

    protected BaseReaderActivity getReaderActivity() {
        return getAppActivity();
    }

    protected BaseReaderActivity getServices() {
        return getAppActivity();
    }

    protected BaseReaderActivity getApp() {
        return getAppActivity();
    }

    protected AppContext getSettingsStore() {
        return getAppActivity().getReaderHelper();
    }

    protected AnalyticsContext getAppContext() {
        return getAnalyticsContext();
    }

    protected String decodeValue(String value) {
        return StringUtils.decodeUrl(value);
    }

    protected String decodeText(String value) {
        return StringUtils.decodeUrl(value);
    }

    protected SharedPreferences getSharedPreferences() {
        return getAppActivity().getPreferences();
    }

    protected void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    protected void dialNumber(String number) {
        // The "tel:" scheme is added only when absent, compared without case. For example, "12345"
        // becomes "tel:12345" and "TEL:12345" stays as is.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(number.toLowerCase().startsWith("tel:") ? number : "tel:" + number)));
    }

    protected int getStyleColorValue(String selector, String property) {
        return getStyleColor(selector, property, Color.BLACK);
    }

    protected Typeface getStyleTypeface(AnalyticsContext context, String style) {
        return DialogStyles.INSTANCE.loadTypeface(context, style, requireContext());
    }

    protected int getWindowWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    protected int getWindowHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    protected int getBackgroundColor() {
        return getStyleColor("ui.background", "background-color", Color.WHITE);
    }

    protected void setContentType(ContentType type) {
        if (bottomNavigationListener != null) {
            bottomNavigationListener.onContentTypeShown(type);
        }
    }

    protected void setContentType(ContentType type, Object extra) {
        // extra is ignored; only the type reaches the listener.
        setContentType(type);
    }

    protected Handler getMainHandler() {
        return mainHandler;
    }

    protected void postToContent(String script) {
        // The view is checked when the task runs, not when it is posted, so a script posted before
        // onCreateView is dropped.
        mainHandler.post(() -> {
            if (contentView != null) {
                contentView.runJavaScript(script);
            }
        });
    }

    protected boolean isFullScreen() {
        // False while detached. Otherwise true only if the window has FLAG_FULLSCREEN set.
        return getActivity() != null
                && (getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    protected boolean isBottomBarVisible() {
        return bottomNavigationListener != null && bottomNavigationListener.isBottomBarVisible();
    }

    protected boolean isAutoHideEnabled() {
        // Auto-hide counts as enabled whenever a navigation listener exists.
        return bottomNavigationListener != null;
    }

    protected void showBottomBar() {
        if (bottomNavigationListener != null) {
            bottomNavigationListener.setBottomBarVisible(true);
        }
    }

    protected void hideBottomBar() {
        if (bottomNavigationListener != null) {
            bottomNavigationListener.setBottomBarVisible(false);
        }
    }
}
