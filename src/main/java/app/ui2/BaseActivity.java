/*
 * Supplies the behaviour shared by the app's activities: drawer and system bar styling, fragment
 * navigation on a counted back stack, message and settings dialogs, menu links, and the access
 * checks run at start. checkPermissionAndRun reads the session's security mode. Depending on it,
 * it asks for a device permission, matches device ids against configured or computed access codes,
 * shows a registration screen, or covers the content with a calculator or game start screen. A
 * start screen is added over the hidden current fragment and is passed with a typed keyword or
 * calculator expression. resetFragments then removes it and restores the earlier page, and onStop
 * or onUserLeaveHint mark it to come back on the next onResume. The current page number, the
 * security flags and the hidden fragment's tag are shared by these paths, and the flags outlive
 * recreation through the saved instance state.
 */
package app.ui2;

import app.ui.AddUserFragment;
import app.ui.AccessCodeDialog;
import app.ui.BaseFragment;
import app.ui.CalculatorFragment;
import app.ui.DialogHelper;
import app.ui.DialogListener;
import app.ui.DialogMessage;
import app.ui.DocumentFragment;
import app.ui.ExportUsersFragment;
import app.ui.FontChooserFragment;
import app.ui.GameFragment;
import app.ui.GameOverlayFragment;
import app.ui.GamePadFragment;
import app.ui.ListSettingFragment;
import app.ui.MessageDialogFragment;
import app.ui.PinFragment;
import app.ui.SettingsFragment;
import app.ui.ShareFragment;
import app.ui.StatusFragment;
import app.ui.TimeSettingFragment;

import account.AccountNavigator;
import account.ChangePasswordFragment;
import account.ChangeProfileFragment;
import account.DeleteAccountFragment;
import account.LoginFragment;
import account.PasswordFragment;
import account.SignInFragment;
import account.SignUpFragment;

import app.fonts.AlertHandler;
import app.fonts.AlertMessage;
import app.fonts.FontInfo;
import app.fonts.FontPicker;

import app.graphics.ColorUtils2;
import helpers.Hasher;

import model.AccessCodeEntry;
import model.BorderImageInfo;
import model.DeviceMode;
import app.types.DialogButton;
import model.DirectionMode;
import model.Message;
import model.RegistrationSkipAction;
import model.SecurityConfig;
import model.SettingsStore;
import model.TrialConfig;

import app.model.AnalyticsContext;
import session.Session;

import app.common.DialogPayload;
import common.FontSpan;
import common.PermissionCallback;
import app.view.ProgressDialog;
import app.common.SettingsHost;
import common.TabListener;

import app.util.DateUtils;
import app.util.LocalizedStrings;
import util.ReadingHistory;
import app.util.StringUtils;

import language.LanguageInfo;

import feed.FeedFragment;

import feeddata.FeedItem;
import feeddata.FeedSource;

import documents.DocumentEntry;

import menu.MenuEntry;

import app.settings.SettingItem;

import startup.StartupHelper;

import repository.Repository;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base class for the app's activities: drawer and system bar handling, fragment navigation,
 * message dialogs, menu entries and the access checks that run when the app starts.
 */
public abstract class BaseActivity extends AppCompatActivity implements SettingsHost,
        FontPicker.Listener, TabListener, PinFragment.Listener, CalculatorFragment.ResultListener,
        GamePadFragment.KeyPressListener, AccountNavigator.Listener
{
    /**
     * Set when the typed keyword matches on a start screen. While it is true, onKeyPressed ignores
     * further keys; openGame clears it each time a game is shown.
     */
    private boolean codeUnlocked = false;
    /**
     * True once the start screen has been passed, by keyword, by calculator expression, or by
     * resetFragments in a start-screen mode. maybeLockScreen reads it to decide on relocking and
     * then clears it; the value is saved with the instance state.
     */
    private boolean startScreenUnlocked = false;
    /**
     * Set by maybeLockScreen when the user leaves. onResume shows the start screen again and
     * clears the flag only if that succeeds. While it is set, resetFragments does not mark the
     * start screen as unlocked.
     */
    private boolean relockStartScreen = false;
    /**
     * The content fragment hidden under a start screen by hideCurrentFragment. restoreFragment
     * shows it again. Only hiddenFragmentTag is saved across recreation, so after a restart this
     * reference is null and the tag is used to look the fragment up.
     */
    private Fragment hiddenFragment;
    private String hiddenFragmentTag;

    /**
     * Stays null until a subclass calls setSession. Until then getSiteConfig returns null and most
     * session-driven methods return early.
     */
    private AnalyticsContext activeSession = null;
    /**
     * Holds at most as many uppercased characters as the keyword has, so it always ends with the
     * most recent keys.
     */
    private final StringBuilder typedBuffer = new StringBuilder();
    /**
     * The page to return to when a start screen is dismissed. 0 means none is recorded;
     * resetFragments reads it and clears it.
     */
    private int pageBeforeSecurity = 0;
    /**
     * Counts back-stack entries added by replaceFragment. It only grows, so each entry gets a
     * distinct name.
     */
    private int transactionCounter = 0;
    private int currentPage = 0;
    /**
     * Lets ensureContentView inflate the layout only once, however many start screens are shown.
     */
    private boolean contentViewSet = false;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    /**
     * Tracks the requested action bar state separately from ActionBar.isShowing, which can lag
     * while the bar animates.
     */
    private boolean actionBarShown = true;
    /**
     * Kept so that a grant for request 200 can run checkPermissionAndRun again with the same
     * callback.
     */
    private PermissionCallback pendingPermissionCallback;
    private ProgressDialog progressDialog;

    /**
     * Returns null here. Subclasses that call setupDrawer or ensureContentView must return their
     * root view, because both use the result without a null check.
     */
    public View createContentView() {
        return null;
    }

    /**
     * With this default null, showKeyboardResizeSettings shows nothing; subclasses return the
     * dialog for the given setting index.
     */
    public StatusFragment createKeyboardDialog(int index, SettingsHost host) {
        return null;
    }

    protected void setCurrentPage(int page) {
        currentPage = page;
    }

    /**
     * Counts the calculator along with the two games, so all three start-screen modes are relocked
     * and unlocked the same way.
     */
    private static boolean isGameMode(DeviceMode mode) {
        return mode == DeviceMode.CALCULATOR
                || mode == DeviceMode.FALLING_BLOCKS
                || mode == DeviceMode.SNAKE;
    }

    // Pages of the security start screens (calculator, falling blocks, snake)
    private static boolean isSpecialPage(int page) {
        // The same numbers are set by showCalculator (5) and by openGame (11 for falling blocks,
        // 12 for snake).
        return page == 5
                || page == 11
                || page == 12;
    }

    /**
     * Records the page that a start screen is about to cover. Example: on page 8, opening the
     * calculator stores 8. A second start screen while page 5 is current stores nothing. Page 0
     * with 8 already stored keeps the 8, so a back-stack reset cannot erase the page to return to.
     */
    private void rememberPage() {
        int state = getCurrentPage();

        if (!isSpecialPage(state) && !(state == 0 && pageBeforeSecurity != 0)) {
            pageBeforeSecurity = state;
        }
    }

    /**
     * Identifies start screens by their transaction tags, so hideCurrentFragment never records a
     * start screen as the fragment to restore.
     */
    private static boolean isStartScreenFragment(Fragment fragment) {
        String tag = fragment.getTag();
        return "Fragment-Calculator".equals(tag)
                || "Fragment-Falling-Blocks".equals(tag)
                || "Fragment-Snake".equals(tag);
    }

    /**
     * Must run before applyDrawerTheme, which uses drawerToggle without a null check. The arrow is
     * tinted and the home indicator set before the toggle becomes a drawer listener. The inset
     * listener on the navigation view is installed last.
     */
    protected void setupDrawer(int drawerLayoutId, int navigationViewId) {
        drawerLayout = this.createContentView().findViewById(drawerLayoutId);
        navigationView = this.createContentView().findViewById(navigationViewId);

        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                DrawerStrings.DRAWER_OPEN,
                DrawerStrings.DRAWER_CLOSE
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerToggle.getDrawerArrowDrawable().setColor(getActionBarTint());
        updateHomeIndicator();

        drawerLayout.addDrawerListener(drawerToggle);
        // A transparent status bar background lets the drawer draw behind the system bar, matching
        // the edge-to-edge setup in setupTransparentBars.
        drawerLayout.setStatusBarBackgroundColor(Color.TRANSPARENT);

        setupDrawerInsets(drawerLayout, navigationView);
    }

    /**
     * Swaps the drawer icon for a back arrow tinted with the action bar color, for screens reached
     * from the drawer. It does nothing before setupDrawer.
     */
    protected void setupHomeIndicator() {
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            Drawable back = ColorUtils2.getDrawable(this, DrawableIds.ICON_BACK, getActionBarTint());
            drawerToggle.setHomeAsUpIndicator(back);
        }
    }

    /**
     * Turns off the toggle's own indicator, then installs the direction-aware drawer icon as the
     * home-as-up image.
     */
    protected void disableDrawerIndicator() {
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            updateHomeIndicator();
        }
    }

    protected ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    /**
     * Locked closed, the drawer cannot be swiped open; start screens use this so the menu cannot
     * be reached past them.
     */
    protected void lockDrawer() {
        if ( drawerLayout != null ) {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    protected void unlockDrawer() {
        if ( drawerLayout != null ) {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    protected NavigationView getNavigationView() {
        return navigationView;
    }

    /**
     * Returns false when setupDrawer never ran, so isDrawerClosed is then true.
     */
    protected boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    protected boolean isDrawerClosed() {
        return !isDrawerOpen();
    }

    protected void openDrawer() {
        if ( drawerLayout != null ) {
            this.drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    protected void closeDrawer() {
        if ( drawerLayout != null ) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Uses the mirrored drawer icon in right-to-left layouts. isRtl calls getLayoutDirection,
     * which also writes the direction into the session store.
     */
    protected void updateHomeIndicator() {
        if (drawerToggle != null) {
            int resId = isRtl() ? DrawableIds.ICON_DRAWER_RTL : DrawableIds.ICON_DRAWER;
            Drawable drawable = getTintedDrawable(resId, getActionBarTint());
            drawerToggle.setHomeAsUpIndicator(drawable);
        }
    }

    /**
     * Unlike isSpecialPage, this also excludes the registration page 24, which showRegisterScreen
     * sets.
     */
    public boolean isNormalPage() {
        return getCurrentPage() != 5
            && getCurrentPage() != 11
            && getCurrentPage() != 12
            && getCurrentPage() != 24;
    }

    /**
     * mutate() keeps the tint from reaching other views that share the same drawable state. The
     * method returns quietly when the toolbar id is not in the layout.
     */
    protected void tintOverflowIcon(int toolbarId) {
        Toolbar toolbar = this.findViewById(toolbarId);
        if (toolbar == null) {
            return;
        }

        Drawable wrapped = toolbar.getOverflowIcon();
        if (wrapped != null) {
            wrapped = DrawableCompat.wrap(wrapped.mutate());
            DrawableCompat.setTint(wrapped, getActionBarTint());
            toolbar.setOverflowIcon(wrapped);
        }
    }

    /**
     * Only the first header view of the navigation view is searched for the image view.
     */
    protected void setHeaderImage(int imageViewId, int imageResId) {
        NavigationView navigationView = getNavigationView();
        if (navigationView != null && navigationView.getHeaderCount() > 0) {
            View headerView = navigationView.getHeaderView(0);
            ImageView imageView = headerView.findViewById(imageViewId);

            if (imageView != null) {
                imageView.setImageResource(imageResId);
            }
        }
    }

    /**
     * Does nothing without a session. It needs setupDrawer to have run, since both the navigation
     * view and drawerToggle are used directly.
     */
    protected void applyDrawerTheme() {
        Session session = this.getSiteConfig();
        if (session == null) {
            return;
        }

        NavigationView navView = this.getNavigationView();

        // Set the drawer background color
        String bgColorString = session.getThemeValue("ui.drawer", "background-color");
        // Missing or unparsable theme values fall back to a white background and, below, to black
        // text and icons.
        int bgColor = ColorUtils2.parseColor(bgColorString, Color.WHITE);
        navView.setBackgroundColor(bgColor);

        // Define states
        int[][] states = new int[][] {
                new int[] {-android.R.attr.state_checked}, // Unchecked
                new int[] { android.R.attr.state_checked } , // Checked
                new int[] {}
        };

        // Set the menu item text colors
        int textColor = ColorUtils2.parseColor(session.getThemeValue("ui.drawer.item.text", "color"), Color.BLACK);

        // Create a color state list for the text color

        ColorStateList textColorList = new ColorStateList(
                states,
                new int[] {
                textColor,
                textColor,
                textColor}
        );

        // Set the menu item icon colors

        int iconColor = ColorUtils2.parseColor(session.getThemeValue("ui.drawer.item.icon", "color"), Color.BLACK);

        // Create a color state list for the icon colors
        ColorStateList iconColorList = new ColorStateList(
                states,
                new int[] {
                iconColor,
                iconColor,
                iconColor}
        );

        navView.setItemTextColor(textColorList);
        navView.setItemIconTintList(iconColorList);

        // The font is applied after the colors, because it rebuilds the item titles as spannables.
        applyMenuFont();

        // The arrow is re-tinted because the action bar color comes from the same session theme
        // that may have just changed.
        drawerToggle.getDrawerArrowDrawable().setColor(getActionBarTint());
    }

    protected void applyMenuFont() {
        Session session = this.getSiteConfig();
        if (session == null) {
            return;
        }

        Typeface menuTypeface = getTypeface("ui.drawer.item.text");

        LanguageInfo lang = session.getLanguage();
        float menuFontSize = 0f;
        // The scale is a percentage of a 14-unit base. Example: scale 125 gives 125 * 14 / 100.0 =
        // 17.5. A scale of 100, or no language, leaves 0, which setMenuItemFont reads as no size
        // change.
        if (lang != null && lang.getScale() != 100) {
            menuFontSize = (float) (lang.getScale() * 14 / 100.0);
        }

        Menu menu = this.getNavigationView().getMenu();
        // Items of a submenu are styled before their parent item. Empty submenus are skipped.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    setMenuItemFont(subMenu.getItem(j), menuTypeface, menuFontSize);
                }
            }
            setMenuItemFont(item, menuTypeface, menuFontSize);
        }
    }

    protected void setMenuIcon(MenuItem menuItem, int resId, int color) {
        if (menuItem != null) {
            Drawable drawable = getTintedDrawable(resId, color);
            if (drawable != null) {
                menuItem.setIcon(drawable);
            }
        }
    }

    private void setMenuItemFont(MenuItem item, Typeface typeface, float fontSize) {
        // A span is built only when a typeface or a positive size is set. Example: typeface null
        // and size 17.5 still gets a span that only resizes the text.
        if (typeface != null || fontSize > 0) {
            SpannableString sb = new SpannableString(item.getTitle());
            FontSpan fontSpan = new FontSpan(typeface, this, fontSize);
            sb.setSpan(fontSpan, 0, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            item.setTitle(sb);
        } else {
            // Without a typeface or size, the title is set again unchanged.
            item.setTitle(item.getTitle());
        }
    }

    /**
     * The decor view takes the computed direction so the whole window mirrors. The home icon is
     * then swapped to match.
     */
    protected void applyLayoutDirection() {
        getWindow()
                .getDecorView()
                .setLayoutDirection(getLayoutDirection());

        updateHomeIndicator();
    }

    /**
     * Falls back to left-to-right when there is no session or no direction mode. FROM_TEXT defers
     * to getDefaultDirection, which subclasses may override.
     */
    protected int getLayoutDirection() {
        int dir = View.LAYOUT_DIRECTION_LTR;

        Session session = this.getSiteConfig();
        if (session != null) {
            DirectionMode directionMode = session.getDirectionMode();

            if (directionMode != null) {
                switch (directionMode) {
                    case RIGHT_TO_LEFT:
                        dir = View.LAYOUT_DIRECTION_RTL;
                        break;
                    case FROM_INTERFACE_LANGUAGE: {
                        LanguageInfo lang = session.getLanguage();
                        // An interface language that is left-to-right leaves the default in place.
                        if (lang != null && lang.getDirection().isRtl()) {
                            dir = View.LAYOUT_DIRECTION_RTL;
                        }
                        break;
                    }
                    case FROM_TEXT:
                        dir = getDefaultDirection();
                        break;
                    default:
                        break;
                }
            }

            // Written on every call, including each isRtl check, so the store always holds the
            // last computed direction. Without a session nothing is stored.
            session
                    .getStore()
                    .putInt("layout-direction", dir);
        }

        return dir;
    }

    /**
     * Looks the value up as a localized string name. With a typeface the title becomes a styled
     * span and the condensed title stays plain; a missing string then gives an empty title.
     * Without a typeface the string is set as is, even when null.
     */
    protected void setMenuTitle(MenuItem menuItem, String value, Typeface typeface) {
        if (menuItem != null) {
            String title = getLocalizedString(value);
            if (typeface != null) {
                if (title != null) {
                    SpannableString sb = new SpannableString(title);
                    FontSpan fontSpan = new FontSpan(typeface);
                    sb.setSpan(fontSpan, 0, sb.length(), 0);
                    menuItem.setTitle(sb);
                    menuItem.setTitleCondensed(title);
                } else {
                    menuItem.setTitle("");
                }
            } else {
                menuItem.setTitle(title);
            }
        }
    }

    protected Drawable getTintedDrawable(int resId, int color) {
        return ColorUtils2.getDrawable(this, resId, color);
    }

    protected void onScreenReady() {
        // This method can be overridden in derived classes
    }

    /**
     * Return true from an override to consume the back press. The default lets the dispatcher fall
     * through to the next handler.
     */
    protected boolean isBackHandled() {
        // By default, back navigation is not handled.
        // This can be overridden in derived classes to implement custom back behavior.
        return false;
    }

    /**
     * Registers a back callback bound to this activity's lifecycle, and a back-stack listener that
     * resets the page after every pop or push.
     */
    private void setupBackHandler() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!isBackHandled()) {
                    // The callback disables itself before dispatching again. Otherwise the
                    // dispatcher would call it back in a loop. The finally block re-enables it
                    // even if the fallback throws.
                    setEnabled(false);
                    try {
                        getOnBackPressedDispatcher().onBackPressed();
                    } finally {
                        setEnabled(true);
                    }
                }
            }


        };

        getOnBackPressedDispatcher().addCallback(this, callback);

        final BaseActivity activity = this;
        // The page is set to 0 before onFragmentsChanged runs, so subclasses work out the real
        // page from the fragment now shown, for example with syncFragmentPage.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            activity.setCurrentPage(0);
            activity.onFragmentsChanged();
        });
    }

    protected void onFragmentsChanged() {
        // Optional empty implementation; override in derived classes if needed.
    }

    protected void onFragmentShown() {
        // This method can be overridden in derived classes
    }

    // True while the window's fullscreen flag is not set
    public boolean isFullscreen() {
        Window window = getWindow();
        int flags = window.getAttributes().flags;

        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    /**
     * 2 shows the user list and 1 the add-user screen. Any other value is ignored.
     */
    @Override
    public void onUsersAction(int type) {
        switch (type) {
            case 2:
                showUsersList();
                break;
            case 1:
                showAddUserFragment();
                break;
        }
    }

    @Override
    public void onSignInRequested() {
        this.showSignIn();
    }

    @Override
    public void onSignUpRequested() {
        this.showSignUp();
    }

    @Override
    public void onChangePasswordRequested() {
        this.showChangePassword();
    }

    @Override
    public void onDeleteAccount() {
        replaceFragment(DeleteAccountFragment.newInstance(), "Fragment-Account-Delete");
        onFragmentsChanged();
    }

    @Override
    public void onBackRequested() {
        navigateBack();
    }

    /**
     * Goes through the dispatcher, so the callback from setupBackHandler gets the first chance to
     * handle it.
     */
    public void navigateBack() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    protected boolean isActionBarShowing() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar != null && actionBar.isShowing();
    }

    /**
     * Returns the last requested state from setActionBarShown, not what the ActionBar reports.
     */
    public boolean isActionBarVisible() {
        return actionBarShown;
    }

    protected void setActionBarShown(boolean visible) {
        actionBarShown = visible;
    }

    /**
     * Hides the status bar and lets the window extend under the system bars, clearing the
     * force-not-fullscreen flag that setImmersive sets.
     */
    public void enterFullscreen() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * The mirror of enterFullscreen: forces the status bar visible and keeps the window inside the
     * system bars.
     */
    public void setImmersive() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void showMessageDialog(DialogMessage message) {
        this.showMessage(message);
    }

    /**
     * Shows nothing while the application is not resumed or the activity is finishing or
     * destroyed. The message is then simply dropped, not queued.
     */
    public void showMessage(DialogMessage dialogMessage) {
        ActivityState app = getApp();

        if ( !app.isResumed() || this.isFinishing() || this.isActivityDestroyed() ) {
            return;
        }

        if (dialogMessage.isLogged()) {
            // Logged on one line. Example: title "Error" and text "a\nb" give "Error: a b".
            String log = dialogMessage.getText().replace('\n', ' ');
            if (dialogMessage.hasTitle()) {
                log = dialogMessage.getTitle() + ": " + log;
            }
            Log.i("AB-Message", log);
        }

        MessageDialogFragment fragment = this.findMessageDialog();

        // Checked before the transaction starts, because show() commits it. A commit after the
        // state is saved would throw.
        if ( getSupportFragmentManager().isDestroyed()
                || getSupportFragmentManager().isStateSaved() ) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Any dialog already under the "Fragment-Message" tag is removed in the same transaction
        // that shows the new one, so only one message dialog exists at a time.
        if (fragment != null) {
            transaction.remove(fragment);
        }

        fragment = MessageDialogFragment.newInstance(dialogMessage);
        fragment.show(transaction, "Fragment-Message");
    }

    protected MessageDialogFragment findMessageDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Fragment-Message");

        if (fragment != null) {
            return (MessageDialogFragment) fragment;
        }

        return null;
    }

    /**
     * Pending transactions run first, so a dialog just passed to show() is already findable by its
     * tag. It is dismissed with state loss allowed, so this works even after onSaveInstanceState.
     */
    public void dismissMessageDialog() {
        if (!isActivityDestroyed()) {
            getSupportFragmentManager().executePendingTransactions();
            DialogFragment fragment = findMessageDialog();
            if (fragment != null) {
                fragment.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * The update is posted to the UI thread, so callers may report progress from a background
     * thread. It does nothing when no message dialog is present.
     */
    public void updateMessageDialog(int value) {
        MessageDialogFragment fragment = findMessageDialog();
        if (fragment != null) {
            runOnUiThread(() -> fragment.update(value));
        }
    }

    public void showInfoMessage(String message) {
        showDialog("", message, null, false);
    }

    public void showAlert(String title, String message) {
        showDialog(title, message, null, true);
    }

    /**
     * Always offers only the OK button. The callback's onAccept runs on any button click; with a
     * null callback the click only closes the dialog.
     */
    public void showDialog(String title, String message, DialogPayload callback, boolean showCancelButton) {
        DialogMessage dialogMessage = new DialogMessage(title, message);

        EnumSet<DialogButton> buttons = EnumSet.of(DialogButton.OK);

        dialogMessage.setButtons(buttons);
        dialogMessage.setListener(new DialogListener() {
            @Override
            public void onButtonClicked(MessageDialogFragment messageDialogFragment, DialogButton clickType) {
                if (callback != null) {
                    callback.onAccept();
                }
            }

            @Override
            public void onItemSelected(MessageDialogFragment dialog, int action, boolean confirmed) {
                // List selections in the dialog go to DialogHelper's default handling.
                DialogHelper.onItemSelectedDefault(this, dialog, action, confirmed);
            }
        });

        showMessage(dialogMessage);
    }

    public void showMessageNoClose(String title, String message) {
        showDialog(title, message, null, false);
    }

    //-------------------------------------- DEVICE LIST METHODS ------------------------------------

    private DeviceList getDeviceList() {
        return getApp().getDeviceList();
    }

    /**
     * Only the first result decides between grant and denial. While the application is not
     * resumed, the request code is handed to it and onResume replays it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if ( grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
            if (getApp().isResumed()) {
                dispatchPermissionGranted(requestCode);
            } else {
                getApp().deferGrant(requestCode);
            }
        } else {
            if (getApp().isResumed()) {
                onPermissionDenied(requestCode);
            } else {
                getApp().deferDenial(requestCode);
            }
        }
    }

    /**
     * Code 200 runs the access check again with the saved callback. Code 203 tells the share
     * screen, if present. Other codes are ignored.
     */
    protected void dispatchPermissionGranted(int requestCode) {
        if (requestCode == 200) {
            checkPermissionAndRun(pendingPermissionCallback);
        } else if (requestCode == 203) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("Fragment-Share");
            if (fragment != null) {
                ((ShareFragment) fragment).onPermissionGranted();
            }
        }
    }

    protected void onPermissionDenied(int requestCode) {
        // Optional empty implementation; override in derived classes if needed.
    }

    /**
     * Asks for the device permission when the security settings need it, otherwise checks access
     * according to the security mode and reports the result to the callback.
     */
    protected void checkPermissionAndRun(PermissionCallback mc) {
        Session session = getSiteConfig();

        // The callback is saved before anything else, so a later grant for request 200 can call
        // this method again with it.
        pendingPermissionCallback = mc;

        if ( session != null ) {
            SecurityConfig sc = session.getSecurity();
            DeviceMode mode = sc.getMode();
            DeviceList list = this.getDeviceList();
            PermissionHelper sh = this.createHelper();
            boolean success = false;

            // When the security setup needs a device permission that is not yet granted, an
            // explanation dialog is shown; its OK asks for the permission. The method returns
            // without calling the callback; the grant triggers the check again through
            // dispatchPermissionGranted.
            if (sc.requiresPermission() && list.needsPermission() && !list.isGranted(sh)) {
                DialogPayload dialogPayload = new DialogPayload() {
                    @Override
                    public void onAccept() {
                        deviceListOf(BaseActivity.this).requestPermission(BaseActivity.newScreenHelper(BaseActivity.this));
                    }
                };

                String message = sc.getMessages().getText("Access_Explain_Permission");
                this.showDialog(getSessionHolder().getAppTitle()
                        , message
                        , dialogPayload
                        , false);
                return;
            }

            switch ( mode ) {
                case ANY_DEVICE: {
                    success = true;
                    break;
                }
                case RESTRICTED_DEVICES: {
                    success = checkRestrictedDevice(sc);
                    if (!success) {
                        showAccessDenied();
                    }
                    break;
                }
                // Passes when a device id has a configured access code. Otherwise it exits if
                // there is no device id, passes on a stored code that still matches a computed
                // one, or shows the entry dialog. The callback gets false in that last case, and
                // acceptance later calls onScreenReady instead.
                case CODE_REQUIRED: {
                    success = needsAccessCode();
                    if (!success) {
                        if (!list.hasDeviceId()) {
                            this.showErrorAndExit("Device ID not found");
                        } else {
                            String code = this.getSavedAccessCode();
                            if (isAccessCodeValid(code)) {
                                success = true;
                            } else {
                                showAccessCodeDialog();
                            }
                        }
                    }
                    break;
                }
                // The registration screen reports false, so the caller waits. Registration already
                // done or skipped recently enough reports true.
                case REGISTER: {
                    if (this.shouldShowRegistration()) {
                        showRegisterScreen();
                    } else {
                        success = true;
                    }
                    break;
                }
                // Start-screen modes always report false to the callback, because access is
                // granted later, when the keyword or expression is entered.
                case CALCULATOR: {
                    showCalculator();
                    break;
                }
                case FALLING_BLOCKS:
                case SNAKE: {
                    openGame(sc.getMode());
                    break;
                }
                default:
                    break;
            }
            // The callback may be null. It is called once for every mode that reaches the switch,
            // with success false unless a branch set it.
            if (mc != null) {
                mc.onResult(success);
            }
        }
    }

    /**
     * Static helpers used by the anonymous classes below to reach private members of this
     * activity.
     */
    static DeviceList deviceListOf(BaseActivity activity) {
        return activity.getDeviceList();
    }

    static PermissionHelper newScreenHelper(BaseActivity activity) {
        return activity.createHelper();
    }

    private PermissionHelper createHelper() {
        return new PermissionHelper(this);
    }

    /**
     * Returns an empty string when nothing is stored. It needs a session, since getSiteConfig is
     * used without a null check.
     */
    protected String getTransactionPin() {
        return getSiteConfig()
                .getStore()
                .getString("transaction-pin", "");
    }

    protected boolean hasAccessCode() {
        return StringUtils.hasText(getTransactionPin());
    }

    /**
     * replaceFragment has just taken a new transaction number, so the stored value is that entry's
     * tag, for example "tr-3". From then on hasAccessCode is true until clearTransactionPin
     * removes it.
     */
    protected void showPinEntry(int action) {
        replaceFragment(PinFragment.newInstance(action), "Fragment-PIN-Entry");
        getSiteConfig().getStore().putString("transaction-pin", currentTransactionTag());
    }

    /**
     * Action 1 opens the PIN screen for setup, and only when a device id has a configured access
     * code.
     */
    protected void showPinSetup() {
        if (needsAccessCode()) {
            showPinEntry(1);
            onFragmentsChanged();
        }
    }

    protected void showPinRecovery() {
        showPinEntry(2);
        onFragmentsChanged();
    }

    /**
     * Shown only when a device id has a configured access code. The screen's localize callback
     * returns the access code computed for the text passed in, so the screen can show the code for
     * an entered id. The page becomes 22.
     */
    private void showAddUserFragment() {
        if ( this.needsAccessCode() ) {
            AddUserFragment fragment = AddUserFragment.newInstance(22);
            fragment.setListener(new AddUserFragment.AddUserCallbacks() {
                @Override
                public void onDismiss()
                {
                }

                @Override
                public String localize(String name)
                {
                    return computeAccessCode(name);
                }

                @Override
                public void onSkip()
                {
                }
            });

            replaceFragment(fragment, "Fragment-Users-Add");
            setCurrentPage(22);
            onFragmentsChanged();
        }
    }

    /**
     * The content view is created first, because this can run before a subclass has set its
     * layout.
     */
    private void showRegisterScreen() {
        ensureContentView();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Fragment-Users-Register");

        if (fragment != null) {
            transaction.remove(fragment);
        }

        // Any progress dialog is closed before the registration screen covers the content.
        dismissDialog();
        AddUserFragment registerFragment = AddUserFragment.newInstance(24);
        // Closing or skipping the form both lead to returnToStartScreen, which removes this screen
        // and restores the page that was shown before.
        registerFragment.setListener(new AddUserFragment.AddUserCallbacks() {
            @Override
            public void onDismiss()
            {
                returnToStartScreen(BaseActivity.this);
            }

            @Override
            public String localize(String name)
            {
                return null;
            }

            @Override
            public void onSkip()
            {
                returnToStartScreen(BaseActivity.this);
            }
        });

        // Added rather than replaced and kept off the back stack, so Back cannot pop it; only the
        // listener paths above remove it. State loss is allowed because this can run during
        // start-up.
        transaction.add(getContainerId(), registerFragment, "Fragment-Users-Register");
        transaction.commitAllowingStateLoss();

        setCurrentPage(24);
        onFragmentShown();
        hideActionBar();
        // The action bar is hidden and the drawer locked while the form is up, so it cannot be
        // bypassed through the menu.
        lockDrawer();
    }

    /**
     * Any older entry dialog is removed in the same transaction, so at most one exists.
     */
    private void showAccessCodeDialog() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fr = getSupportFragmentManager().findFragmentByTag("Fragment-Users-Input-Access-Code");

        if (fr != null) {
            transaction.remove(fr);
        }

        AccessCodeDialog dialog = AccessCodeDialog.newInstance(getStatusBarHeightPx());
        dialog.setCallback(new AccessCodeDialog.AccessCodeCallback() {
            @Override
            public String getId() {
                // The dialog is given the first device id, or an empty string when the device list
                // has none.
                List<String> ids = deviceListOf(BaseActivity.this).getIds();
                return ids == null || ids.isEmpty() ? "" : ids.get(0);
            }

            @Override
            public void onCodeAccepted(String code) {
                // The accepted code is stored first, so the next start passes
                // checkPermissionAndRun without the dialog. onScreenReady then lets the subclass
                // continue.
                saveAccessCodeOf(BaseActivity.this, code);
                onScreenReady();
            }

            @Override
            public boolean isValidCode(String code) {
                return checkAccessCodeOf(BaseActivity.this, code);
            }

            // Closing the dialog without a valid code finishes the activity.
            @Override
            public void onClose() {
                BaseActivity.this.finish();
            }
        });

        dialog.show(transaction, "Fragment-Users-Input-Access-Code");
    }

    static boolean checkAccessCodeOf(BaseActivity activity, String code) {
        return activity.isAccessCodeValid(code);
    }

    static void saveAccessCodeOf(BaseActivity activity, String code) {
        activity.saveAccessCode(code);
    }

    static void returnToStartScreen(BaseActivity activity) {
        activity.resetFragments();
    }

    /**
     * Shows the start screen of the current mode again and returns true. For any other mode, or
     * without a security config, it returns false and onResume keeps relockStartScreen set.
     */
    private boolean restoreLastScreen() {
        SecurityConfig config = getCurrentConfig();
        if (config != null) {
            DeviceMode mode = config.getMode();
            switch (mode) {
                case CALCULATOR:
                    showCalculator();
                    return true;
                case FALLING_BLOCKS:
                case SNAKE:
                    openGame(mode);
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Shows the message under the app title, and the activity finishes when OK is pressed.
     */
    private void showErrorAndExit(String message) {
        DialogPayload dialogPayload = new DialogPayload() {
            @Override
            public void onAccept() {
                BaseActivity.this.finish();
            }
        };

        this.showDialog(getSessionHolder().getAppTitle()
                , message
                , dialogPayload
                , false);
    }

    /**
     * Removes every start-screen fragment and the registration screen in one transaction, shows
     * the hidden content fragment again, unlocks the drawer and returns to the remembered page.
     */
    private void resetFragments() {
        createProgressDialog();
        // The page is copied and cleared first, so the next start screen's rememberPage can record
        // a fresh page.
        int pageBackup = pageBeforeSecurity;
        pageBeforeSecurity = 0;

        SecurityConfig config = getCurrentConfig();
        // A pending relock stops this reset from marking the start screen as passed.
        if (config != null && isGameMode(config.getMode()) && !relockStartScreen) {
            startScreenUnlocked = true;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Fragment-Calculator");

        if (fragment != null) {
            transaction.remove(fragment);
        }

        fragment = getSupportFragmentManager().findFragmentByTag("Fragment-Falling-Blocks");
        if (fragment != null) {
            transaction.remove(fragment);
        }

        fragment = getSupportFragmentManager().findFragmentByTag("Fragment-Snake");
        if (fragment != null) {
            transaction.remove(fragment);
        }

        fragment = getSupportFragmentManager().findFragmentByTag("Fragment-Users-Register");
        if (fragment != null) {
            transaction.remove(fragment);
        }

        // The hidden content fragment is shown again in the same commit that removes the start
        // screens, so the content never appears without its fragment.
        restoreFragment(transaction);

        transaction.commitAllowingStateLoss();
        unlockDrawer();
        // With a remembered page, subclasses restore it through onFragmentsChanged. Without one,
        // for example on first start, onScreenReady runs instead.
        if (pageBackup != 0) {
            setCurrentPage(pageBackup);
            onFragmentsChanged();
            dismissDialog();
        } else {
            onScreenReady();
        }
    }

    /**
     * The account screens all go through replaceFragment, so each is a back-stack entry that Back
     * pops, and onFragmentsChanged lets subclasses refresh titles and menus.
     */
    protected void showSignUp() {
        replaceFragment(SignUpFragment.newInstance(), "Fragment-Account-Sign-Up");
        onFragmentsChanged();
    }

    protected void showSignIn() {
        replaceFragment(SignInFragment.newInstance(), "Fragment-Account-Sign-In");
        onFragmentsChanged();
    }

    protected void showLogin() {
        replaceFragment(LoginFragment.newInstance(), "Fragment-Account-Login");
        onFragmentsChanged();
    }

    protected void showChangePassword() {
        replaceFragment(ChangePasswordFragment.newInstance(), "Fragment-Account-Change-Password");
        onFragmentsChanged();
    }

    @Override
    public void showChangeProfile() {
        replaceFragment(ChangeProfileFragment.newInstance(), "Fragment-Account-Change-Profile");
        onFragmentsChanged();
    }

    @Override
    public void onAccountPasswordRequest(String fragTag, String email) {
        replaceFragment(PasswordFragment.newInstance(1, fragTag, email), "Fragment-Account-Enter-Password");
        onFragmentsChanged();
    }

    /**
     * The exported user list is shown only when a device id has a configured access code.
     */
    protected void showUsersList() {
        if ( this.needsAccessCode() ) {
            replaceFragment(ExportUsersFragment.create(), "Fragment-Users-List");
            onFragmentsChanged();
        }
    }

    protected void showShareFragment() {
        replaceFragment(new ShareFragment(), "Fragment-Share");
        setCurrentPage(4);
        onFragmentsChanged();
    }

    /**
     * The feed id is stored so getCurrentFeedTitle can name the screen later. The visit is
     * recorded under page 9.
     */
    protected void openFeed(String feedId) {
        FeedFragment fragment = FeedFragment.newInstance(feedId, -1);

        getSettingsStore().putString("current-feed-id", feedId);
        replaceFragment(fragment, "Fragment-Feed");
        setCurrentPage(9);
        getTracker().record(9, feedId);
        onFragmentsChanged();
    }

    /**
     * Does nothing for an unknown id or index. A nested feed opens like openFeed with the item
     * index; any other item opens its link outside the app.
     */
    protected void openFeedItem(String feedId, int itemIndex) {
        FeedItem item = getSessionHolder().getFeeds().findItem(feedId, itemIndex);

        if (item == null) {
            return;
        }
        if (item.isFeed()) {
            FeedFragment fragment = FeedFragment.newInstance(feedId, itemIndex);

            getSettingsStore().putString("current-feed-id", feedId);
            replaceFragment(fragment, "Fragment-Feed");
            setCurrentPage(9);
            getTracker().record(9, feedId);
            onFragmentsChanged();
        } else {
            // Where no app opens the link, the feed stays on screen.
            tryOpenUrl(item.getLink());
        }
    }

    /**
     * SNAKE uses the overlay game under "Fragment-Snake"; every other mode passed in gets the
     * falling-blocks game. An old fragment under the same tag is removed in the same transaction.
     */
    private void openGame(DeviceMode mode) {
        ensureContentView();
        applySecureFlag();

        String tagName = (mode == DeviceMode.SNAKE)
                ? "Fragment-Snake"
                : "Fragment-Falling-Blocks";

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagName);
        if (fragment != null) {
            transaction.remove(fragment);
        }

        dismissDialog();

        GamePadFragment gamePadFragment = (mode == DeviceMode.SNAKE)
                ? GameOverlayFragment.create()
                : GameFragment.newInstance();

        // The current content is hidden rather than replaced, so its state survives until
        // resetFragments shows it again.
        hideCurrentFragment(transaction);
        transaction.add(getContainerId(), gamePadFragment, tagName);
        transaction.commitAllowingStateLoss();

        // rememberPage runs before setCurrentPage, while the covered page is still current.
        rememberPage();
        // Every new game starts with an empty typed buffer and locked flags, so keys from an
        // earlier session cannot complete the keyword.
        typedBuffer.setLength(0);
        codeUnlocked = false;
        startScreenUnlocked = false;

        setCurrentPage(mode == DeviceMode.SNAKE
                ? 12
                : 11);

        onFragmentShown();
        lockDrawer();
    }

    /**
     * The filename is stored so getCurrentDocumentTitle can name the screen later. The page
     * becomes 8.
     */
    protected void openDocument(String filename) {
        DocumentFragment fragment = DocumentFragment.newInstance(filename);

        getSettingsStore().putString("current-document-filename", filename);
        replaceFragment(fragment, "Fragment-Document");
        setCurrentPage(8);
        onFragmentsChanged();
    }

    /**
     * Only the exported user list reacts; on other screens this does nothing.
     */
    protected void refreshCurrentScreen() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(this.getContainerId());

        if (fragment instanceof ExportUsersFragment) {
            ((ExportUsersFragment) fragment).exportUsers();
        }
    }

    /**
     * Returns an empty string when no feed was opened or the stored id no longer matches a feed.
     */
    protected String getCurrentFeedTitle() {
        String feedId = getSettingsStore().getString("current-feed-id", "");
        FeedSource feedSource = getSessionHolder().getFeeds().findFeed(feedId);

        return feedSource != null ? feedSource.getTitle() : "";
    }

    protected String getCurrentDocumentTitle() {
        String filename = getSettingsStore().getString("current-document-filename", "");
        DocumentEntry documentEntry = getSessionHolder().getDocuments().findDocument(filename);

        return documentEntry != null ? documentEntry.getTitle() : "";
    }

    /**
     * Matches the last typed characters against the configured keyword, case-insensitively.
     * Example with keyword "OPEN": after x, o, p, e, n the buffer is "XOPEN", trimmed to "OPEN",
     * which matches. Without a keyword, or after a match, keys are ignored.
     */
    @Override
    public void onKeyPressed(char c) {
        SecurityConfig config = getCurrentConfig();
        String keyword = config != null ? config.getKeyword() : "";

        if (codeUnlocked || !StringUtils.hasText(keyword)) {
            return;
        }

        typedBuffer.append(Character.toUpperCase(c));

        // Drops the oldest characters, so the buffer never holds more characters than the keyword.
        while (typedBuffer.length() > keyword.length()) {
            typedBuffer.deleteCharAt(0);
        }

        if (keyword.equalsIgnoreCase(typedBuffer.toString())) {
            codeUnlocked = true;
            startScreenUnlocked = true;
            // The flags are set at once, but the start screen is removed 250 ms later on the main
            // thread, which gives the last key press time to finish.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    returnToStartScreen(BaseActivity.this);
                }
            }, 250L);
        }
    }

    /**
     * The calculator unlocks when its whole expression equals the configured id. The start screen
     * is removed 400 ms later on the main thread.
     */
    @Override
    public void onExpressionChanged(String expression) {
        SecurityConfig config = getCurrentConfig();

        if (config != null && config.getId().equals(expression)) {
            startScreenUnlocked = true;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    returnToStartScreen(BaseActivity.this);
                }
            }, 400L);
        }
    }

    /**
     * Marks the start screen for relocking when a secured start-screen mode is set and the user
     * leaves, either after passing it or from a page other than a start screen. Rotations and
     * finishing activities are excluded, so a configuration change does not bring the screen back.
     */
    private void maybeLockScreen() {
        SecurityConfig config = hasSession() ? getCurrentConfig() : null;
        boolean specialPage = isSpecialPage(getCurrentPage());

        if (config != null
                && config.isSecured()
                && isGameMode(config.getMode())
                && (startScreenUnlocked || !specialPage)
                && !isChangingConfigurations()
                && !isFinishing()) {
            startScreenUnlocked = false;
            relockStartScreen = true;
        }
    }

    /**
     * Checked when the activity stops and again on onUserLeaveHint, so both leaving through Home
     * and any other stop count.
     */
    @Override
    protected void onStop() {
        super.onStop();
        maybeLockScreen();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        maybeLockScreen();
    }

    /**
     * With a page id, the Facebook app link is tried first and the entry's web address is the
     * fallback. Without one, the web address is opened directly.
     */
    private void openFacebookLink(MenuEntry entry) {
        String languageCode = this.getUserContext().getCode();
        String url = entry.getValue(languageCode);
        String pageId = entry.getPageId(languageCode);

        if (StringUtils.hasText(pageId)) {
            if (!tryOpenUrl("fb://page/" + pageId)) {
                tryOpenUrl(url);
            }
        } else {
            tryOpenUrl(url);
        }
    }

    /**
     * The normalized, trimmed address is URI-encoded into a Telegram resolve link. If no app
     * handles it, or the value is empty, the original address is opened.
     */
    private void openTelegramLink(MenuEntry entry) {
        String languageCode = this.getUserContext().getCode();
        String url = entry.getValue(languageCode);
        String value = StringUtils.normalize(url)
                .trim();

        if (StringUtils.hasText(value)) {
            if (!tryOpenUrl("tg://resolve?domain=" + Uri.encode(value))) {
                tryOpenUrl(url);
            }
        } else {
            tryOpenUrl(url);
        }
    }

    /**
     * Opens the store listing for the app id. When no app handles market links, the web listing is
     * opened instead.
     */
    private void openMarketPage() {
        Uri uri = Uri.parse("market://details?id=" + getSessionHolder().getAppId());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getSessionHolder().getAppId())));
        }
    }

    protected void openUrl(String url) {
        if (StringUtils.hasText(url)) {
            if (!url.contains(":")) {
                url = "http://" + url;
            }
            this.tryOpenUrl(url);
        }
    }

    protected boolean tryOpenUrl(String url) {
        return launchIntent(url, Intent.ACTION_VIEW);
    }

    /**
     * Returns false instead of throwing when no installed app handles the intent, so callers can
     * try a fallback address.
     */
    private boolean launchIntent(String uri, String action) {
        try {
            Intent intent = new Intent(action);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onFontSelected(FontInfo fontInfo) {
        this.showFontChooser(fontInfo);
    }

    /**
     * The chooser reports back through this activity's FontPicker.Listener.
     */
    public void showFontChooser(FontInfo fontInfo) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        getStatusBarHeightPx();
        FontChooserFragment fragment = FontChooserFragment.newInstance(fontInfo);

        fragment.setListener(this);
        fragment.show(transaction, "Fragment-Font-Chooser");
    }

    /**
     * The open list dialog is removed first, so at most one exists. The setting is passed by its
     * index in the session's setting list; a setting missing from that list gives -1.
     */
    public void showSettingsList(SettingItem setting, SettingsHost host) {
        this.removeSettingsList();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        getStatusBarHeightPx();
        ListSettingFragment fragment = ListSettingFragment.newInstanceForIndex(getSessionHolder().getSettingItems().indexOf(setting));

        fragment.setSettingsHost(host);
        fragment.show(transaction, "Fragment-Settings-List");
    }

    public void showSettingsListWithOptions(String title, String[] entries, String[] values, String value, SettingsHost host) {
        this.removeSettingsList();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        ListSettingFragment fragment = ListSettingFragment.newInstance(title, entries, values, value);
        fragment.setSettingsHost(host);
        fragment.show(transaction, "Fragment-Settings-List");
    }

    /**
     * Shows nothing unless a subclass creates the dialog in createKeyboardDialog.
     */
    public void showKeyboardResizeSettings(SettingItem setting, SettingsHost host) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        getStatusBarHeightPx();

        StatusFragment fragment = createKeyboardDialog(getSessionHolder().getSettingItems().indexOf(setting), host);
        if (fragment != null) {
            fragment.setModel(host);

            fragment.show(transaction, "Fragment-Settings-Resize-Keyboard");
        }
    }

    public void showTimePicker(SettingItem setting, SettingsHost host) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        getStatusBarHeightPx();
        TimeSettingFragment fragment = TimeSettingFragment.newInstanceForIndex(getSessionHolder().getSettingItems().indexOf(setting));

        fragment.setSettingsHost(host);
        fragment.show(transaction, "Fragment-Settings-Time");
    }

    /**
     * Removes the list dialog in its own committed transaction; the call is harmless when none is
     * open.
     */
    protected void removeSettingsList() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Fragment-Settings-List");

        if (fragment != null) {
            transaction.remove(fragment);
        }

        transaction.commit();
    }

    private SettingsFragment findSettingsFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Fragment-Settings");

        if (fragment != null) {
            return (SettingsFragment) fragment;
        }

        return null;
    }

    /**
     * The list dialog is closed first. A change of interface language also calls
     * onFragmentsChanged, so titles and menus can be redrawn in the new language.
     */
    @Override
    public void onSettingChanged(SettingItem setting) {
        this.removeSettingsList();
        SettingsFragment settingsFragment = this.findSettingsFragment();

        if (settingsFragment != null) {
            settingsFragment.onItemChanged(setting);
            String key = setting.getKey();

            if (key != null && key.equals("interface-language")) {
                onFragmentsChanged();
            }
        }
    }

    @Override
    public void onFinishRequested() {
        finish();
    }

    protected void onRefreshRequested() {
        // Optional empty implementation; override in derived classes if needed.
    }

    @Override
    public void onDefaultAction() {
        onRefreshRequested();
    }

    /**
     * onPageIndex and onTabSelected only forward to hooks that subclasses override.
     */
    @Override
    public void onPageIndex(int type) {
        this.onPageHook(type);
    }

    protected void onPageHook(int type) {
        // This method can be overridden in derived classes
    }

    @Override
    public void onTabSelected(int type) {
        this.onTabHook(type);
    }

    protected void onTabHook(int type) {
        // This method can be overridden in derived classes
    }

    @Override
    public void onBannerShown(String imageFilename, String caption) {
        // This method can be overridden in derived classes
    }

    protected int getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns the language of the current session.
     */
    protected LanguageInfo getUserContext() {
        Session session = getSiteConfig();

        return session != null ? session.getLanguage() : null;
    }

    /**
     * default is listed first, but Java still tries every case label, so only types without a case
     * go to the link branch.
     */
    protected void handleMenuItemClick(MenuEntry menuEntry) {
        switch ( menuEntry.getType() ) {

            default:
                String url = menuEntry.getValue(this.getUserContext().getCode());
                Log.i("AB-MenuItem", "Link: " + url);
                // Phone links open the dialer, not a call; the check ignores case, so "TEL:123"
                // counts too. Every other value goes through openUrl.
                String schemeStart = "tel:";
                if (url.toLowerCase().startsWith(schemeStart))
                {
                    launchIntent(url, Intent.ACTION_DIAL);
                }
                else
                {
                    openUrl(url);
                }
                break;

            case DOCUMENT:
                openDocument(menuEntry.getValue(Message.DEFAULT_KEY));
                break;

            case IMAGE:
                // Image entries are looked up under the illustrations folder and opened without
                // fullscreen.
                openImageViewer("illustrations/" + menuEntry.getValue(Message.DEFAULT_KEY), false);
                break;

            case FEED:
                openFeed(menuEntry.getValue(Message.DEFAULT_KEY));
                break;

            case FACEBOOK:
                openFacebookLink(menuEntry);
                break;

            case TELEGRAM:
                openTelegramLink(menuEntry);
                break;

            case APP_RATING:
                openMarketPage();
                break;
        }
    }

    //----------------------------------------MENU METHODS ----------------------------------------

    protected boolean isMenuItemVisible(MenuEntry entry) {
        return true;
    }

    /**
     * Adds one item per visible session menu entry to the given group. Without a session the menu
     * is left as is.
     */
    protected void configureMenu(Menu menu, int groupId) {
        Session session = getSiteConfig();

        if (session == null) {
            return;
        }

        for (int i = 0; i < session.getMenuEntries().size(); ++i) {
            MenuEntry entry = session.getMenuEntries().get(i);

            if (isMenuItemVisible(entry)) {
                String menuText = entry.getLabel(getUserContext().getCode());
                // Menu entry ids start at 1000
                int itemId = i + 1000;

                // The item id is also its order, so items keep the session's order and can be
                // mapped back to an entry by subtracting 1000.
                MenuItem item = menu.add(groupId, itemId, itemId, menuText);

                if (entry.hasIcon()) {
                    // Asks the icon set for a 24 dp image and falls back to its default image when
                    // no size matches.
                    int size = dpToPx(24);
                    BorderImageInfo image = entry.getIconSet().getImage(size, size);
                    if (image == null) {
                        image = entry.getIconSet().getDefault();
                    }
                    Bitmap bmp = ColorUtils2.loadBitmap(getAssets(), image.getPath());
                    item.setIcon(new BitmapDrawable(getResources(), bmp));
                }
            }
        }
    }

    protected boolean isRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    protected String getLocalizedString(String name) {
        return LocalizedStrings.INSTANCE.get(name);
    }

    protected String getFormattedString(String name, Object... args) {
        return LocalizedStrings.INSTANCE.format(name, args);
    }

    //----------------------------------------SECURITY METHODS-------------------------------------

    protected SecurityConfig getCurrentConfig() {
        // Needs a session, since getSiteConfig is used without a null check.
        return getSiteConfig().getSecurity();
    }

    /**
     * Reads the section id of the fragment in the container and makes it the current page. A
     * missing fragment, or one that is not a BaseFragment, gives 0.
     */
    protected int syncFragmentPage() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
        int currentState = 0;

        if (fragment != null && fragment instanceof BaseFragment) {
            currentState = ((BaseFragment) fragment).getSectionId();
        }

        setCurrentPage(currentState);
        return currentState;
    }

    /**
     * Names the most recent back-stack entry. Before any replaceFragment call it is "tr-0".
     */
    private String currentTransactionTag() {
        return "tr-" + transactionCounter;
    }

    /**
     * After recreation the stored reference is null, so the fragment is looked up by its saved
     * tag. It is shown only if still attached. Both fields are cleared either way, so each hidden
     * fragment is restored once.
     */
    private void restoreFragment(FragmentTransaction transaction) {
        Fragment fragment = hiddenFragment;
        if ((fragment == null || !fragment.isAdded()) && StringUtils.hasText(hiddenFragmentTag)) {
            fragment = getSupportFragmentManager().findFragmentByTag(hiddenFragmentTag);
        }
        if (fragment != null && fragment.isAdded()) {
            transaction.show(fragment);
        }
        hiddenFragment = null;
        hiddenFragmentTag = null;
    }

    protected void ensureContentView() {
        if (!contentViewSet) {
            setContentView(createContentView());
            contentViewSet = true;
        }
    }

    /**
     * Start-screen fragments are skipped, so showing one start screen over another never records a
     * start screen as the content to restore.
     */
    private void hideCurrentFragment(FragmentTransaction transaction) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
        if (fragment != null && !isStartScreenFragment(fragment)) {
            transaction.hide(fragment);
            hiddenFragment = fragment;
            hiddenFragmentTag = fragment.getTag();
        }
    }

    /**
     * Every call adds a back-stack entry named by nextTransactionTag. The page is taken from the
     * fragment object at once, without waiting for the asynchronous commit.
     */
    protected void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(getContainerId(), fragment, tag);
        transaction.addToBackStack(nextTransactionTag());
        transaction.commit();
        applyFragmentPage(fragment);
    }

    /**
     * A section id of 0 leaves the current page unchanged, so fragments without a section keep
     * whatever page the caller sets.
     */
    protected void applyFragmentPage(Fragment fragment) {
        if (fragment instanceof BaseFragment) {
            int section = ((BaseFragment) fragment).getSectionId();
            if (section != 0) {
                setCurrentPage(section);
            }
        }
    }

    /**
     * Example: with the counter at 2 this returns "tr-3" and leaves the counter at 3.
     */
    private String nextTransactionTag() {
        transactionCounter++;
        return currentTransactionTag();
    }

    /**
     * Follows the same steps as openGame, but keeps the typed buffer and keyword flag, since the
     * calculator unlocks through onExpressionChanged instead.
     */
    private void showCalculator() {
        ensureContentView();
        applySecureFlag();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Fragment-Calculator");

        if (fragment != null) {
            transaction.remove(fragment);
        }

        dismissDialog();
        CalculatorFragment calculatorFragment = CalculatorFragment.newInstance();
        calculatorFragment.setListener(this);
        hideCurrentFragment(transaction);
        transaction.add(getContainerId(), calculatorFragment, "Fragment-Calculator");
        transaction.commitAllowingStateLoss();

        rememberPage();
        startScreenUnlocked = false;
        setCurrentPage(5);

        onFragmentShown();
        lockDrawer();
    }

    /**
     * Written asynchronously with apply(); the next start reads it back through
     * getSavedAccessCode.
     */
    private void saveAccessCode(String code) {
        SharedPreferences.Editor editor = this.getPreferences().edit();

        editor.putString("access-code", code);

        editor.apply();
    }

    private String getSavedAccessCode() {
        SharedPreferences preferences = this.getPreferences();

        return preferences.getString("access-code", "");
    }

    /**
     * Any non-empty stored user id counts as registered.
     */
    private boolean isUserRegistered() {
        SharedPreferences preferences = getPreferences();
        String userId = preferences.getString("registered-user-id", "");

        if (StringUtils.hasText(userId)) {
            Log.i("AB-Register", "User already registered");
            return true;
        }

        return false;
    }

    /**
     * Spaces are removed from the entered code before it is compared with the code computed for
     * each device id, and the search stops at the first match. Example: "123 456" matches a
     * computed "123456". An empty code, or no device id, is never valid.
     */
    private boolean isAccessCodeValid(String accessCode) {
        DeviceList deviceList = getDeviceList();
        boolean isValid = false;

        if (StringUtils.hasText(accessCode) && deviceList.hasDeviceId()) {
            Iterator<String> it = deviceList.getIds().iterator();

            while (!isValid && it.hasNext()) {
                String id = it.next();
                String code = computeAccessCode(id);
                isValid = accessCode.replace(" ", "").equals(code);
            }
        }

        return isValid;
    }

    /**
     * True only in CODE_REQUIRED mode and only when a device id has a configured access code. That
     * check also records the matching user as registered.
     */
    protected boolean needsAccessCode() {
        Session session = this.getSiteConfig();
        if (session != null) {
            SecurityConfig config = session.getSecurity();
            if (config.getMode() == DeviceMode.CODE_REQUIRED) {
                return checkRestrictedDevice(config);
            }
        }
        return false;
    }

    /**
     * Goes through the device ids in order and stops at the first one with a configured access
     * code. The user of that entry is stored as the registered user. No ids, or no match, gives
     * false.
     */
    private boolean checkRestrictedDevice(SecurityConfig sc) {
        DeviceList list = getDeviceList();
        List<String> ids = list.getIds();
        boolean result = false;
        AccessCodeEntry entry = null;

        if ( ids != null && !ids.isEmpty() ) {
            Iterator<String> iterator = ids.iterator();
            while ( iterator.hasNext() ) {
                String id = iterator.next();
                entry = sc.getAccessCodes().find(id);
                if ( entry != null ) {
                    result = true;
                    break;
                }
            }
        }
        if (entry != null) {
            getApp().getUserStore().setRegisteredUser(entry.getUserId());
        }
        return result;
    }

    /**
     * Registered users never see the form, and neither do users who skipped it with NEVER_AGAIN.
     * Without a skip date, or with a missing or unknown skip action, the form is shown. With
     * AFTER_DAYS it is shown again once enough days have passed.
     */
    private boolean shouldShowRegistration() {
        if (isUserRegistered()) {
            return false;
        }

        SharedPreferences preferences = getPreferences();
        String skipDate = preferences.getString("registration-skip-date", "");

        if (StringUtils.hasText(skipDate)) {
            String skipType = getCurrentConfig()
                    .getSettings()
                    .getString("register-skip-action", RegistrationSkipAction.EVERY_TIME.getKey());

            if (!StringUtils.hasText(skipType)) {
                return true;
            }

            RegistrationSkipAction action = RegistrationSkipAction.fromKey(skipType);

            if (action == null) {
                return true;
            }

            switch (action) {
                case NEVER_AGAIN:
                    return false;
                case AFTER_DAYS:
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = sdf.parse(skipDate);

                        if (date != null) {
                            // Example: skipped two days ago with register-skip-days 3 gives 2 >=
                            // 3, false, so the form stays hidden. An unparsable date falls through
                            // to showing it.
                            long diff = DateUtils.elapsed(date, DateUtils.now(), TimeUnit.DAYS);
                            int skipDays = getCurrentConfig()
                                    .getSettings()
                                    .getInt("register-skip-days", 3);
                            return diff >= skipDays;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Turns the hash of the source into digits. The code points are read from last to first, each
     * taken mod 10. The digit string is fitted and cut to the code length, and each digit is
     * shifted by the code point at index 0. Example: hash "ab" gives 98 % 10 = 8 and 97 % 10 = 7,
     * so "87". Then last is 97, giving (8 + 97) % 10 = 5 and (7 + 97) % 10 = 4, so "54".
     */
    private String computeAlgorithmA(String source, SecurityConfig sc) {
        String result = "";
        Hasher hasher = new Hasher(sc.getSecret());
        String hval = hasher.hash(source);

        StringBuilder builder = new StringBuilder();
        int range;
        int last = 0;
        for (int i = hval.length()-1; i >= 0; i--) {
            range = 10;
            builder.append(hval.codePointAt(i) % range);
            last = hval.codePointAt(i);
        }

        String temp = builder.toString();
        temp = StringUtils.fitToLength(temp, sc.getCodeLength());
        temp = temp.substring(0, sc.getCodeLength());
        int code;
        builder.setLength(0);

        for (int i = 0; i < temp.length(); i++) {
            int value = Integer.parseInt(temp.substring(i,i+1));
            code = (value + last) % 10;
            builder.append(Integer.toString(code));
        }
        result = builder.toString();

        return result;
    }

    /**
     * For codes longer than 4 digits, it reorders algorithm A's result and shifts each digit by
     * the product of the first two digits plus its position. Shorter codes are returned unchanged.
     * Example: "123456" reorders to "643251"; 6 * 4 = 24, and (d + 24 + i) % 10 gives "099930".
     */
    private String computeAlgorithmBB(String source, SecurityConfig sc) {
        String result = computeAlgorithmA(source, sc);
        StringBuilder builder = new StringBuilder();

        if ( sc.getCodeLength() > 4 ) {
            builder.append(result.charAt(result.length()-1));
            builder.append(result.charAt(result.length()-3));
            // The pieces together keep the length: 2 + (n - 5) + 3 = n characters, so the result
            // is a permutation of the digits.
            builder.append(result.substring(2, result.length()-3));
            builder.append(result.charAt(1));
            builder.append(result.charAt(result.length()-2));
            builder.append(result.charAt(0));
            result = builder.toString();
            int a = Integer.parseInt(result.substring(0, 1));
            int b = Integer.parseInt(result.substring(1, 2));
            int last = a*b;
            builder.setLength(0);
            for (int i = 0; i < result.length(); i++) {
                int  value = Integer.parseInt(result.substring(i,i+1));
                int code = (value + last + i) % 10;
                builder.append(Integer.toString(code));
            }
            result = builder.toString();
        }
        else {
            builder.append(result);
        }
        result = builder.toString();

        return result;
    }

    /**
     * Implementation of access code algorithm using digest sum and length truncation on the final result
     */
    private String computeAlgorithmC(String source, SecurityConfig sc) {
        String result = computeAlgorithmBB(source, sc);
        int digestSum = StringUtils.digestSum(result);
        int sum = 0;
        // Each character of the source is read as one hexadecimal digit. Example: "1a" sums 1 + 10
        // = 11, and 12347 * 11 = 135817 is added to the digest sum. A non-hexadecimal character
        // throws NumberFormatException.
        for (int i = 0; i < source.length(); i++) {
            sum += Integer.parseInt(source.substring(i,i+1), 16);
        }
        result = StringUtils.toDigits(digestSum + 12347 * sum, sc.getCodeLength());
        // A result longer than the code length is cut from the left end.
        if ( result.length() > sc.getCodeLength() ) {
            result = result.substring(0, sc.getCodeLength());
        }

        return result;
    }

    /**
     * Maps the HMAC-SHA256 of the id onto the range of codes with exactly codeLength digits.
     * Example for length 6: the range size is 10^6 - 10^5 = 900000, so the code is value mod
     * 900000 + 100000, between 100000 and 999999, never with a leading zero. codeLength must be at
     * least 1, since a negative exponent makes BigInteger.pow throw.
     */
    private String computeHmacCode(String id, SecurityConfig sc) {
        int codeLength = sc.getCodeLength();
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(
                    sc.getSecret().getBytes(StandardCharsets.UTF_8),
                    "HmacSHA256"));

            byte[] digest = mac.doFinal(id.getBytes(StandardCharsets.UTF_8));

            // The digest is read as an unsigned number
            BigInteger value = new BigInteger(1, digest);

            BigInteger rangeSize = BigInteger.TEN.pow(codeLength)
                    .subtract(BigInteger.TEN.pow(codeLength - 1));
            BigInteger code = value.mod(rangeSize)
                    .add(BigInteger.TEN.pow(codeLength - 1));

            return String.format("%0" + codeLength + "d", code);
        } catch (GeneralSecurityException e) {
            throw new AssertionError("HmacSHA256 not available", e);
        }
    }

    /**
     * The id is trimmed, then the configured algorithm name picks the code. Names other than "A",
     * "BB" and "C" all use the HMAC code.
     */
    protected String computeAccessCode(String source) {
        String result = "";
        String id = source.trim();
        SecurityConfig sc = this.getCurrentConfig();
        if (!sc.hasSecret()) {
            sc.setSecret("ACCESS_CODE_SECRET_PLACEHOLDER");
        }
        String algorithm = sc.getSettings().getValue("access-code-algorithm");

        if ( algorithm.equals("A") ) {
            result = computeAlgorithmA(id, sc);
        } else if ( algorithm.equals("BB") ) {
            result = computeAlgorithmBB(id, sc);
        } else if ( algorithm.equals("C") ) {
            result = computeAlgorithmC(id, sc);
        } else {
            result = computeHmacCode(id, sc);
        }

        return result;
    }

    @Override
    public void onAlert(AlertMessage alert) {
        AlertHandler.handle(this, alert);
    }

    /**
     * Removes the stored value, so hasAccessCode is false again. Without a session nothing
     * happens.
     */
    protected void clearTransactionPin() {
        Session session = this.getSiteConfig();
        if (session != null) {
            session
                    .getStore()
                    .remove("transaction-pin");
        }
    }

    /**
     * Each bar's icon shade is chosen from its background color.
     */
    public void setSystemBarColors(int statusBarColor, int navigationBarColor) {
        setStatusBarLight(statusBarColor);
        setNavigationBarLight(navigationBarColor);
    }

    /**
     * From Android 15 the color call on the window is skipped. From Android 10 the system's
     * contrast scrim is turned off so the chosen color shows as is.
     */
    public void applyNavigationBarColor(int color) {
        Window window = getWindow();
        int sdk = Build.VERSION.SDK_INT;

        if (sdk < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.setNavigationBarColor(color);
        }

        if (sdk >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(false);
        }

        setNavigationBarLight(color);
    }

    private void setStatusBarLight(int color) {
        Window window = getWindow();
        WindowCompat.getInsetsController(window, window.getDecorView())
                .setAppearanceLightStatusBars(isLightColor(color));
    }

    private void setNavigationBarLight(int color) {
        Window window = getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(false);
        }

        WindowInsetsControllerCompat ctrl = WindowCompat.getInsetsController(window, window.getDecorView());
        ctrl.setAppearanceLightNavigationBars(isLightColor(color));
    }

    /**
     * Example: white has luminance 1.0 and gets dark icons; black has luminance 0 and gets light
     * icons. Only luminance above 0.5 counts as light.
     */
    private boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) > 0.5d;
    }

    /**
     * Follows the "keep-screen-on" setting, which is off when unset. The flag is cleared
     * explicitly, so turning the setting off takes effect at once.
     */
    protected void applyKeepScreenOn() {
        SettingsStore store = this.getSettingsStore();

        if (store.getBoolean("keep-screen-on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
   }

    protected void applySecureWindow() {
        Window window = getWindow();
        if (window != null ) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * The message is formatted for the current language, and every "%device-id%" is replaced by
     * the masked first device id. The activity finishes when the dialog is confirmed.
     */
    private void showAccessDenied() {
        Message m = getCurrentConfig().getMessages().find("Access_Permission_Denied");
        String code = m != null ? m.format(getUserContext().getCode()) : "Error: message missing for access denied";

        showErrorAndExit(code.replaceAll("%device-id%", getShortDeviceId()));
    }

    /**
     * Returns an empty string when the device list has no id.
     */
    private String getShortDeviceId() {
        List<String> ids = getDeviceList().getIds();
        return ids == null || ids.isEmpty() ? "" : StringUtils.maskTail(ids.get(0), 2);
    }

    /**
     * On first run, today's date is stored as the trial start; later runs read it back. Unparsable
     * stored dates leave the start at today. The trial config then decides from the start and
     * today whether the trial has expired.
     */
    protected void checkTrial() {
        Session session = getSiteConfig();
        TrialConfig trial;
        if (session != null) {
            trial = session.getTrial();
        } else {
            trial = null;
        }

        if (trial != null && trial.isEnabled()) {
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR, 0);
            SharedPreferences preferences = getPreferences();
            String startDate = preferences.getString("start-date", "");
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            if (StringUtils.hasText(startDate)) {
                try {
                    Date date = format.parse(startDate);
                    if (date != null) {
                        start.setTime(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("start-date", format.format(start.getTime()));
                editor.apply();
            }

            Calendar now = Calendar.getInstance();
            now.set(Calendar.HOUR, 0);

            if (trial.isExpired(start, now)) {
                // The result of getTrialListener is used without a null check, so subclasses that
                // enable trials must override it.
                getTrialListener().onTrialExpired();
                DialogPayload dialogPayload = new DialogPayload() {
                    @Override
                    public void onAccept() {
                        if (BaseActivity.this.getSiteConfig().getTrial().shouldFinish()) {
                            BaseActivity.this.finish();
                        }
                    }
                };

                // The expiry message is shown once per session. Later checks in the same session
                // finish the activity directly when the trial says to.
                if (!session.isTrialMessageShown()) {
                    session.setTrialMessageShown(true);
                    showDialog("", trial.getMessage(), dialogPayload, false);
                } else if (trial.shouldFinish()) {
                    finish();
                }
            }
        }
    }

    protected TrialListener getTrialListener() {
        return null;
    }

    /**
     * The helper is initialised with this activity and the session holder before start is called,
     * and only when the session enables it.
     */
    protected void runStartupHelper() {
        Session session = getSiteConfig();
        if (session != null && session.isStartupHelperEnabled()) {
            StartupHelper helper = getApp().getStartupHelper();
            helper.init(this, getSessionHolder());
            helper.start();
        }
    }

    protected Repository getRepository() {
        return getApp().getRepository();
    }

    /**
     * The security flags and the hidden fragment tag are restored before the back handler is
     * registered, so the first onResume already sees them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            startScreenUnlocked = savedInstanceState.getBoolean("security-start-screen-unlocked", false);
            relockStartScreen = savedInstanceState.getBoolean("relock-security-start-screen", false);
            pageBeforeSecurity = savedInstanceState.getInt("page-before-security-start-screen", 0);
            hiddenFragmentTag = savedInstanceState.getString("fragment-hidden-by-security-start-screen");
        }

        setupBackHandler();
    }

    /**
     * The application is told about the resume first. Permission results deferred while paused are
     * then taken, cleared and handled once each.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ActivityState app = getApp();
        app.onResume();

        if (app.hasGrantedRequest()) {
            int requestCode = app.takeGrantedRequest();
            app.clearGrantedRequest();
            dispatchPermissionGranted(requestCode);
        }

        if (app.hasDeniedRequest()) {
            int requestCode = app.takeDeniedRequest();
            app.clearDeniedRequest();
            onPermissionDenied(requestCode);
        }

        // The flag stays set if the current mode has no start screen to restore.
        if (relockStartScreen && restoreLastScreen()) {
            relockStartScreen = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        getApp().onPause();
    }

    /**
     * Routes the legacy back call through the dispatcher, so the callback from setupBackHandler
     * still runs.
     */
    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Activity classes are looked up through the application object by name.
     */
    protected Class getHomeClass() { return getApp().getHomeClass(); }

    protected Class getImageViewerClass() { return findActivityClass("ImageViewer"); }

    protected Class getLauncherClass() { return getApp().getLauncherClass(); }

    protected Class getIntroClass() { return findActivityClass("Intro"); }

    /**
     * On Android 13 and later, only the preview in the recent apps screen is hidden. Earlier
     * versions set FLAG_SECURE on the whole window.
     */
    private void applySecureFlag() {
        SecurityConfig config = getCurrentConfig();

        if ( config != null && config.isSecured() ) {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                setRecentsScreenshotEnabled(false);
                return;
            }
            applySecureWindow();
        }
    }

    protected ReadingHistory getTracker() {
        return getApp().getTracker();
    }

    /**
     * Empty names are ignored. The viewer gets the image name and the fullscreen choice as extras.
     */
    protected void openImageViewer(String imageName, boolean isFullScreen) {
        if (StringUtils.hasText(imageName)) {
            Intent viewIntent = new Intent(this, getImageViewerClass());
            Bundle b = new Bundle();
            b.putString("image-filename", imageName);
            b.putBoolean("fullscreen", isFullScreen);
            viewIntent.putExtras(b);
            startActivity(viewIntent);
        }
    }

    /**
     * Looks up an activity class by name through the application.
     *
     * @param classNameEnd Name of the class to find.
     * @return The activity class.
     */
    private Class findActivityClass(String classNameEnd) {
        return getApp().findClass(classNameEnd);
    }

    /**
     * Only the tag of the hidden fragment is saved, since the fragment object cannot go into a
     * Bundle. restoreFragment looks it up by that tag after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("security-start-screen-unlocked", startScreenUnlocked);
        outState.putBoolean("relock-security-start-screen", relockStartScreen);
        outState.putInt("page-before-security-start-screen", pageBeforeSecurity);
        outState.putString("fragment-hidden-by-security-start-screen", hiddenFragmentTag);
        super.onSaveInstanceState(outState);
    }

    /**
     * Dismisses the progress dialog of the activity, if any.
     */
    protected void dismissDialog() {
        // Does nothing when no progress dialog was created.
        if ( this.progressDialog != null ) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Replaces any earlier reference, so dismissDialog then closes only the newest dialog.
     */
    protected void createProgressDialog() {
        progressDialog = ProgressDialog.create(this);
    }

    /**
     * Returns null without a session; getActionBarTint then falls back to white.
     */
    protected String getActionBarColor() {
        Session session = getSiteConfig();
        return session != null ?
                session.getThemeValue("ui.bar.action", "color")
                : null;
    }

    /**
     * Needs a session; getBarColor falls back to black when the theme value is missing or does not
     * parse.
     */
    protected String getActionBarBackground() {
        return getSiteConfig().getThemeValue("ui.bar.action", "background-color");
    }

    protected int getActionBarTint() {
        return ColorUtils2.parseColor(getActionBarColor(), Color.WHITE);
    }

    protected int getBarColor() {
        return ColorUtils2.parseColor(getActionBarBackground(), Color.BLACK);
    }

    protected DialogStyles getThemeProvider() {
        return DialogStyles.INSTANCE;
    }

    /**
     * Typefaces come from the theme provider by style name, for example "ui.drawer.item.text" for
     * drawer items.
     */
    protected Typeface getTypeface(String style) {
        return getThemeProvider().loadTypeface(getSessionHolder(), style, this);
    }

    protected AnalyticsContext getSessionHolder() {
        return this.activeSession;
    }

    protected Session getSiteConfig() {
        AnalyticsContext s = this.activeSession;
        return s != null ? s.getSession() : null;
    }

    /**
     * Returns 0 here. Subclasses must return their fragment container id before any screen is
     * shown, since every fragment transaction here uses it.
     */
    protected int getContainerId() {
        return 0;
    }

    protected boolean hasSession() {
        return getSiteConfig() != null;
    }

    protected void setSession(AnalyticsContext session) {
        this.activeSession = session;
    }

    /**
     * Needs a session; unlike getSiteConfig, nothing here checks for null.
     */
    protected SettingsStore getSettingsStore() {
        return getSessionHolder().getSession().getStore();
    }

    /**
     * The application object must be an ActivityState, or this cast throws ClassCastException.
     */
    protected ActivityState getApp() {
        return (ActivityState) getApplicationContext();
    }

    protected SharedPreferences getPreferences() {
        ActivityState app = this.getApp();

        return (app != null) ? app.getPreferences() : null;
    }

    public boolean isActivityDestroyed() { return isDestroyed(); }

    protected int dpToPx(int dp) {
        return ColorUtils2.dpToPx(this, dp);
    }

    /**
     * Fixed heights in dp, converted to pixels for the current screen density.
     */
    protected int getToolbarHeight() {
        return dpToPx(56);
    }

    protected int getTopBarHeight() {
        return dpToPx(60);
    }

    protected int getDefaultDirection() {
        return View.LAYOUT_DIRECTION_LTR;
    }

    /**
     * Clears only the immersive and hide-navigation bits and keeps the other system UI flags;
     * hideSystemUi sets the same two bits.
     */
    public void showSystemUi() {
        View decorView = this.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    }

    public void hideSystemUi() {
        View decorView = this.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * The window token is taken from the view of the fragment in the container. Without that
     * fragment or its view, nothing happens.
     */
    protected void hideKeyboard() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
        if (fragment != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = fragment.getView();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The shown flag is updated only when the bar was actually hidden. hideActionBar records
     * hidden even when there is no action bar.
     */
    protected void showActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if ( actionBar != null && !actionBar.isShowing() ) {
            actionBar.show();
            setActionBarShown(true);
        }
    }

    public void hideActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if ( actionBar != null ) {
            actionBar.hide();
        }
        setActionBarShown(false);
    }

    public int getNavigationBarSize() {
        return ColorUtils2.getNavigationBarHeight(this);
    }

    public int getStatusBarSize() {
        return ColorUtils2.getStatusBarHeight(this);
    }

    /**
     * The visible frame's top is 0 before layout. The system's status_bar_height dimension is then
     * used, and 0 is returned if it is not found either.
     */
    public int getStatusBarHeightPx() {
        Rect r = new Rect();
        View decorView = getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(r);
        int statusHeight = Math.max(r.top, 0);
        if (statusHeight == 0) {
            int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                statusHeight = getResources().getDimensionPixelSize(resId);
            }
        }
        return statusHeight;
    }

    /**
     * The support action bar reports 0 before layout, so the theme's actionBarSize is used then.
     * It needs an action bar to be set.
     */
    public int getActionBarHeight() {
        int height = getSupportActionBar().getHeight();
        if(height == 0) {
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                height = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
            }
        }
        return height;
    }

    public boolean hasCutout() {
        return ColorUtils2.hasCutout(this);
    }

    public boolean hasNavigationBar() {
        return ColorUtils2.hasNavigationBar(this);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * Lets content draw under both bars. The window colors are set to transparent only before
     * Android 15. The toolbar keeps its bottom padding and gets the top inset of the bars.
     */
    protected void setupTransparentBars(Toolbar toolbar) {
        Window w = getWindow();

        WindowCompat.setDecorFitsSystemWindows(w, false);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            w.setStatusBarColor(Color.TRANSPARENT);
            w.setNavigationBarColor(Color.TRANSPARENT);
        }

        if (toolbar != null) {
            int barColor = getBarColor();
            setStatusBarLight(barColor);
            ViewCompat.setOnApplyWindowInsetsListener(toolbar, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    DisplayCutoutCompat cutoutCompat = insets.getDisplayCutout();
                    int left = cutoutCompat != null ? cutoutCompat.getSafeInsetLeft() : 0;
                    int right = cutoutCompat != null ? cutoutCompat.getSafeInsetRight() : 0;

                    // The larger of bar inset and cutout safe inset wins on each side. Example: in
                    // landscape with a 80 px cutout on the left and no bar there, the left padding
                    // is 80.
                    left = Math.max(systemBars.left, left);
                    right = Math.max(systemBars.right, right);

                    v.setPadding(left, systemBars.top, right, v.getPaddingBottom());

                    return insets;
                }
            });
        }
    }

    /**
     * The navigation view's outer edge takes the larger of bar inset and cutout inset. The inner
     * edge keeps its padding and the bottom gets the bottom bar inset.
     */
    private void setupDrawerInsets(DrawerLayout drawer, NavigationView navView) {
        ViewCompat.setOnApplyWindowInsetsListener(navView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            DisplayCutoutCompat cutoutCompat = insets.getDisplayCutout();
            int left = cutoutCompat != null ? cutoutCompat.getSafeInsetLeft() : 0;
            int right = cutoutCompat != null ? cutoutCompat.getSafeInsetRight() : 0;
            left = Math.max(systemBars.left, left);
            right = Math.max(systemBars.right, right);

            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) v.getLayoutParams();
            int gravity = GravityCompat.getAbsoluteGravity(params.gravity, v.getLayoutDirection());
            // The drawer's gravity is resolved against its layout direction, so a start-gravity
            // drawer in a right-to-left layout counts as a right-side drawer.
            boolean ltr = (gravity & Gravity.LEFT) == Gravity.LEFT;

            if (ltr) {
                right = v.getPaddingEnd();
            } else {
                left = v.getPaddingStart();
            }

            v.setPaddingRelative(left, v.getPaddingTop(), right, systemBars.bottom);

            return insets;
        });

        // Requests insets at once, so the padding is right even when the view is already attached.
        ViewCompat.requestApplyInsets(navView);
    }

    /**
     * Re-runs the inset listener on the toolbar kept by setSupportActionBar, for example after the
     * bars or orientation change.
     */
    public void refreshInsets() {
        if (toolbar != null) {
            toolbar.requestApplyInsets();
        }
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // The toolbar is kept so refreshInsets can request insets for it again.
        this.toolbar = toolbar;
    }

    // ---- Reader screens: viewport, columns, font size and lock state ----
    public boolean isClosing() {
        return isFinishing();
    }

    /**
     * The reader defaults to one column and no page numbers; subclasses may override both.
     */
    public int getColumnCount() {
        return 1;
    }

    /** The reader's font size, the "font-size" setting (18 when unset). */
    public int getFontSize() {
        Object value = getPreferences().getAll().get("font-size");
        // The stored value may be a string or a number, since it is read as text. Example: "20"
        // gives 20, while an unset value, or one giving zero or less, gives 18.
        int size = value != null ? StringUtils.toInt(value.toString()) : 0;
        return size > 0 ? size : 18;
    }

    /** True while a security start screen (calculator, games) is up. */
    public boolean isLocked() {
        return isSpecialPage(getCurrentPage());
    }

    /**
     * The viewport size is the decor view's size, which is 0 before the first layout.
     */
    public int getViewportWidth() {
        return getWindow().getDecorView().getWidth();
    }

    public int getViewportHeight() {
        return getWindow().getDecorView().getHeight();
    }

    public boolean isPageNumbered() {
        return false;
    }

    /**
     * Any orientation other than landscape, including an undefined one, counts as portrait.
     */
    public boolean isPortrait() {
        return getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }
}
