/*
 * Builds a Retrofit client on a fresh OkHttpClient with the given connect, read and write
 * timeouts, whose service calls can return RxJava2 types.
 */
package com.valsato.cotf.hycotfhome.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitUtils {

    /**
     * A Retrofit for baseUrl whose calls return RxJava2 types; the timeouts are in seconds, 0 for
     * none.
     */
    public static Retrofit getDefaultRetrofit(String baseUrl, int connectTimeout, int readTimeout, int writeTimeout) {
        // A new OkHttpClient on every call, so Retrofit instances built here share no connection
        // pool.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
