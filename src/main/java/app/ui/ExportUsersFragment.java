/*
 * Shows the access-code store's users as an HTML list page and, when the EXPORT link is tapped,
 * builds a CSV of the same users and shares it as a file named users.csv.
 */
package app.ui;

import app.users.UserList;

import app.util.StringUtils;

import app.share.ShareManager;

public class ExportUsersFragment extends HtmlContentFragment
{
  public static ExportUsersFragment create()
  {
    return new ExportUsersFragment();
  }

  @Override
  public int getSectionId() { return 20; }

  @Override
  protected void onRefresh()
  {
    UserList users = getServices().getAccessCodes().getUsers();
    String markup = getSettingsStore().getHtmlBuilder().buildUserListPage(users);
    getContentView().loadHtml(markup);
  }

  @Override
  protected void onItemTapped(String href)
  {
    if (StringUtils.normalizeLink(href).equals("EXPORT"))
      exportUsers();
  }

  public void exportUsers()
  {
    String value = getSettingsStore().getHtmlBuilder().buildUsersCsv(getServices().getAccessCodes().getUsers());
    // Line endings are converted to CRLF, the usual CSV convention, before the text is shared.
    String csv = StringUtils.normalizeLineEndings(value, "\r\n");

    ShareManager manager = new ShareManager(getActivity(), getAppContext());
    manager.shareFile(getLocalizedString("Share_Via"), csv, "users.csv");
  }
}
