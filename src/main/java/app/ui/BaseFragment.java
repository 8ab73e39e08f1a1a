package app.ui;

import android.content.res.AssetManager;
import android.content.res.Configuration;

import androidx.fragment.app.Fragment;

import app.content.ContentType;
import app.graphics.ColorUtils2;
import app.main.BaseReaderActivity;
import app.model.AnalyticsContext;
import app.ui2.BaseActivity;
import app.util.LocalizedStrings;

/**
 * Base of the app's screens: section id, localized strings, messages and sizes.
 */
public class BaseFragment extends Fragment {
    /**
     * The activity's bottom navigation, as the screens drive it.
     */
    public interface BottomNavigationMenuListener {
        boolean isBottomBarVisible();

        void setBottomBarVisible(boolean visible);

        void onContentTypeShown(ContentType type);
    }

    protected BottomNavigationMenuListener bottomNavigationListener;

    /** The page id of the screen; 0 is none. */
    public int getSectionId() {
        return 0;
    }

    protected int dpToPx(int dp) {
        return ColorUtils2.dpToPx(requireContext(), dp);
    }

    protected String getLocalizedString(String key) {
        return LocalizedStrings.INSTANCE.get(key);
    }

    protected String formatLocalizedString(String key, Object... args) {
        return LocalizedStrings.INSTANCE.format(key, args);
    }

    protected String translate(String key) {
        return getLocalizedString(key);
    }

    protected String translateFormat(String key, Object... args) {
        return formatLocalizedString(key, args);
    }

    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected void showMessage(String message) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showInfoMessage(message);
        }
    }

    protected void showMessage(String title, String message) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showAlert(title, message);
        }
    }

    /** The application, or null while detached. */
    protected BaseReaderActivity getAppActivity() {
        return getActivity() != null ? (BaseReaderActivity) getActivity().getApplication() : null;
    }

    protected AnalyticsContext getAnalyticsContext() {
        return getAppActivity().getBookSession();
    }

    protected AssetManager getAssetManager() {
        return requireContext().getAssets();
    }

    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isPortrait() {
        return !isLandscape();
    }

    protected int getContentWidth() {
        return getView() != null ? getView().getWidth() : 0;
    }

    protected boolean isContentTypeVisible(ContentType contentType) {
        return true;
    }

    protected boolean isLocaleFontEnabled() {
        return false;
    }

    public void refreshTheme() {
    }

    /** The text escaped for a JavaScript string literal in double quotes. */
    public static String escapeJs(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\\': builder.append("\\\\"); break;
                case '"': builder.append("\\\""); break;
                case '\'': builder.append("\\'"); break;
                case '\n': builder.append("\\n"); break;
                case '\r': builder.append("\\r"); break;
                case '<': builder.append("\\x3C"); break;
                case '\u2028': builder.append("\\u2028"); break;
                case '\u2029': builder.append("\\u2029"); break;
                default: builder.append(c);
            }
        }
        return builder.toString();
    }
}
