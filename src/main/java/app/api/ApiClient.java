package app.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiClient {
    private static Retrofit retrofit = null;

    private static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.readTimeout(60L, TimeUnit.SECONDS).connectTimeout(60L, TimeUnit.SECONDS).build();
    }

    /**
     * Built on the first call and reused afterwards. Read and connect timeouts are both 60
     * seconds.
     */
    public static Retrofit getRetrofit() {
        if (ApiClient.retrofit == null) {
            OkHttpClient client = createHttpClient();
            ApiClient.retrofit = new Retrofit.Builder().baseUrl("https://api.youversion.com/v1/").addConverterFactory(GsonConverterFactory.create()).client(client).build();
        }
        return ApiClient.retrofit;
    }

    public static ApiService getService() {
        Retrofit retrofit = getRetrofit();
        // A new service proxy is created on every call, backed by the shared Retrofit.
        return retrofit.create(ApiService.class);
    }
}
