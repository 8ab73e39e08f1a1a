/*
 * Screen that reads one HTML file from the assets' documents folder and loads it into the
 * inherited web view. The file name comes from the arguments set by newInstance. The page is read
 * again each time onRefresh runs.
 */
package app.ui;

import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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

    /** Loads the HTML file "documents/<filename>" of the assets; an unknown file shows an empty page. */
    @Override
    protected void onRefresh() {
        String html = "";
        // For example, "help.html" opens "documents/help.html". A missing file, or a missing
        // argument giving "documents/null", throws IOException and leaves the page empty.
        try (InputStream in = getAssetManager().open("documents/" + requireArguments().getString("filename"))) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // no such document
        }
        getContentView().loadHtml(html);
    }
}
