/*
 * Common base for the app's screens. It gives them localized strings, messages through the hosting
 * BaseActivity, size and orientation helpers, and theme colours. Objects such as the book session,
 * settings and font sets are reached through the application, which must be a BaseReaderActivity.
 * The text styler and edit factory are created on first use and then cached per fragment. Hooks
 * such as getSectionId, refreshTheme and isContentTypeVisible have neutral defaults for subclasses
 * to override. bottomNavigationListener is the shared link to the activity's bottom bar, and
 * subclasses null-check it before every use.
 */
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
        /**
         * These three calls let a screen query and toggle the bottom bar, and report which content
         * type it shows.
         */
        boolean isBottomBarVisible();

        void setBottomBarVisible(boolean visible);

        void onContentTypeShown(ContentType type);
    }

    /**
     * Null unless a host assigns it. Every use in HtmlContentFragment checks for null first.
     */
    protected BottomNavigationMenuListener bottomNavigationListener;

    /** The page id of the screen; 0 is none. */
    public int getSectionId() {
        // Subclasses return their own id, for example DocumentFragment 8 and GameFragment 11.
        return 0;
    }

    protected int dpToPx(int dp) {
        // Requires an attached context, since requireContext throws otherwise.
        return ColorUtils2.dpToPx(requireContext(), dp);
    }

    protected String getLocalizedString(String key) {
        return LocalizedStrings.INSTANCE.get(key);
    }

    protected String formatLocalizedString(String key, Object... args) {
        return LocalizedStrings.INSTANCE.format(key, args);
    }

    /**
     * translate and translateFormat are plain aliases of the localized-string helpers.
     */
    protected String translate(String key) {
        return getLocalizedString(key);
    }

    protected String translateFormat(String key, Object... args) {
        return formatLocalizedString(key, args);
    }

    protected BaseActivity getBaseActivity() {
        // Returns null while detached. It throws a ClassCastException if the host activity is not
        // a BaseActivity.
        return (BaseActivity) getActivity();
    }

    protected void showMessage(String message) {
        BaseActivity activity = getBaseActivity();
        // A detached fragment drops the message instead of failing.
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
        // Needs an attached fragment, because getAppActivity returns null otherwise.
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
        // Returns 0 before the view exists or is laid out.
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
        // Each special character becomes its escape. For example, a"b then a newline becomes
        // a\"b\n, and </script> becomes \x3C/script> so it cannot end an enclosing script tag.
        // Null text throws.
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\\': builder.append("\\\\"); break;
                case '"': builder.append("\\\""); break;
                case '\'': builder.append("\\'"); break;
                case '\n': builder.append("\\n"); break;
                case '\r': builder.append("\\r"); break;
                case '<': builder.append("\\x3C"); break;
                // U+2028 and U+2029 end lines inside older JavaScript string literals, so they are
                // escaped like \n.
                case '\u2028': builder.append("\\u2028"); break;
                case '\u2029': builder.append("\\u2029"); break;
                default: builder.append(c);
            }
        }
        return builder.toString();
    }

    // ---- Reader screens (app.reader): styles, fonts, input and lists ----
    private app.style.TextStyler textStyler;
    /**
     * The styler and edit factory are both created lazily by their getters and kept for the
     * fragment's lifetime.
     */
    private app.view.EditFactory editFactory;

    protected int dp(int dp) {
        return dpToPx(dp);
    }

    protected app.style.TextStyler getTextStyler() {
        if (textStyler == null) {
            textStyler = new app.style.TextStyler();
        }
        return textStyler;
    }

    /** Gives the typefaces of the theme's styles. */
    protected app.style.TextStyler getFontProvider() {
        return getTextStyler();
    }

    /** Applies the theme style (for the current collection and book) and then the typeface, if any. */
    protected void applyTextStyle(app.model.AudioController session, android.widget.TextView view, String styleName,
                                  android.graphics.Typeface typeface) {
        // The style is resolved against the current collection and book, so the same name can
        // style differently per book.
        app.style.TextStyle style = session.getStyles().resolveStyle(styleName, session.getCurrentCollection(),
                session.getCurrentBook());
        getTextStyler().apply(session, view, style, getActivity());
        // A given typeface replaces the one apply chose, and the style's bold weight is applied
        // again with it.
        if (typeface != null) {
            view.setTypeface(typeface, style.isBold() ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        }
    }

    protected boolean isOnline() {
        return app.platform.ConnectionChecker.isConnected(requireContext());
    }

    protected app.model.AudioVersion findAudioVersion(String id) {
        return getAppActivity().getBookSession().findAudioVersion(id);
    }

    /** The theme's background and the interface language's direction on the screen's root view. */
    protected void applyStyles(android.view.View view) {
        view.setBackgroundColor(getStyleColor("ui.background", "background-color", android.graphics.Color.WHITE));
        // Right-to-left interface languages mirror the layout; every other direction uses
        // left-to-right.
        view.setLayoutDirection(getAnalyticsContext().getSession().getLanguage().getDirection() == language.TextDirection.RTL
                ? android.view.View.LAYOUT_DIRECTION_RTL : android.view.View.LAYOUT_DIRECTION_LTR);
    }

    protected void initView(android.view.View view) {
        applyStyles(view);
    }

    /** True when the reader's "inline-search" flag asks for the app's own search entry. */
    protected boolean usesInlineSearch() {
        // Reads the flag from the book session's settings on each call, so later changes are seen.
        return getAppActivity().getBookSession().getSettings().hasFlag("inline-search");
    }

    protected app.view.EditFactory getEditFactory() {
        if (editFactory == null) {
            editFactory = new app.view.EditFactory();
        }
        return editFactory;
    }

    /** The font set of the current collection's font, or null when it names none. */
    protected app.font.FontSet getFontSet() {
        app.model.AudioController session = getAppActivity().getBookSession();
        app.model.BookCollection collection = session.getCurrentCollection();
        // Returns null when there is no current collection or its font info names no font. A named
        // but unknown font set is whatever getFontSet returns.
        return collection != null && collection.getFontInfo().isSpecified()
                ? session.getSettings().getFontSets().getFontSet(collection.getFontInfo().getFontName()) : null;
    }

    protected void showKeyboard(android.widget.EditText input) {
        input.requestFocus();
        // The input method service is looked up on each call, and a null manager skips showing the
        // keyboard.
        android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager)
                requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(input, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Focuses the entry with the cursor after its text, and shows the keyboard. */
    protected void focusInput(android.widget.EditText input) {
        // The selection index equals the text length, so the cursor sits after the last character.
        input.setSelection(input.getText().length());
        showKeyboard(input);
    }

    /** The theme's background behind the list and its rows. */
    protected void bindListView(android.widget.ListView listView) {
        int background = getStyleColor("ui.background", "background-color", android.graphics.Color.WHITE);
        listView.setBackgroundColor(background);
        // Using the background as the cache colour hint keeps the list's scroll fading in the same
        // colour.
        listView.setCacheColorHint(background);
    }

    protected void initListView(android.widget.ListView listView) {
        bindListView(listView);
    }

    protected int getStyleColor(String selector, String property, int defaultColor) {
        // The theme value for the selector and property is parsed, and defaultColor is used as the
        // fallback.
        return ColorUtils2.parseColor(getAnalyticsContext().getSession().getThemeValue(selector, property), defaultColor);
    }

    // ---- Bible picker: the Bible API's settings, the interface language, downloaded Bibles ----
    protected app.main.BibleCore getCore() {
        // Reached through the application's reader helper, so the fragment must be attached.
        return getAppActivity().getReaderHelper().getBibleCore();
    }
}
