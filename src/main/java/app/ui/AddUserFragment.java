/*
 * Lets a user fill in an HTML form whose submit link carries the field values, then turns that
 * link into a new User and completes it according to the configured mode. A tapped form link goes
 * to submitRegistration, which validates the values and then finishes at once, or, when an
 * Internet check is needed, continues through the connection check, sign-in and the remote
 * add-user call before completeStep. The submitting flag is shared by all these steps: it is set
 * when a submission starts, makes onItemTapped ignore taps, and is cleared on each failure path,
 * after a registration page is shown, and on refresh.
 */
package app.ui;

import app.platform.ConnectionChecker;

import app.config.UsersConfig;
import app.config.AudioHost;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.database.Database;
import app.database.DatabaseCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.users.FieldValues;
import app.users.User;
import app.users.UserField;

import app.util.DateUtils;
import app.util.StringUtils;

import org.sil.app.lib.common.analytics.AnalyticsEventAddUser;
import org.sil.app.lib.common.analytics.AnalyticsEventRegisterUser;

import app.ui2.AccessCodeStore;
import app.ui2.RemoteDatabase;

import app.model.AnalyticsContext;

// Adds a user, either by registering this installation in the remote database
// or by creating a user whose access code is then shared.
public class AddUserFragment extends HtmlContentFragment
{
  /**
   * True while a submission is in progress; onItemTapped ignores every tap while it is set, so a
   * second submit cannot start a parallel chain of callbacks.
   */
  private boolean submitting = false;
  /**
   * Built in submitRegistration and read by the later asynchronous steps, so it must exist before
   * addUserToDatabase, completeStep, trackAddUser or showAccessCodeDialog runs.
   */
  private User newUser;
  private int sectionId;

  public static AddUserFragment newInstance(int sectionId)
  {
    AddUserFragment fragment = new AddUserFragment();
    fragment.setSectionId(sectionId);
    return fragment;
  }

  private UsersConfig getUsersConfig()
  {
    return getAppContext().getConfig().getUsersConfig();
  }

  private AccessCodeStore getAccessCodeStore()
  {
    return getServices().getAccessCodes();
  }

  private boolean isRegisterMode()
    { return getUsersConfig().getMode() == AudioHost.REGISTER; }

  /**
   * Puts ", " only between items, so ["Name", "Email"] gives "Name, Email" and an empty list gives
   * an empty string.
   */
  private String joinWithComma(List<String> items)
  {
    StringBuilder sb = new StringBuilder();
    for (String item : items) {
      if (sb.length() > 0) sb.append(", ");
      sb.append(item);
    }
    return sb.toString();
  }

  private void submitRegistration(String encoded)
  {
    submitting = true;

    // Each match is one query-style pair after ? or &: group 1 is the key, group 2 the value up to
    // the next = or &. For "?input-name=Ann&device-id=1234" this yields the field "name" with
    // "Ann" and the access code "1234".
    Pattern pattern = Pattern.compile("[?&]([A-Za-z0-9-_]+)=([^=&]+)");
    Matcher matcher = pattern.matcher(encoded);

    String accessCode = "";
    List<String> missingFields = new ArrayList<String>();
    FieldValues fields = new FieldValues();
    while (matcher.find())
    {
      String field = matcher.group(1);
      if (field == null)
        continue;

      String value = decodeValue(matcher.group(2)).trim();
      // Keys starting with "input-" become form fields with that six-character prefix removed,
      // device-id sets the access code, and any other key is ignored.
      if (field.startsWith("input-"))
        fields.put(field.substring(6), value);
      else if (field.equals("device-id"))
        accessCode = value;
    }

    boolean valid = true;
    AudioHost mode = getUsersConfig().getMode();
    // An empty access code in code-required mode reports only that code as missing; the
    // required-field checks run only when this case does not apply.
    if (StringUtils.isEmpty(accessCode) && (mode == AudioHost.CODE_REQUIRED))
    {
      valid = false;
      missingFields.add(getLocalizedString("Security_Device_Id"));
    }
    else
    {
      for (UserField field : getUsersConfig().getFields())
      {
        if (field.isRequired() && !fields.contains(field.getKey()))
        {
          valid = false;
          missingFields.add(field.getLabel().getText());
        }
      }
    }

    if (!valid)
    {
      String fieldList = joinWithComma(missingFields);
      showMessage(getLocalizedString("User_Missing_Fields") + "\n" + fieldList);
      submitting = false;
    }
    else
    {
      if (mode == AudioHost.CODE_REQUIRED)
        fields.put("accessCode", StringUtils.formatInGroups(listener.localize(accessCode), 2));

      newUser = new User();
      newUser.setDate(new Date());
      newUser.setFields(fields);

      AccessCodeStore store = getAccessCodeStore();
      // Links the new user to the local admin user when one exists.
      if (store.hasAdminUser())
        newUser.setAdminUserId(store.getAdminUserId());

      // Register mode always needs the network, other modes only when the "require-internet"
      // setting is true; without a check, completeStep runs directly and the remote database is
      // never contacted.
      if (needsInternetCheck())
      {
        // Check Internet connectivity
        getSettingsStore().checkInternetConnection(getActivity(), new ConnectionChecker.Listener() {

          @Override
          public void onResult(boolean hasNetwork)
          {
            if (hasNetwork)
              continueRegistration();
            else
            {
              showMessage(getLocalizedString("User_Check_Internet"));
              submitting = false;
            }
          }
        });
      }
      else
        completeStep();
    }
  }

  private boolean needsInternetCheck()
    { return isRegisterMode() || getUsersConfig().getSettings().getBoolean("require-internet"); }

  private void continueRegistration()
  {
    ensureSignedIn();
  }

  // Sign in to the remote database if we haven't already done so.
  private void ensureSignedIn()
  {
    Database db = getRemoteDb();

    DatabaseCallback callback =
      new DatabaseCallback() {
        @Override
        public void onSuccess()
          { addUserToDatabase(); }

        @Override
        public void onFailure(String programName, String msg)
        {
          Log.e("AddUser", "Failed to sign in: " + msg);
          showMessage(getLocalizedString("User_Database_Sign_In_Error"));
          submitting = false;
        }
      };

    // Signs in only once; when already signed in, the add-user call runs directly, otherwise it
    // runs from the success callback.
    if (!db.isSignedIn())
      db.signIn(callback);
    else
      addUserToDatabase();
  }

  private void addUserToDatabase()
  {
    DatabaseCallback addUserCallback =
      new DatabaseCallback() {
        @Override
        public void onSuccess()
          { completeStep(); }

        @Override
        public void onFailure(String programName, String msg)
        {
          Log.e("AddUser", "Failed to add user");
          showMessage(getLocalizedString("User_Database_Add_User_Error"));
          submitting = false;
        }
      };

    if (isRegisterMode())
    {
      // In register mode the new user takes the signed-in remote user id, which is why sign-in
      // must finish first; saveRegisteredUserId and trackAddUser later read this id.
      newUser.setId(getRemoteDb().getUserId());
    }

    getRemoteDb().addUser(getAppContext().getAppId(), newUser, addUserCallback);
  }

  private void completeStep()
  {
    // Analytics are sent before the mode-specific work, whatever the mode.
    trackAddUser();

    String markup;
    switch (getUsersConfig().getMode())
    {
      case REGISTER:
        saveRegisteredUserId();
        markup = getSettingsStore().getHtmlBuilder().buildRegistrationPage(newUser);
        getContentView().loadHtml(markup);
        submitting = false;
        break;

      case CODE_REQUIRED:
        // Store the new user and share its access code
        getAccessCodeStore().addUser(newUser, new Date());
        showAccessCodeDialog();

        FragmentActivity activity = getActivity();
        // Leaves this screen once the share dialog has been requested; with no activity attached,
        // neither the dialog nor this step happens.
        if (activity != null)
          activity.onBackPressed();

        break;

      default:
        break;
    }
  }

  private RemoteDatabase getRemoteDb()
    { return getServices().getDatabase(); }

  private void trackAddUser()
  {
    AnalyticsContext context = getAppContext();
    if (!context.getConfig().getAnalyticsSettings().isEnabled())
      return;

    String applicationName = context.getAppName();
    String applicationVersion = context.getAppVersion();
    // Register mode reports the new user's id; other modes report the local admin id instead.
    if (isRegisterMode())
    {
      String registeredUserId = newUser.getId();
      Log.i("AB-Analytics", String.format("UsersAddFragment::trackAddUser name=%s, version=%s, user=%s", applicationName, applicationVersion, registeredUserId));

      AnalyticsEventRegisterUser event = new AnalyticsEventRegisterUser();
      event.withAttribute("regUserAppName", applicationName)
          .withAttribute("regUserAppVersion", applicationVersion)
          .withAttribute("regUserId", registeredUserId);

      getServices().getAnalytics().logRegisterUser(event);
    }
    else
    {
      String adminUserId = getAccessCodeStore().getAdminUserId();
      Log.i("AB-Analytics", String.format("UsersAddFragment::trackAddUser name=%s, version=%s, admin=%s", applicationName, applicationVersion, adminUserId));

      AnalyticsEventAddUser event = new AnalyticsEventAddUser();
      event.withAttribute("addUserAppName", applicationName)
          .withAttribute("addUserAppVersion", applicationVersion)
          .withAttribute("addUserAdminId", adminUserId);

      getServices().getAnalytics().logAddUser(event);
    }
  }

  private void saveRegisteredUserId()
  {
    // This device has now been registered, so remember the registered user ID.
    SharedPreferences.Editor editor = getSharedPreferences().edit();
      editor.putString("registered-user-id", newUser.getId());
    // apply updates the in-memory preferences at once and writes to disk in the background.
    editor.apply();
  }

  private void showAccessCodeDialog()
  {
    FragmentActivity activity = getActivity();
    if (activity != null)
    {
      // DialogFragment.show() will take care of adding the fragment
      // in a transaction.  We also want to remove any currently showing
      // dialog, so make a transaction we can use
      FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

      // Remove the old fragment if present
      Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("Fragment-Users-Show-Access-Code");
      // Removing any dialog already shown under the same tag in the same transaction keeps only
      // one access-code dialog on screen.
      if (prev != null)
        ft.remove(prev);

      // Create and show the dialog.
      ShareAccessCodeFragment fragment = ShareAccessCodeFragment.newInstance(newUser.getFields().get("accessCode").replace(" ", ""));
      fragment.show(ft, "Fragment-Users-Show-Access-Code");
    }
  }

//<editor-fold desc="Setters">

  public void setListener(AddUserCallbacks listener)
    { this.listener = listener; }
  /**
   * Must be set before links are tapped, since skip, dismiss and a code-required submission call
   * it without a null check.
   */
  private AddUserCallbacks listener;

  public void setSectionId(int value)
    { sectionId = value; }

//</editor-fold>

  @Override
  public int getSectionId()
    { return sectionId; }

  @Override
  protected void onRefresh()
  {
    String markup = getSettingsStore().getHtmlBuilder().buildAddUserPage();
    getContentView().clearContent();
    getContentView().loadHtml(markup);
    // Reloading the form also clears the submitting flag, so taps work again.
    submitting = false;
  }

  @Override
  protected void onItemTapped(String href)
  {
    if (submitting)
      return;

    String lowerHref = href.toLowerCase();
    String normalized = StringUtils.normalizeLink(href);
    if (normalized.contains("device-id=") || normalized.contains("input-"))
      submitRegistration(normalized);
    else if (normalized.equals("SKIP"))
      skipRegistration();
    else if (lowerHref.startsWith("http://") || lowerHref.startsWith("https://") || lowerHref.startsWith("mailto:"))
      openUrl(href);
    else if (lowerHref.startsWith("tel:"))
      dialNumber(href);
    else
      handleDismiss();
  }

  private void saveSkipDate()
  {
    // Remember the date the user skipped registration.
    SharedPreferences.Editor editor = getSharedPreferences().edit();
    // Stored as text with a four-digit year, two-digit month and two-digit day joined by hyphens.
    String skipDate = new SimpleDateFormat("yyyy-MM-dd").format(DateUtils.now());
    editor.putString("registration-skip-date", skipDate);
    editor.apply();
  }

  private void skipRegistration()
  {
    saveSkipDate();
    // The skip date is saved before the listener is told, so it is already in preferences when the
    // callback runs.
    listener.onSkip();
  }

  private void handleDismiss()
  {
    listener.onDismiss();
  }

  /**
   * Implemented by the host: onDismiss and onSkip report how the user left the form, and localize
   * converts the access code before it is stored.
   */
  public interface AddUserCallbacks
  {
    public void onDismiss();
    public void onSkip();

    public String localize(String key);
  }
}
