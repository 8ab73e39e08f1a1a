package app.ui;

import android.os.Bundle;

/**
 * Shows a document of the assets.
 */
public class DocumentFragment extends HtmlContentFragment {
    public static DocumentFragment newInstance(String filename) {
        DocumentFragment fragment = new DocumentFragment();
        Bundle args = new Bundle();
        args.putString("filename", filename);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getSectionId() {
        return 8;
    }
}
