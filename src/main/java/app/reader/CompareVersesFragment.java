/*
 * Shows one chapter's selected verses side by side across every collection in the project.
 * onRefresh first calls prepareDownloads, which maps the source reference into each collection,
 * loads the matching chapters and requests remote chapters that are not yet loaded. While requests
 * are outstanding, only the footer is refreshed. Each response, whether success, error or failure,
 * decrements a counter on the content view's thread; at zero the fragment marks itself loaded and
 * builds the comparison from the verse index. Once loaded, later refreshes skip the downloads and
 * render directly.
 */
package app.reader;

import android.net.Uri;
import android.os.Bundle;

import app.api.CompareItem;
import app.api.ResponseListener2;
import app.main.AppContext;
import app.main.MainActivity;

import app.index.VerseIndex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.model.Book;
import app.model.BookCollection;
import app.model.BookPosition;
import app.model.PlaylistHolder;

public class CompareVersesFragment extends AppFragment {
    /**
     * Set once all needed chapters have arrived or none were needed; after that, onRefresh no
     * longer calls prepareDownloads.
     */
    private boolean loaded = false;
    /**
     * Number of chapter requests still waiting for a response; pending is true only while this is
     * above zero.
     */
    private int pendingCount = 0;
    private boolean pending = false;

    static void onPendingResponse(CompareVersesFragment compareVersesFragment) {
        compareVersesFragment.decrementPending();
    }

    private void loadContent() {
        Bundle args = getArguments();
        String sourceCollectionId = args != null ? args.getString("source-collection-id") : null;
        String bookId = args != null ? args.getString("book-id") : null;
        // Without an argument bundle the chapter number is -1, while getInt itself returns 0 for
        // an absent key.
        int chapterNumber = args != null ? args.getInt("chapter-number") : -1;
        ArrayList selectedItemIds = args != null ? args.getStringArrayList("selected-item-ids") : null;
        String content = getReaderHelper().getVerseIndex().buildCompareContent(sourceCollectionId, bookId, chapterNumber, selectedItemIds);
        getViewer().showContent(content);
    }

    public static CompareVersesFragment newInstance(String sourceCollectionId, String bookId, int chapterNumber, ArrayList<String> selectedItemIds) {
        CompareVersesFragment compareVersesFragment = new CompareVersesFragment();
        Bundle args = new Bundle();
        args.putString("source-collection-id", sourceCollectionId);
        args.putString("book-id", bookId);
        args.putInt("chapter-number", chapterNumber);
        args.putStringArrayList("selected-item-ids", selectedItemIds);
        compareVersesFragment.setArguments(args);
        return compareVersesFragment;
    }

    private void decrementPending() {
        // Posting to the content view runs every decrement on the UI thread, so responses from any
        // thread update the counter one at a time.
        getContentView().post(() -> {
            // This guard keeps the count from going negative if more responses arrive than were
            // counted.
            if (this.pendingCount > 0) {
                this.pendingCount--;
            }
            if (this.pendingCount == 0) {
                this.pending = false;
                loaded = true;
                refreshActivityHeader();
                // loaded is set even when the fragment is detached, but content is built only
                // while it is still added.
                if (isAdded()) {
                    loadContent();
                }
            }
        });
    }

    /**
     * Starts fetching the matching chapters of every collection that are not yet available.
     * Returns true while such requests are still outstanding.
     */
    private boolean prepareDownloads() {
        // A refresh during outstanding requests neither recomputes nor re-sends them.
        if (this.pending) {
            return true;
        }
        AppContext readerHelper = getReaderHelper();
        ArrayList<CompareItem> downloadsNeeded = new ArrayList<>();
        Bundle args = getArguments();
        String sourceCollectionId = args != null ? args.getString("source-collection-id") : null;
        String bookId = args != null ? args.getString("book-id") : null;
        int chapterNumber = args != null ? args.getInt("chapter-number") : -1;
        ArrayList<String> selectedItemIds = args != null ? args.getStringArrayList("selected-item-ids") : null;
        // Without a book id, a positive chapter or selected ids, nothing is requested and false is
        // returned, so onRefresh renders at once.
        if (bookId != null && chapterNumber > 0 && selectedItemIds != null) {
            BookCollection sourceCollection = getProject().getCollection(sourceCollectionId);
            if (sourceCollection == null) {
                // An unknown source id falls back to the project's current collection.
                sourceCollection = getProject().getCurrentCollection();
            }
            VerseIndex verseIndex = readerHelper.getVerseIndex();
            HashSet<String> seenKeys = new HashSet<>();
            for (BookCollection targetCollection : getProject().getCollections()) {
                for (String selectedItemId : selectedItemIds) {
                    PlaylistHolder sourceRef = new PlaylistHolder(bookId, chapterNumber, selectedItemId);
                    // Each selected id is mapped from the source collection's reference to the
                    // matching one in the target collection; a null match or an unknown book skips
                    // that pair.
                    PlaylistHolder matchedRef = verseIndex.findMatchingReference(sourceCollection, targetCollection, sourceRef);
                    Book book = null;
                    if (matchedRef != null) {
                        book = targetCollection.getBook(matchedRef.getBookId());
                    }
                    if (book != null) {
                        readerHelper.ensureBookLoaded(targetCollection, book);
                    }
                    BookPosition chapter = null;
                    if (book != null) {
                        chapter = book.getChapter(matchedRef.getChapterNumber());
                    }
                    // The key joins collection id, book id and chapter number, for example
                    // "c2/JHN/3", so several selected verses in the same chapter queue it once.
                    String uniqueKey = "";
                    if (matchedRef != null) {
                        uniqueKey = targetCollection.getId() + "/" + matchedRef.getBookId() + "/" + matchedRef.getChapterNumber();
                    }
                    // Each chapter is handled only once per collection
                    if (chapter != null && seenKeys.add(uniqueKey)) {
                        readerHelper.loadChapter(targetCollection, book, chapter, false);
                        // Only remote chapters still unloaded after loadChapter need a request;
                        // other chapters are already available.
                        if (readerHelper.isRemoteChapter(targetCollection, book, chapter) && !chapter.isLoaded()) {
                            downloadsNeeded.add(new CompareItem(targetCollection, book, chapter));
                        }
                    }
                }
            }
        }
        // The full count is set before any request starts, and each response then decrements from
        // that total.
        this.pendingCount = downloadsNeeded.size();
        this.pending = this.pendingCount > 0;
        ResponseListener2 responseCallback = new ResponseListener2() {
            @Override
            public void onFailure(String message) {
                CompareVersesFragment.onPendingResponse(CompareVersesFragment.this);
            }

            @Override
            public void onResponseError(String error) {
                CompareVersesFragment.onPendingResponse(CompareVersesFragment.this);
            }

            @Override
            public void onResponseSuccess(String response) {
                CompareVersesFragment.onPendingResponse(CompareVersesFragment.this);
            }
        };
        for (CompareItem compareItem : downloadsNeeded) {
            // A false return means the request did not start and no response will come, so it is
            // removed from the count here.
            if (!readerHelper.requestChapter(compareItem, responseCallback)) {
                this.pendingCount--;
            }
        }
        // If no request started, pending becomes false and onRefresh renders right away with
        // whatever is available.
        if (this.pendingCount == 0) {
            this.pending = false;
        }
        return this.pending;
    }

    @Override
    public int getSectionId() {
        return 72;
    }

    @Override
    protected void onRefresh() {
        getViewer().clear();
        // While downloads are outstanding, only the footer is refreshed; the header and content
        // wait for decrementPending.
        if (!this.loaded && prepareDownloads()) {
            refreshActivityFooter();
        } else {
            this.loaded = true;
            refreshActivityHeader();
            loadContent();
        }
    }

    @Override
    protected void onItemTapped(String url) {
        if (url.startsWith("compare-verse:///")) {
            List<String> segments = Uri.parse(url).getPathSegments();
            if (segments.size() == 4) {
                try {
                    String sourceCollectionId = segments.get(0);
                    String bookId = segments.get(1);
                    int chapterNumber = Integer.parseInt(segments.get(2));
                    String verseId = segments.get(3);
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        activity.openReferenceNow(new PlaylistHolder(sourceCollectionId, bookId, chapterNumber, verseId));
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
    }
}
