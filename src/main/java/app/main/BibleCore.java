/*
 * Serves the Bible picker from the session's data. getYouVersionConfig reads the "bible-api"
 * section and passes a changed base URL to ApiClient, and getLanguageManager exposes the session's
 * language. loadBookCollection turns downloaded JSON into a BookCollection whose chapter texts use
 * the blank-line paragraph layout that Library.renderText splits. The only state kept is the last
 * base URL handed to ApiClient.
 */
package app.main;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;
import app.model.AudioController;
import app.model.Book;
import app.model.BookCollection;
import app.model.BookPosition;
import app.util.StringUtils;
import language.LanguageInfo;

/**
 * What the Bible picker needs of the app: the Bible API's settings (data file "bible-api": "key",
 * "base-url"), the interface language, and the reading of a downloaded Bible into a collection.
 */
public class BibleCore {
    /** The Bible API's app key. */
    public static class ApiConfig {
        private final String appKey;

        ApiConfig(String appKey) {
            // Missing settings arrive here as the empty string, because getYouVersionConfig reads
            // them with optString.
            this.appKey = appKey;
        }

        public boolean hasAppKey() {
            return StringUtils.hasText(appKey);
        }

        public String getAppKey() {
            return appKey;
        }
    }

    public interface LanguageManager {
        LanguageInfo getCurrentLanguage();
    }

    private final AudioController session;
    /**
     * Holds the last URL given to ApiClient.setBaseUrl, and is null until the data file first
     * supplies one. Comparing against it means repeated calls with the same URL do not set the
     * client again.
     */
    private String baseUrl;

    public BibleCore(AudioController session) {
        this.session = session;
    }

    /** The settings as the data file has them now; ApiClient is pointed at a new base URL. */
    public ApiConfig getYouVersionConfig() {
        JSONObject section = session.getData().optJSONObject("bible-api");
        // A data file without the section behaves like an empty one: the URL does not change and
        // the key is empty.
        if (section == null) {
            section = new JSONObject();
        }
        String url = section.optString("base-url");
        // An empty or absent "base-url" leaves ApiClient on whatever URL it already has.
        if (StringUtils.hasText(url) && !url.equals(baseUrl)) {
            baseUrl = url;
            ApiClient.setBaseUrl(url);
        }
        return new ApiConfig(section.optString("key"));
    }

    /** The session's interface language. */
    public LanguageManager getLanguageManager() {
        // The language is read on each call, so the same manager sees a later change of interface
        // language.
        return () -> session.getSession().getLanguage();
    }

    /**
     * A downloaded Bible {"id", "name", "books": [{"id", "name", "chapters": [{"number", "verses":
     * [{"number", "text"}]}]}]} as a collection marked remote, its books loaded: a chapter is
     * titled "book number" and its text has a paragraph per verse. Null when the text is
     * not such a Bible.
     */
    public BookCollection loadBookCollection(String json) {
        try {
            JSONObject bible = new JSONObject(json);
            // getString and getJSONArray make "id", "books", each book's "id" and "chapters", and
            // each chapter's "verses" required. If any of them is missing, a JSONException is
            // thrown and the result is null. Names, numbers and verse texts fall back to defaults
            // instead.
            BookCollection collection = new BookCollection(bible.getString("id"), bible.optString("name"));
            collection.setRemote(true);
            JSONArray books = bible.getJSONArray("books");
            for (int i = 0; i < books.length(); i++) {
                JSONObject item = books.getJSONObject(i);
                String name = item.optString("name");
                Book book = new Book(item.getString("id"), name, name, "");
                JSONArray chapters = item.getJSONArray("chapters");
                for (int j = 0; j < chapters.length(); j++) {
                    JSONObject chapter = chapters.getJSONObject(j);
                    JSONArray verses = chapter.getJSONArray("verses");
                    List<String> lines = new ArrayList<>();
                    for (int k = 0; k < verses.length(); k++) {
                        // Trimming keeps a verse's own leading or trailing line breaks from adding
                        // extra blank lines next to the "\n\n" separator.
                        lines.add(verses.getJSONObject(k).optString("text").trim());
                    }
                    // A chapter without "number" takes its 1-based place in the array. For
                    // example, the third entry of a book named "Ps" becomes number 3, titled "Ps
                    // 3".
                    int number = chapter.optInt("number", j + 1);
                    book.getPositions().add(new BookPosition(number, name + " " + number, String.join("\n\n", lines)));
                }
                // The book is marked loaded because its chapters are already filled in from the
                // text.
                book.setLoaded(true);
                collection.getBooks().add(book);
            }
            return collection;
        } catch (JSONException e) {
            return null;
        }
    }
}
