/*
 * Shows access-code content built from the callback's id in a dialog with no close button that
 * does not cancel on an outside touch, and handles links tapped in that content. A link holding
 * "code=" has its code pulled out and checked by the callback: a valid code dismisses the dialog
 * and hands the code on, and an invalid one shows an error message whose closing dismisses the
 * dialog and reports a close. The exact link "SHARE" shares the id, and any other link goes to the
 * base class. The callback must be set before layout or any link, since each of these calls it.
 */
package app.ui;

import app.data.Localization;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.StringUtils;

import app.share.ShareManager;
import app.common.DialogPayload;

public class AccessCodeDialog extends AboutDialogFragment
{
   /**
    * Host side of the dialog: it judges codes, receives the accepted one, hears about closes and
    * supplies the id shown and shared.
    */
   public interface AccessCodeCallback
   {
      boolean isValidCode( String code );

      void onCodeAccepted( String code );

      void onClose();

      String getId();
   }

   private AccessCodeCallback callback;

   /**
    * The top margin is stored through the base class helper, so it is applied the same way as for
    * other dialogs of that base.
    */
   public static AccessCodeDialog newInstance( int topMargin )
   {
      AccessCodeDialog fragment = new AccessCodeDialog();
      AboutDialogFragment.withTopMargin( fragment, topMargin );
      return fragment;
   }

   public void setCallback( final AccessCodeCallback callback )
   {
      this.callback = callback;
   }

   @Override protected boolean shouldShowCloseButton()
   {
      return false;
   }

   @Override protected boolean shouldCancelOnTouchOutside()
   {
      return false;
   }

   /**
    * Runs on each layout update, so the content is rebuilt from the current id each time; reset
    * clears the view before the new content is shown, and the scroll bar is kept visible instead
    * of fading.
    */
   @Override protected void onLayoutUpdated()
   {
      final String content = getSettingsStore().getContentBuilder().buildAccessCodeContent( callback.getId() );
      getContentView().setScrollbarFadingEnabled( false );
      getContentView().reset();
      getContentView().showContent( content );
   }

   /**
    * Both the close path and the error-message path dismiss first and then call onClose, so the
    * host hears about a close in the same way from either.
    */
   @Override protected void close()
   {
      dismiss();
      callback.onClose();
   }

   @Override protected void openLink( final String link )
   {
      // Matching is done on the normalized link, while the base class receives the link as it came
      // in.
      final String normalized = StringUtils.normalize( link );

      if( normalized.contains( "code=" ) )
      {
         // The code is the first run of word characters and "+" (the form's space, as in a code
         // typed in groups) after "code=" in the normalized link, e.g. "ab12" from "code=ab12&x=1".
         final Pattern pattern = Pattern.compile( "code=([\\w+]+)" );
         Matcher matcher = pattern.matcher( normalized );
         // If "code=" is followed by no word character or '+', find fails and the link is ignored
         // without a message.
         if( matcher.find() )
         {
            // Each '+' becomes a space before validation, e.g. "ab+12" is checked as "ab 12".
            final String code = matcher.group( 1 ).replace( '+', ' ' );
            if( callback.isValidCode( code ) )
            {
               dismiss();
               callback.onCodeAccepted( code );
            }

            else
               showDialog( "", getStrings().getMessages().get( "Access_Code_Incorrect" ), new DialogPayload()
               {
                  @Override public void onDialogClosed()
                  {
                     AccessCodeDialog.this.dismiss();
                     callback.onClose();
                  }
               } );
         }
      }

      else if( normalized.equals( "SHARE" ) )
         shareId();

      else
         super.openLink( link );
   }

   /**
    * Shares the text "ID: " followed by the callback's id, with the localized "Share_Via" string
    * as the title.
    */
   private void shareId()
   {
      final String id = callback.getId();
      final ShareManager shareManager = new ShareManager( getActivity(), getAppState() );
      shareManager.share( localize( "Share_Via" ), "ID: " + id );
   }

   private Localization getStrings()
   {
      return getAppState().getStore().getLocalization();
   }
}
