/*
 * Renders the about book into the content web view and routes taps on its links. onRefresh asks
 * the library to render the book whose id the reader helper reports, handing it a fresh References
 * object that tap handling later reads back. Links of the form R-<index> open that stored
 * reference through the activity's LinkListener in the current collection, and all other links go
 * to the base handler. onAttach requires the host activity to implement both listener interfaces.
 */
package app.reader;

import app.main.AppContext;
import app.ui.BaseFragment.BottomNavigationMenuListener;
import app.ui.LinkHandlerFragment;
import app.link.LinkListener;
import app.content.ContentType;
import app.model.BookCollection;
import app.model.PlaylistHolder;
import app.model.References;
import app.view.ContentWebView;

import android.app.Activity;
import android.content.Context;

import app.util.StringUtils;

public class AboutFragment extends LinkHandlerFragment {
    private LinkListener linkListener;
    private References references;

    private AppContext getReaderHelper() {
        return getReaderActivity().getReaderHelper();
    }

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    protected void onRefresh() {
        setContentType(ContentType.ABOUT);
        String aboutId = getReaderHelper().getAboutBookId();

        // A new References is made on every refresh and handed to renderContent; onItemTapped
        // later looks up indices in this same object.
        references = new References();

        String html = getReaderHelper().getLibrary().renderContent(aboutId, references);
        ContentWebView webView = getContentView();
        webView.loadHtml(html);
    }

    @Override
    protected void onItemTapped(String href) {
        String link = StringUtils.cleanLink(href);
        // Example: R-3 yields index 3, since the two-character prefix is cut off before
        // Integer.parseInt, which throws NumberFormatException for a non-numeric suffix.
        if (link.startsWith("R-")) {
            int refIndex = Integer.parseInt(link.substring(2));
            PlaylistHolder holder = references.getReference(refIndex);

            BookCollection collection = getReaderHelper().getCurrentState().getCollection();
            linkListener.openReference(collection, holder, 0);
        } else {
            super.onItemTapped(href);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            Activity activity = (Activity)context;

            // A failed cast is rethrown with a message naming the activity; a context that is not
            // an Activity leaves both listeners unset.
            try {
                linkListener = (LinkListener)activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement LinkListener");
            }

            try {
                bottomNavigationListener = (BottomNavigationMenuListener)activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement OnBottomNavigationMenuListener");
            }
        }
    }
}
