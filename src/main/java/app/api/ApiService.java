/*
 * Declares the Bible API endpoints as a Retrofit interface: each method returns a Call that the
 * caller runs, and sends the app key in a header. Languages and Bibles come back a page at a time,
 * and page_token selects the next page.
 */
package app.api;

import app.api.model.BiblePage;
import app.api.model.LanguagePage;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The Bible API's calls. Each carries the app key; a null query value is left out.
 */
public interface ApiService {
    /**
     * Every method uses this one constant, so the header name is set in one place.
     */
    String APP_KEY_HEADER = "X-App-Key";

    @GET("languages")
    Call<LanguagePage> getLanguages(@Header(APP_KEY_HEADER) String appKey, @Query("country") String country,
                                    @Query("page_token") String pageToken);

    @GET("bibles")
    Call<BiblePage> getBibles(@Header(APP_KEY_HEADER) String appKey, @Query("language_id") String languageId,
                              @Query("page_token") String pageToken);

    /**
     * The Bible's content as JSON text.
     */
    @GET("bibles/{id}/content")
    Call<ResponseBody> downloadBible(@Header(APP_KEY_HEADER) String appKey, @Path("id") int id);
}
