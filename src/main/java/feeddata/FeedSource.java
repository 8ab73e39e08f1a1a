/*
 * A feed id and title plus the items parsed from its "items" array, in array order.
 */
package feeddata;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed of the data file: its id, title and items.
 */
public class FeedSource {
    private final String id;
    private final String title;
    /**
     * getItems returns this list itself, not a copy, so callers share it.
     */
    private final List<FeedItem> items = new ArrayList<>();

    public FeedSource(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public static FeedSource fromJson(JSONObject json) {
        FeedSource source = new FeedSource(json.optString("id"), json.optString("title"));
        JSONArray items = json.optJSONArray("items");
        // A missing "items" key gives a feed with no items.
        for (int i = 0; items != null && i < items.length(); i++) {
            source.items.add(FeedItem.fromJson(items.optJSONObject(i)));
        }
        return source;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<FeedItem> getItems() {
        return items;
    }
}
