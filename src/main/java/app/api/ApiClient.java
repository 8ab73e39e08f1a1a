/*
 * Keeps one lazily built Retrofit instance that every caller shares, set up with a Gson converter
 * and an OkHttp client using 60-second connect and read timeouts. setBaseUrl drops the cached
 * instance, so the next getRetrofit or getService call rebuilds it against the new URL.
 */
package app.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiClient {
    private static Retrofit retrofit = null;
    private static String baseUrl = "https://api.youversion.com/v1/";

    /**
     * The API's base URL (ending with "/"), from the app's settings; the next call builds a new
     * Retrofit with it.
     */
    public static void setBaseUrl(String url) {
        ApiClient.baseUrl = url;
        ApiClient.retrofit = null;
    }

    private static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.readTimeout(60L, TimeUnit.SECONDS).connectTimeout(60L, TimeUnit.SECONDS).build();
    }

    public static Retrofit getRetrofit() {
        // The instance is built only on first use or after setBaseUrl has cleared it, and later
        // calls reuse it.
        if (ApiClient.retrofit == null) {
            OkHttpClient client = createHttpClient();
            ApiClient.retrofit = new Retrofit.Builder().baseUrl(ApiClient.baseUrl).addConverterFactory(GsonConverterFactory.create()).client(client).build();
        }
        return ApiClient.retrofit;
    }

    public static ApiService getService() {
        Retrofit retrofit = getRetrofit();
        // Each call creates a new service proxy from the shared instance.
        return retrofit.create(ApiService.class);
    }
}
