/*
 * Builds feeds from a JSON array, then finds a feed by id or an item by feed id and index. A null
 * array gives no feeds.
 */
package feeddata;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The feeds of the data file.
 */
public class FeedList {
    private final List<FeedSource> feeds = new ArrayList<>();

    public static FeedList fromJson(JSONArray json) {
        FeedList list = new FeedList();
        for (int i = 0; json != null && i < json.length(); i++) {
            list.feeds.add(FeedSource.fromJson(json.optJSONObject(i)));
        }
        return list;
    }

    public FeedSource findFeed(String id) {
        for (FeedSource feed : feeds) {
            // Exact id match, first one wins. Unknown or null ids give null.
            if (feed.getId().equals(id)) {
                return feed;
            }
        }
        return null;
    }

    /** The item at index of the feed, or null when the feed or the index is unknown. */
    public FeedItem findItem(String feedId, int index) {
        FeedSource feed = findFeed(feedId);
        // Checks the bounds so a bad index gives null and never throws. With 3 items, index 3
        // gives null.
        if (feed == null || index < 0 || index >= feed.getItems().size()) {
            return null;
        }
        return feed.getItems().get(index);
    }
}
