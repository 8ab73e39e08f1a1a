/*
 * While attached to an activity, a tapped link starting with "tel:" in any letter case is dialed,
 * and any other link is opened as a URL.
 */
package app.ui;

public class LinkHandlerFragment extends HtmlContentFragment
{
   @Override public int getSectionId()
   {
      return 1;
   }

   @Override protected void onItemTapped( final String link )
   {
      if( getActivity() != null )
      {
         if( link.toLowerCase().startsWith( "tel:" ) )
            dialNumber( link );

         else
            openUrl( link );
      }
   }
}
