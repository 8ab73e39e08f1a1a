/*
 * Loads languages and Bibles page by page from the Bible API through ApiClient's service and
 * downloads a Bible's content. Each request uses a Reply, which turns HTTP errors into
 * onResponseError, transport and read errors into onFailure, and a good body into onBody. Paged
 * loads collect into a list that is passed from page to page and published to the getters only
 * when the last page is in.
 */
package app.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.api.model.Bible;
import app.api.model.BiblePage;
import app.api.model.Language;
import app.api.model.LanguagePage;
import app.util.StringUtils;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads languages, Bibles and Bible content from the Bible API. Requests run in the background
 * and the listener is told on the HTTP client's thread. A request the server refuses (a missing
 * app key, for one) reaches onResponseError with the server's message; an unreachable server
 * reaches onFailure.
 */
public class ApiLoader {
    /**
     * Sent with every request as given; set it before loading.
     */
    private String appKey;
    /**
     * Volatile because the HTTP client's thread replaces these lists and other threads read them;
     * each load swaps in a new list and never appends to the old one.
     */
    private volatile List<Language> languages = new ArrayList<>();
    private volatile List<Bible> bibles = new ArrayList<>();

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public List<Bible> getBibles() {
        return bibles;
    }

    /**
     * Loads the languages of a country, or all languages when country is null. With allPages the
     * next pages are followed to the last one, else only the first page is kept. On success
     * getLanguages() holds them and the listener gets their count.
     */
    public void loadLanguages(String country, boolean allPages, ResponseListener2 listener) {
        // The first page has a null token, and each load starts from a new list.
        loadLanguagePage(country, null, allPages, new ArrayList<>(), listener);
    }

    private void loadLanguagePage(String country, String pageToken, boolean allPages, List<Language> loaded,
                                  ResponseListener2 listener) {
        ApiClient.getService().getLanguages(appKey, country, pageToken).enqueue(new Reply<LanguagePage>(listener) {
            @Override
            void onBody(LanguagePage page) {
                // A page with no data adds nothing, but its next token is still followed.
                if (page.getData() != null)
                    loaded.addAll(page.getData());
                // Each next page is a new request made from this callback, and the same loaded
                // list carries across all of them.
                if (allPages && StringUtils.isNotEmpty(page.getNextPageToken())) {
                    loadLanguagePage(country, page.getNextPageToken(), true, loaded, listener);
                } else {
                    // Published only after the last page, so getLanguages keeps the previous list
                    // while loading or after a failed page.
                    languages = loaded;
                    listener.onResponseSuccess(String.valueOf(loaded.size()));
                }
            }
        });
    }

    /**
     * Loads the Bibles of a language, pages as in loadLanguages. On success getBibles() holds them
     * and the listener gets their count.
     */
    public void loadBibles(String languageId, boolean allPages, ResponseListener2 listener) {
        // Same paging as loadLanguages, over Bibles.
        loadBiblePage(languageId, null, allPages, new ArrayList<>(), listener);
    }

    private void loadBiblePage(String languageId, String pageToken, boolean allPages, List<Bible> loaded,
                               ResponseListener2 listener) {
        ApiClient.getService().getBibles(appKey, languageId, pageToken).enqueue(new Reply<BiblePage>(listener) {
            @Override
            void onBody(BiblePage page) {
                if (page.getData() != null)
                    loaded.addAll(page.getData());
                if (allPages && StringUtils.isNotEmpty(page.getNextPageToken())) {
                    loadBiblePage(languageId, page.getNextPageToken(), true, loaded, listener);
                } else {
                    // As with languages, the earlier list stays until the whole load succeeds.
                    bibles = loaded;
                    listener.onResponseSuccess(String.valueOf(loaded.size()));
                }
            }
        });
    }

    /**
     * Downloads a Bible's content; the listener gets its JSON text.
     */
    public void downloadBible(int id, ResponseListener2 listener) {
        ApiClient.getService().downloadBible(appKey, id).enqueue(new Reply<ResponseBody>(listener) {
            @Override
            void onBody(ResponseBody body) throws IOException {
                // Reading the whole body can throw an IOException, which Reply turns into
                // onFailure.
                listener.onResponseSuccess(body.string());
            }
        });
    }

    /**
     * The one Retrofit callback for every request, so all of them report errors the same way.
     */
    private abstract static class Reply<T> implements Callback<T> {
        private final ResponseListener2 listener;

        Reply(ResponseListener2 listener) {
            this.listener = listener;
        }

        abstract void onBody(T body) throws IOException;

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // A non-2xx status or an empty body is a refusal, and its message comes from
            // errorMessage.
            if (!response.isSuccessful() || response.body() == null) {
                listener.onResponseError(errorMessage(response));
                return;
            }
            try {
                onBody(response.body());
            } catch (IOException e) {
                listener.onFailure(e.getMessage());
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Some throwables have no message, so toString gives the listener something to show.
            listener.onFailure((t.getMessage() != null) ? t.getMessage() : t.toString());
        }

        // The "message" of a JSON error body, else the HTTP status.
        private static String errorMessage(Response<?> response) {
            // try-with-resources closes the error body; a missing body or non-JSON text throws a
            // RuntimeException, which is caught below.
            try (ResponseBody body = response.errorBody()) {
                JsonObject json = new Gson().fromJson(body.string(), JsonObject.class);
                JsonElement message = json.get("message");
                if (message != null && message.isJsonPrimitive())
                    return message.getAsString();
            } catch (IOException | RuntimeException e) {
                // not a JSON message
            }
            // For example "HTTP 401 Unauthorized" when the error body has no string message.
            return "HTTP " + response.code() + " " + response.message();
        }
    }
}
