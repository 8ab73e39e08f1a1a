package feed;

import android.os.Bundle;

import app.ui.HtmlContentFragment;

/**
 * Shows a feed's items, or one item of it.
 */
public class FeedFragment extends HtmlContentFragment {
    public static FeedFragment newInstance(String feedId, int itemIndex) {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putString("feed-id", feedId);
        args.putInt("item-index", itemIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getSectionId() {
        return 9;
    }
}
