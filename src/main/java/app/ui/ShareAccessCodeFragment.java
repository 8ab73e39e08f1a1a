/*
 * Shows an access code in a centred, dismissible dialog without a title and lets the user share it
 * as text. The code arrives through the arguments bundle, is read back in onCreate, and is
 * rendered as HTML each time the layout updates; a link whose normalized form starts with SHARE
 * sends it out.
 */
package app.ui;

import app.graphics.ColorUtils2;

import android.os.Bundle;
import android.view.Gravity;

import androidx.fragment.app.DialogFragment;

import app.util.StringUtils;

import app.share.ShareManager;

public class ShareAccessCodeFragment extends AboutDialogFragment
{
  private String accessCode;

  public static ShareAccessCodeFragment newInstance(String accessCode)
  {
    ShareAccessCodeFragment fragment = new ShareAccessCodeFragment();
    Bundle arguments = new Bundle();
    // Passing the code in the arguments lets Android restore it when the dialog is recreated.
    arguments.putString("access-code", accessCode);
    fragment.setArguments(arguments);

    return fragment;
  }

  private void shareAccessCode()
  {
    ShareManager mgr = new ShareManager(getActivity(), getAppContext());
      String text = "Code: " + StringUtils.formatInGroups(accessCode, 2);
    mgr.shareText(localize("Share_Via"), text);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Bundle arguments = getArguments();
    accessCode = arguments.getString("access-code");

    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    setDismissible(true);
  }

  @Override
  protected int getGravity()
    { return Gravity.CENTER; }

  /**
   * Half the screen height in integer arithmetic: a height of 1920 gives 960.
   */
  @Override
  protected int getMaxHeight()
    { return ColorUtils2.getScreenHeight(getActivity()) * 50 / 100; }

  /**
   * Ninety percent of the screen width, truncated by the cast: a width of 1080 gives 972.
   */
  @Override
  protected int getFixedWidth()
    { return (int) (ColorUtils2.getScreenWidth(getActivity()) * 0.90); }

  @Override
  protected void onLayoutUpdated()
  {
    String markup = getSettingsStore().getHtmlBuilder().buildAccessCodePage(accessCode);
    getContentView().clearContent();
    getContentView().loadHtml(markup);
  }

  @Override
  protected void openLink(String href)
  {
    String normalized = StringUtils.normalizeLink(href);
    if (normalized.startsWith("SHARE"))
      shareAccessCode();
  }
}
