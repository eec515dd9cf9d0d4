/*
 * Prepares a Retrofit builder for one base URL, with an OkHttp client that applies a single
 * timeout to connect, read and write, plus Gson conversion and RxJava 2 call adaptation.
 */
package org.norvotia.xiekexuetang.utils.rxJava;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    public static Retrofit.Builder getRetrofitBuilder(String url) {
        // A new client is built on every call, so builders share no connection pool; the timeout
        // constant is read as milliseconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(Constants.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(Constants.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(Constants.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
        // Retrofit rejects a base URL whose path does not end in a slash.
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }
}
