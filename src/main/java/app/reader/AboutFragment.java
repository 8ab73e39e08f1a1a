package app.reader;

import app.main.AppContext;
import app.main.BaseReaderActivity;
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

/**
 * About page. Reference links in its HTML open through the activity's LinkListener.
 */
public class AboutFragment extends LinkHandlerFragment {
    private LinkListener linkListener;
    private References references;

    private AppContext getBookContext() {
        return ((BaseReaderActivity)getReaderActivity()).getReaderHelper();
    }

    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        return fragment;
    }

    @Override
    protected void onRefresh() {
        setContentType(ContentType.ABOUT);
        String aboutId = getBookContext().getAboutBookId();

        // Reset on each render. "R-" links index into the references collected during this render.
        references = new References();

        String html = getBookContext().getLibrary().renderContent(aboutId, references);
        ContentWebView webView = getContentView();
        webView.loadHtml(html);
    }

    @Override
    protected void onItemTapped(String href) {
        String link = StringUtils.cleanLink(href);
        // For "R-<n>", n selects a reference from the last render and opens it at position 0.
        // Integer.parseInt throws if n is not a number.
        if (link.startsWith("R-")) {
            int refIndex = Integer.parseInt(link.substring(2));
            PlaylistHolder holder = references.getReference(refIndex);

            BookCollection collection = getBookContext().getCurrentState().getCollection();
            linkListener.openReference(collection, holder, 0);
        } else {
            super.onItemTapped(href);
        }
    }

    /**
     * The activity must implement both LinkListener and BottomNavigationMenuListener.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        if (activity instanceof Activity) {
            Activity context = (Activity)activity;

            try {
                linkListener = (LinkListener)context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context + " must implement LinkListener");
            }

            try {
                bottomNavigationListener = (BottomNavigationMenuListener)context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context + " must implement OnBottomNavigationMenuListener");
            }
        }
    }
}
