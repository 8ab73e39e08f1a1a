/*
 * One fragment type serves both the item list and a single item, chosen by the "item-index"
 * argument set in newInstance. onRefresh rebuilds the whole page each time from the feeds of
 * getAnalyticsContext. In the list, each link is "ITEM-<index>", and onItemTapped turns a tapped
 * link back into a showFeedItem call on MainActivity with the same feed id.
 */
package feed;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import app.main.MainActivity;
import app.ui.HtmlContentFragment;
import feeddata.FeedItem;
import feeddata.FeedList;
import feeddata.FeedSource;

/**
 * Shows a feed's items, or one item of it.
 */
public class FeedFragment extends HtmlContentFragment {
    /** The link of an item in the list: "ITEM-<index>". */
    private static final String ITEM_LINK = "ITEM-";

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

    /** Item index -1 lists the feed's items as links; another index shows that item's title and text. */
    @Override
    protected void onRefresh() {
        String feedId = requireArguments().getString("feed-id");
        // Only a negative index shows the list. 0 is the first item.
        int index = requireArguments().getInt("item-index");
        FeedList feeds = getAnalyticsContext().getFeeds();
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        if (index < 0) {
            FeedSource feed = feeds.findFeed(feedId);
            // An unknown feed gives an empty list instead of failing.
            List<FeedItem> items = feed != null ? feed.getItems() : Collections.<FeedItem>emptyList();
            html.append("<ul>");
            for (int i = 0; i < items.size(); i++) {
                // The third item links to "ITEM-2". htmlEncode makes markup in titles show as
                // plain text.
                html.append("<li><a href=\"").append(ITEM_LINK).append(i).append("\">")
                        .append(TextUtils.htmlEncode(items.get(i).getTitle())).append("</a></li>");
            }
            html.append("</ul>");
        } else {
            FeedItem item = feeds.findItem(feedId, index);
            // An unknown feed or an out-of-range index leaves the body empty.
            if (item != null) {
                html.append("<h2>").append(TextUtils.htmlEncode(item.getTitle())).append("</h2><p>")
                        .append(TextUtils.htmlEncode(item.getText())).append("</p>");
            }
        }
        getContentView().loadHtml(html.append("</body></html>").toString());
    }

    @Override
    protected void onItemTapped(String href) {
        // "ITEM-3" gives index 3. "ITEM-x" fails to parse and the tap is ignored. Other links do
        // nothing here.
        if (href.startsWith(ITEM_LINK)) {
            try {
                int index = Integer.parseInt(href.substring(ITEM_LINK.length()));
                ((MainActivity) requireActivity()).showFeedItem(requireArguments().getString("feed-id"), index);
            } catch (NumberFormatException e) {
                // not an item link
            }
        }
    }
}
