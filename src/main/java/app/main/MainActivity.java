package app.main;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import app.content.ContentType;
import app.ui.BaseFragment;
import app.ui.SettingsFragment;
import app.ui2.BaseActivity;
import app.ui2.TrialListener;
import app.util.LocalizedStrings;
import menu.MenuEntry;
import ru.valneren.app.R;

/**
 * The app's activity: toolbar, drawer, the screens' container and the bottom navigation. It
 * checks the trial and the access on start and then shows the home screen.
 */
public class MainActivity extends BaseActivity implements TrialListener,
        BaseFragment.BottomNavigationMenuListener {
    // Drawer items besides the data file's entries (those are 1000 and up).
    static final int MENU_SHARE = 1;
    static final int MENU_USERS = 2;
    static final int MENU_ADD_USER = 3;
    static final int MENU_SETTINGS = 4;
    static final int MENU_ACCOUNT = 5;
    static final int MENU_PIN = 6;

    private View contentView;
    private boolean trialExpired;
    private boolean started;

    @Override
    public View createContentView() {
        if (contentView == null) {
            contentView = getLayoutInflater().inflate(R.layout.activity_main, null);
        }
        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseReaderActivity app = (BaseReaderActivity) getApplication();
        setSession(app.getBookSession());
        ensureContentView();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getBarColor());
        toolbar.setTitleTextColor(getActionBarTint());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getSessionHolder().getAppTitle());
        setupDrawer(R.id.drawerLayout, R.id.navigationView);
        buildDrawerMenu();
        applyDrawerTheme();
        tintOverflowIcon(R.id.toolbar);
        applyLayoutDirection();
        applyKeepScreenOn();
        started = savedInstanceState != null;
    }

    /** The trial and access checks run once, when the activity first shows (messages need it resumed). */
    @Override
    protected void onResume() {
        super.onResume();
        if (!started) {
            started = true;
            checkTrial();
            if (!trialExpired) {
                checkPermissionAndRun(granted -> {
                    if (granted) {
                        onScreenReady();
                    }
                });
            }
        }
    }

    @Override
    protected TrialListener getTrialListener() {
        return this;
    }

    @Override
    public void onTrialExpired() {
        trialExpired = true;
    }

    @Override
    protected int getContainerId() {
        return R.id.fragmentContainer;
    }

    private void buildDrawerMenu() {
        NavigationView navigationView = getNavigationView();
        Menu menu = navigationView.getMenu();
        menu.clear();
        configureMenu(menu, 1);
        addMenuItem(menu, MENU_SHARE, "Menu_Share");
        if (needsAccessCode()) {
            addMenuItem(menu, MENU_USERS, "Menu_Users");
            addMenuItem(menu, MENU_ADD_USER, "Menu_Add_User");
            addMenuItem(menu, MENU_PIN, "Menu_PIN");
        }
        addMenuItem(menu, MENU_SETTINGS, "Menu_Settings");
        addMenuItem(menu, MENU_ACCOUNT, "Menu_Account");
        navigationView.setNavigationItemSelectedListener(item -> {
            closeDrawer();
            onDrawerItem(item.getItemId());
            return true;
        });
    }

    private void addMenuItem(Menu menu, int id, String key) {
        menu.add(2, id, 2000 + id, getLocalizedString(key));
    }

    void onDrawerItem(int id) {
        if (id >= 1000) {
            handleMenuItemClick((MenuEntry) getSiteConfig().getMenuEntries().get(id - 1000));
            return;
        }
        switch (id) {
            case MENU_SHARE:
                showShareFragment();
                break;
            case MENU_USERS:
                onUsersAction(2);
                break;
            case MENU_ADD_USER:
                onUsersAction(1);
                break;
            case MENU_SETTINGS:
                replaceFragment(new SettingsFragment(), "Fragment-Settings");
                onFragmentsChanged();
                break;
            case MENU_ACCOUNT:
                showLogin();
                break;
            case MENU_PIN:
                showPinSetup();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getDrawerToggle() != null && getDrawerToggle().onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getDrawerToggle() != null) {
            getDrawerToggle().syncState();
        }
    }

    /** Access is granted: the home screen shows. */
    @Override
    protected void onScreenReady() {
        dismissDialog();
        unlockDrawer();
        showActionBar();
        resetAppBar();
        showHome();
    }

    /** The home screen: the book tabs of the current book. */
    protected void showHome() {
    }

    @Override
    protected void onFragmentsChanged() {
        syncFragmentPage();
        resetAppBar();
    }

    public void resetAppBar() {
        setTitle(getSessionHolder().getAppTitle());
    }

    public void resetLayout() {
        setBottomBarVisible(true);
    }

    // ---- Bottom navigation -------------------------------------------------------------------

    private BottomNavigationView getBottomNavigation() {
        return findViewById(R.id.bottomNavigation);
    }

    @Override
    public boolean isBottomBarVisible() {
        return getBottomNavigation().getVisibility() == View.VISIBLE;
    }

    @Override
    public void setBottomBarVisible(boolean visible) {
        getBottomNavigation().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onContentTypeShown(ContentType type) {
    }

    String text(String key) {
        return LocalizedStrings.INSTANCE.get(key);
    }

    Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(getContainerId());
    }

    // ---- Security: the PIN screen -----------------------------------------------------------

    @Override
    public String getAccessCode(String id) {
        return computeAccessCode(id);
    }

    @Override
    public void onPinRecoveryRequested() {
        showPinRecovery();
    }
}
