/*
 * Immutable feed item built from JSON. Missing title, text and link become "", and the feed flag
 * is set only by a "type" of exactly "feed".
 */
package feeddata;

import org.json.JSONObject;

/**
 * One item of a feed: a title, a text, and a link; an item of type "feed" is read in the app.
 */
public class FeedItem {
    private final String title;
    private final String text;
    private final String link;
    private final boolean feed;

    public FeedItem(String title, String text, String link, boolean feed) {
        this.title = title;
        this.text = text;
        this.link = link;
        this.feed = feed;
    }

    public static FeedItem fromJson(JSONObject json) {
        // The type test is case-sensitive: "Feed" gives false.
        return new FeedItem(json.optString("title"), json.optString("text"), json.optString("link"),
                "feed".equals(json.optString("type")));
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public boolean isFeed() {
        return feed;
    }
}
