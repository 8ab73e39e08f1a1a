/*
 * Lists the saved annotations of one type, lets the user sort them, and opens, edits, deletes or
 * shares single entries through links in the web view. onRefresh fetches the AnnotationManager,
 * loads every annotation with AnnotationLoader, keeps those the manager filters for this
 * fragment's type and sort key, and loads the manager's formatted page into the web view.
 * annotationsByIndex maps list positions to annotations and is rebuilt after each load or resort,
 * and tapped links carry one of these positions. Because annotationManager is first set in
 * onRefresh, sorting, sharing and taps rely on a refresh having run.
 */
package app.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;

import app.main.AnnotationLoader;
import app.annotation.Annotation;
import app.annotation.AnnotationList;
import app.annotation.AnnotationManager;
import app.annotation.AnnotationType;
import app.annotation.SortKey;
import app.view.ContentWebView;
import app.share.ShareManager;
import app.model.BookCollection;
import app.model.PlaylistHolder;
import app.resource.StringBundle;
import app.util.StringUtils;

public class AnnotationsFragment extends AppFragment {
    private AnnotationType annotationType;
    private AnnotationManager annotationManager;

    /**
     * Keys are positions in annotations at the time of the last indexing; deleting removes one key
     * without renumbering the rest.
     */
    private SparseArray annotationsByIndex;
    private AnnotationList annotations;
    private SortKey sortKey = SortKey.DATE_MODIFIED;

    private OnAnnotationsListener annotationListener;

    public interface OnAnnotationsListener {
        void onAnnotationOpened(PlaylistHolder holder);
        void onAnnotationEdited(Annotation annotation);
    }

    private void updateTitle() {
        String title = annotationManager.formatTitle(annotations, annotationType);
        ContentWebView webView = getContentView();
        webView.loadHtml(title);
    }

    private SortKey getSortKey() {
        return sortKey;
    }

    /**
     * Returns true at the first collection whose settings do not enable
     * bc-allow-long-press-select; with no collections it returns false.
     */
    private boolean anyCollectionBlocksLongPress() {
        for (BookCollection collection: getProject().getCollections()) {
            if (!collection.getSettings().isEnabled("bc-allow-long-press-select")) {
                return true;
            }
        }

        return false;
    }

    private void reloadAnnotations() {
        AnnotationLoader loader = new AnnotationLoader(getActivityContext(), getProject());
        AnnotationList allAnnotations = loader.load();
        annotations = annotationManager.filterAnnotations(allAnnotations, getAnnotationType(), getSortKey());

        indexAnnotations();
    }

    public static AnnotationsFragment newInstance(AnnotationType type) {
        AnnotationsFragment fragment = new AnnotationsFragment();

        Bundle args = new Bundle();
        args.putString("type", type.getKey());
        fragment.setArguments(args);

        return fragment;
    }

    private void addShareDetails(ShareManager shareManager) {
        StringBundle strings = getProject().getResources().getStrings();
        shareManager.setEmail(strings.get("annotation-share-email"));
        shareManager.setSubject(strings.get("annotation-share-subject"));
    }

    private void shareAnnotation(Annotation annotation) {
        String shareText = annotationManager.getShareText(annotation, false);

        if (StringUtils.isNotEmpty(shareText)) {
            ShareManager shareManager = new ShareManager(getActivity(), getProject());
            addShareDetails(shareManager);
            shareManager.shareText(getLocalizedString("Share_Via"), shareText);
        }
    }

    /**
     * Resorting changes positions, so the index map is rebuilt to keep key i pointing at the i-th
     * annotation.
     */
    private void refreshAnnotations() {
        annotationManager.sortInPlace(annotations, sortKey);
        indexAnnotations();
    }

    private void indexAnnotations() {
        annotationsByIndex = new SparseArray();

        int i = 0;
        for (Annotation annotation: annotations) {
            annotationsByIndex.put(i, annotation);
            i++;
        }
    }

    /**
     * Without an attached activity nothing is deleted from storage or from the list.
     */
    private void deleteAnnotation(Annotation annotation) {
        FragmentActivity context = getActivity();

        if (context != null) {
            AnnotationLoader loader = new AnnotationLoader(context, getProject());
            loader.delete(annotation);

            annotations.remove(annotation);
        }
    }

    /**
     * Read lazily from the type key that newInstance stores, and cached after the first call.
     */
    public AnnotationType getAnnotationType() {
        if (annotationType == null) {
            annotationType = AnnotationType.fromKey(getArguments().getString("type"));
        }

        return annotationType;
    }

    public void shareAllAnnotations() {
        // The app name goes first, the formatted version line second and an empty line last, so
        // two annotation lines a and b join to name, version, a, b, each followed by CRLF, sent as
        // annotations.txt.
        java.util.List<String> shareLines = annotationManager.getShareLines(annotations, false);
        shareLines.add(0, appInfo.getName());
        shareLines.add(1, String.format(getLocalizedString("Version_Number"), appInfo.getVersion()));
        shareLines.add("");

        String shareText = StringUtils.join(shareLines, "\r\n");

        ShareManager shareManager = new ShareManager(getActivity(), getProject());
        addShareDetails(shareManager);
        shareManager.shareFile(getLocalizedString("Share_Via"), shareText, "annotations.txt");
    }

    /**
     * Changing the key resorts the already loaded list in place without reloading, then reindexes
     * and redraws the page.
     */
    public void setSortOrder(SortKey key) {
        this.sortKey = key;
        refreshAnnotations();
        updateTitle();
    }

    @Override
    public int getSectionId() {
        // Each of the three types maps to a fixed section id; any other type gives 0.
        switch (getAnnotationType()) {
            case HIGHLIGHT: return 61;
            case NOTE: return 62;
            case BOOKMARK: return 60;
            default: return 0;
        }
    }

    @Override
    protected void onRefresh() {
        ContentWebView webView = getContentView();
        webView.clear();

        // A single collection without long-press selection turns it off for the whole list.
        if (anyCollectionBlocksLongPress()) {
            webView.disableLongPress();
        }

        annotationManager = getReaderHelper().getAnnotationManager();

        reloadAnnotations();
        updateTitle();
    }

    @Override
    protected Rect getContentPadding() {
        // Values are left, top, right and bottom.
        return new Rect(1, 3, 1, 3);
    }

    @Override
    protected void onItemTapped(String href) {
        href = StringUtils.cleanLink(href);

        // Links carry a two-character action prefix and a position, so I-2 opens, D-2 deletes, E-2
        // edits and S-2 shares the annotation at key 2; a key with no entry, such as one already
        // deleted, is ignored.
        if (href.startsWith("I-")) {
            int index = StringUtils.toInt(href.substring(2));
            Annotation annotation = (Annotation)annotationsByIndex.get(index);

            if (annotation != null) {
                annotationListener.onAnnotationOpened(annotation.getHolder());
            }
        } else if (href.startsWith("D-")) {
            int index = StringUtils.toInt(href.substring(2));
            Annotation annotation = (Annotation)annotationsByIndex.get(index);

            if (annotation != null) {
                // The key is removed first so a repeated D- tap for the same position finds
                // nothing, and the page hides the entry by the same index without a reload.
                annotationsByIndex.remove(index);
                deleteAnnotation(annotation);
                getContentView().evaluateScript("hideAnnotation(" + index + ")");
            }
        } else if (href.startsWith("E-")) {
            int index = StringUtils.toInt(href.substring(2));
            Annotation annotation = (Annotation)annotationsByIndex.get(index);
            if (annotation != null) {
                annotationListener.onAnnotationEdited(annotation);
            }
        } else if (href.startsWith("S-")) {
            int index = StringUtils.toInt(href.substring(2));
            Annotation annotation = (Annotation)annotationsByIndex.get(index);
            if (annotation != null) {
                shareAnnotation(annotation);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Make sure that this fragment's container activities implement the
        // listener interface. If a container does not, an exception is thrown.
        if (context instanceof Activity) {
            Activity activity = (Activity)context;

            try {
                annotationListener = (OnAnnotationsListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement OnAnnotationsListener");
            }
        }
    }
}
