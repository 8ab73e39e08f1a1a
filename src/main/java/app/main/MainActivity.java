/*
 * Hosts the app's screens in one container, with a toolbar, drawer and bottom navigation around
 * it. onCreate builds the UI once. The first onResume runs the trial check and then the permission
 * check, and granted access leads to onScreenReady, which unlocks the drawer and shows the book
 * tabs as home. Song taps, annotations and openReference all go through showReference, which finds
 * and loads the chapter and then pushes a ChapterFragment. The started, trialExpired and
 * navigationUnlocked flags, along with the per-book tab and list-position maps, live only as long
 * as this activity instance.
 */
package app.main;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import app.common.SettingsHost;
import app.content.ContentType;
import app.settings.SettingItem;
import app.ui.BaseFragment;
import app.ui.SettingsFragment;
import app.ui.StatusFragment;
import app.ui2.BaseActivity;
import app.ui2.TrialListener;
import app.util.LocalizedStrings;
import ru.valneren.app.R;

/**
 * The app's activity: toolbar, drawer, the screens' container and the bottom navigation. It
 * checks the trial and the access on start and then shows the home screen.
 */
public class MainActivity extends BaseActivity implements TrialListener,
        BaseFragment.BottomNavigationMenuListener, app.reader.SongListFragment.OnSongSelectedListener,
        app.reader.ReaderFragment.OnFragmentDestroyedListener, app.reader.ReaderFragment.OnReloadLibraryListener,
        app.reader.ChapterFragment.OnPageLoadedListener, app.link.LinkListener,
        app.versions.picker.LayoutPicker.PickerListener,
        app.reader.AnnotationsFragment.OnAnnotationsListener {
    // Drawer items besides the data file's entries (those are 1000 and up).
    static final int MENU_SHARE = 1;
    /**
     * The drawer adds these items with order 2000 + id, so they appear in id order.
     */
    static final int MENU_USERS = 2;
    static final int MENU_ADD_USER = 3;
    static final int MENU_SETTINGS = 4;
    static final int MENU_ACCOUNT = 5;
    static final int MENU_PIN = 6;

    /**
     * The view is inflated on first request and reused, so repeated calls return the same
     * hierarchy.
     */
    private View contentView;
    /**
     * Set through onTrialExpired; onResume reads it right after checkTrial to decide whether to
     * skip the permission step.
     */
    private boolean trialExpired;
    /**
     * This is true from the start when the activity is recreated from saved state, so the trial
     * and access checks run only once per launch. buildBottomNavigation also reads it.
     */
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
        // The Application must be a BaseReaderActivity, or this cast throws ClassCastException.
        BaseReaderActivity app = (BaseReaderActivity) getApplication();
        setSession(app.getBookSession());
        // The content view must exist before the findViewById calls below.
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
        // This must be set before buildBottomNavigation, which uses it to decide whether the bar
        // starts visible.
        started = savedInstanceState != null;
        buildBottomNavigation();
    }

    /** The trial and access checks run once, when the activity first shows (messages need it resumed). */
    @Override
    protected void onResume() {
        super.onResume();
        if (!started) {
            started = true;
            checkTrial();
            if (!trialExpired) {
                // Only granted access reaches the home screen; a denial leaves the activity as it
                // was.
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
        // The menu is cleared first, so rebuilding it after a language change does not duplicate
        // items.
        menu.clear();
        configureMenu(menu, 1);
        addMenuItem(menu, MENU_SHARE, "Menu_Share");
        // The users, add-user and PIN items appear only when an access code is needed.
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
        // The title is captured in the current interface language at build time, which is why
        // onSettingChanged rebuilds the whole menu.
        menu.add(2, id, 2000 + id, getLocalizedString(key));
    }

    void onDrawerItem(int id) {
        // Ids from 1000 up index the data file's menu entries. For example, id 1003 opens entry 3.
        if (id >= 1000) {
            handleMenuItemClick(getSiteConfig().getMenuEntries().get(id - 1000));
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
                // onFragmentsChanged follows the replace so the page state and the toolbar title
                // match the settings screen.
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
        // The drawer toggle gets the first look, so the home button opens and closes the drawer
        // instead of acting as "up".
        if (getDrawerToggle() != null && getDrawerToggle().onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getDrawerToggle() != null) {
            // Syncing after the state is restored makes the toggle icon match a drawer that was
            // left open.
            getDrawerToggle().syncState();
        }
    }

    /** Access is granted: the home screen shows. */
    @Override
    protected void onScreenReady() {
        // The dialog is dismissed and the drawer unlocked before the home is shown. Unlocking the
        // drawer is also what makes the bottom bar visible.
        dismissDialog();
        unlockDrawer();
        showActionBar();
        resetAppBar();
        showHome();
    }

    /** The home screen: the book tabs of the current book. */
    protected void showHome() {
        showBookTabs();
    }

    @Override
    protected void onFragmentsChanged() {
        // The page state is synced first, because the title chosen by resetAppBar depends on the
        // current page.
        syncFragmentPage();
        resetAppBar();
    }

    public void resetAppBar() {
        setTitle(getPageTitle());
    }

    public void resetLayout() {
        // A screen that hid the bottom bar brings it back through this call.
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

    /** Marks the type's item as the one shown, without opening it again. */
    @Override
    public void onContentTypeShown(ContentType type) {
        // Item ids are the ordinal plus one, as in buildBottomNavigation. A type without an item
        // gives null and is ignored.
        MenuItem item = getBottomNavigation().getMenu().findItem(type.ordinal() + 1);
        if (item != null) {
            item.setChecked(true);
        }
    }

    Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(getContainerId());
    }

    // Drawer content ------------------------------------------------------------------------

    /** The toolbar title: the document's or the feed's title on those pages, else the app's. */
    private String getPageTitle() {
        String title = getCurrentPage() == 8 ? getCurrentDocumentTitle()
                : getCurrentPage() == 9 ? getCurrentFeedTitle() : "";
        // A page without its own title, or any other page, falls back to the app's title.
        return title.isEmpty() ? getSessionHolder().getAppTitle() : title;
    }

    /** Opens item itemIndex of a feed (a tap in FeedFragment's list). */
    public void showFeedItem(String feedId, int itemIndex) {
        openFeedItem(feedId, itemIndex);
    }

    // Settings

    @Override
    public StatusFragment createKeyboardDialog(int index, SettingsHost host) {
        // One StatusFragment per index is created, and the host is not used.
        return StatusFragment.newInstanceForIndex(index);
    }

    /** Stores the chosen value; the interface strings, layout direction and keep-screen-on follow it. */
    @Override
    public void onSettingChanged(SettingItem setting) {
        // The value is stored before anything reacts to it, and super runs last.
        getSettingsStore().putString(setting.getKey(), setting.getValue());
        if ("interface-language".equals(setting.getKey())) {
            // After the language switch, the drawer is rebuilt and each bottom item is retitled,
            // because both captured their titles when they were created.
            LocalizedStrings.INSTANCE.setLanguage(getSiteConfig().getLanguage().getCode());
            buildDrawerMenu();
            Menu navigation = getBottomNavigation().getMenu();
            for (int i = 0; i < navigation.size(); i++) {
                MenuItem item = navigation.getItem(i);
                // The item id minus one maps back to its ContentType.
                item.setTitle(getNavigationTitle(ContentType.values()[item.getItemId() - 1]));
            }
            applyLayoutDirection();
        }
        applyKeepScreenOn();
        super.onSettingChanged(setting);
    }

    // Reader
    private final java.util.Map<String, Integer> selectedTabs = new java.util.HashMap<>();
    /**
     * Keys are "<book id>/<order key>"; for example, book "b1" in order "title" is stored under
     * "b1/title". The value is {first row, offset}, and it is replaced whole by setListPosition.
     */
    private final java.util.Map<String, int[]> listPositions = new java.util.HashMap<>();

    private app.model.AudioController getBookSession() {
        return ((BaseReaderActivity) getApplication()).getBookSession();
    }

    /** The current book's tabs replace whatever the container shows, with no way back. */
    private void showBookTabs() {
        app.model.Book book = getBookSession().getCurrentBook();
        if (book != null) {
            Fragment fragment = app.reader.BookTabsFragment.newInstance(book.getId());
            // The tabs replace the container without adding to the back stack, so back cannot
            // return to what they covered. With no current book, nothing changes.
            getSupportFragmentManager().beginTransaction().replace(getContainerId(), fragment, "Fragment-Book").commit();
            applyFragmentPage(fragment);
        }
    }

    /** The tab last selected in the book's tabs (0 at first). */
    public int getSelectedTab(String bookId) {
        Integer index = selectedTabs.get(bookId);
        return index != null ? index : 0;
    }

    public void setSelectedTab(String bookId, int index) {
        selectedTabs.put(bookId, index);
    }

    /** The first row shown of the book's song list in the order. */
    public int getListPosition(String bookId, app.model.SongOrder order) {
        int[] position = listPositions.get(bookId + "/" + order.getKey());
        // A book or order never saved gives row 0, and getListOffset likewise gives offset 0.
        return position != null ? position[0] : 0;
    }

    /** How far (pixels, negative up) that row's top edge was from the list's top. */
    public int getListOffset(String bookId, app.model.SongOrder order) {
        int[] position = listPositions.get(bookId + "/" + order.getKey());
        return position != null ? position[1] : 0;
    }

    public void setListPosition(String bookId, app.model.SongOrder order, int position, int offset) {
        listPositions.put(bookId + "/" + order.getKey(), new int[] {position, offset});
    }

    @Override
    public void onSongSelected(app.model.Song song) {
        app.model.BookCollection collection = getBookSession().getBookCollection();
        // The song is opened in the session's book collection with no verse, in pane 0.
        openReferenceNow(new app.model.PlaylistHolder(collection.getId(), song.getBook().getId(), song.getNumber(), null));
    }

    /** Shows the reference, in the collection when it names none (null: the current one). */
    @Override
    public void openReference(app.model.BookCollection collection, app.model.PlaylistHolder reference, int pane) {
        // The reference's own collection id wins. With none, the given collection's id is used,
        // and if that is null the reference keeps its own value, which findChapter treats as the
        // current collection.
        String collectionId = reference.hasCollectionId() || collection == null
                ? reference.getCollectionId() : collection.getId();
        showReference(new app.model.PlaylistHolder(collectionId, reference.getBookId(), reference.getChapter(),
                reference.getVerse()), pane);
    }

    public void openReferenceNow(app.model.PlaylistHolder reference) {
        showReference(reference, 0);
    }

    /** Shows the reference's chapter over the current screen (back returns), titled with its title. */
    private void showReference(app.model.PlaylistHolder reference, int pane) {
        app.model.BookPosition chapter = findChapter(reference);
        if (chapter == null) {
            // The localized message has "%reference%" replaced by the reference's text.
            showInfoMessage(getLocalizedString("Reference_Not_Found").replace("%reference%", reference.getReference()));
            return;
        }
        // The session's position for the pane is set before the ChapterFragment is created.
        getBookSession().setPosition(pane, chapter);
        replaceFragment(app.reader.ChapterFragment.newInstance(reference), "Fragment-Chapter");
        // Running the transaction at once puts the fragment in place before the toolbar gets the
        // chapter's title.
        getSupportFragmentManager().executePendingTransactions();
        setLayoutTitle(chapter.getTitle());
    }

    private app.model.BookPosition findChapter(app.model.PlaylistHolder reference) {
        // A reference without a collection id is looked up in the current collection.
        app.model.BookCollection collection = reference.hasCollectionId()
                ? getBookSession().getCollection(reference.getCollectionId()) : getBookSession().getCurrentCollection();
        app.model.Book book = collection != null ? collection.getBook(reference.getBookId()) : null;
        if (book == null) {
            return null;
        }
        ((BaseReaderActivity) getApplication()).getReaderHelper().ensureLoaded(collection, book);
        return book.getChapter(reference.getChapter());
    }

    public void setLayoutTitle(String title) {
        setTitle(title);
    }

    /** The book's tabs are in place: the bar shows the app's title again. */
    @Override
    public void onPagesLoaded() {
        resetAppBar();
    }

    /** A reader screen has gone: the page state follows what the container shows now. */
    @Override
    public void onFragmentDestroyed(app.reader.ReaderFragment fragment) {
        // While the activity is finishing, its fragments are being torn down, so the page state is
        // not synced.
        if (!isFinishing()) {
            syncFragmentPage();
        }
    }

    /** The library is read again from the data file and the home screen shows it. */
    @Override
    public void onReloadLibrary() {
        app.model.AudioController session = getBookSession();
        // The session is reloaded from its own data together with the activity's preferences
        // before the tabs are rebuilt from it.
        session.load(session.getData(), getPreferences());
        showBookTabs();
    }

    // Bible picker
    /** The downloaded Bible joins the session's collections (in place of one with its id); the home shows. */
    @Override
    public void onBibleAdded(app.model.BookCollection collection) {
        java.util.List<app.model.BookCollection> collections = getBookSession().getCollections();
        // Removing any collection with the same id first keeps one collection per id; the
        // session's own list is changed in place.
        collections.remove(getBookSession().getCollection(collection.getId()));
        collections.add(collection);
        showHome();
        // The localized message receives the Bible's name as its only argument.
        showInfoMessage(LocalizedStrings.INSTANCE.format("YouVersion_Bible_Added", new Object[] {collection.getName()}));
    }

    // Annotations

    /** A tapped annotation shows its reference. */
    @Override
    public void onAnnotationOpened(app.model.PlaylistHolder holder) {
        // Both annotation callbacks go to the reference in pane 0.
        openReferenceNow(holder);
    }

    /** A note is edited at its reference. */
    @Override
    public void onAnnotationEdited(app.annotation.Annotation annotation) {
        openReferenceNow(annotation.getHolder());
    }

    // Bottom navigation
    private boolean navigationUnlocked;

    /**
     * One item (id: the type's ordinal + 1) for each content type with a screen. The bar shows while
     * the drawer is unlocked (not on the start screens), and again after each change of screen.
     */
    private void buildBottomNavigation() {
        BottomNavigationView navigation = getBottomNavigation();
        Menu menu = navigation.getMenu();
        for (ContentType type : ContentType.values()) {
            if (isContentTypeVisible(type)) {
                // Items are added in ordinal order, with ids of ordinal + 1. Types hidden at build
                // time get no item until the activity is recreated.
                menu.add(0, type.ordinal() + 1, type.ordinal(), getNavigationTitle(type)).setIcon(getContentTypeIcon(type));
            }
        }
        android.content.res.ColorStateList tint = new android.content.res.ColorStateList(
                new int[][] {{android.R.attr.state_checked}, {}}, new int[] {getBarColor(), 0xFF757575});
        navigation.setItemIconTintList(tint);
        navigation.setItemTextColor(tint);
        navigation.setOnNavigationItemSelectedListener(item -> {
            showContentType(ContentType.values()[item.getItemId() - 1]);
            return true;
        });
        // After every back-stack change the bar follows the unlock state, and when the home tabs
        // are uncovered again the Contents item is marked.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            setBottomBarVisible(navigationUnlocked);
            if (getCurrentFragment() instanceof app.reader.BookTabsFragment) {
                onContentTypeShown(ContentType.CONTENTS);
            }
        });
        // A fresh start keeps the bar hidden until unlockDrawer runs. A recreated activity shows
        // it at once unless a start screen is up.
        navigationUnlocked = started && !isStartScreenShown();
        setBottomBarVisible(navigationUnlocked);
    }

    /** "Nav_Contents", "Nav_About", "Nav_Chat" in the interface language. */
    private String getNavigationTitle(ContentType type) {
        String name = type.name();
        // Lower-casing with Locale.ROOT gives the same key under every device locale, for example
        // CONTENTS gives "Nav_Contents" even under a Turkish locale.
        return getLocalizedString("Nav_" + name.charAt(0) + name.substring(1).toLowerCase(java.util.Locale.ROOT));
    }

    /** Whether a start screen is up (the page state is lost when the activity is made anew). */
    private boolean isStartScreenShown() {
        // Any one of these tags present in the fragment manager counts as a start screen.
        for (String tag : new String[] {"Fragment-Calculator", "Fragment-Falling-Blocks", "Fragment-Snake",
                "Fragment-Users-Register"}) {
            if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
                return true;
            }
        }
        return false;
    }

    /** The icon of the type's item; 0 for the types without a screen (PLANS, SEARCH). */
    private static int getContentTypeIcon(ContentType type) {
        // A result of 0 is what isContentTypeVisible uses to leave a type out of the bar.
        switch (type) {
            case CONTENTS:
                return R.drawable.ic_nav_contents;
            case ABOUT:
                return R.drawable.ic_nav_about;
            case CHAT:
                return R.drawable.ic_nav_chat;
            default:
                return 0;
        }
    }

    /** A type with a screen; the song book only when the session has contents. */
    boolean isContentTypeVisible(ContentType type) {
        // Contents also needs the session to report contents.
        return getContentTypeIcon(type) != 0 && (type != ContentType.CONTENTS || getBookSession().hasContents());
    }

    /** Opens the type's screen unless it shows already; the song book is the home, under every other screen. */
    private void showContentType(ContentType type) {
        Fragment shown = getCurrentFragment();
        if (type == ContentType.CONTENTS) {
            // When other screens are stacked, popping them all reveals the home below. Otherwise
            // the home is opened only if it is not already shown.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else if (!(shown instanceof app.reader.BookTabsFragment)) {
                showHome();
            }
        } else if (type == ContentType.ABOUT && !(shown instanceof app.reader.AboutFragment)) {
            replaceFragment(app.reader.AboutFragment.newInstance(), "Fragment-About");
            onFragmentsChanged();
        } else if (type == ContentType.CHAT && !(shown instanceof app.reader.AssistantFragment)) {
            replaceFragment(app.reader.AssistantFragment.newInstance(), "Fragment-Assistant");
            onFragmentsChanged();
        }
    }

    @Override
    protected void lockDrawer() {
        super.lockDrawer();
        // Locking hides the bar and records that state so the back-stack listener keeps it hidden.
        navigationUnlocked = false;
        setBottomBarVisible(false);
    }

    @Override
    protected void unlockDrawer() {
        super.unlockDrawer();
        // Unlocking is the step that makes the bar visible after access is granted.
        navigationUnlocked = true;
        setBottomBarVisible(true);
    }

    // ---- Security: the PIN screen -----------------------------------------------------------

    @Override
    public String getAccessCode(String id) {
        // The code for the given id is computed by computeAccessCode.
        return computeAccessCode(id);
    }

    @Override
    public void onPinRecoveryRequested() {
        showPinRecovery();
    }
}
