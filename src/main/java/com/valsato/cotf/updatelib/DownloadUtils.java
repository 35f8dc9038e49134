/*
 * Starts an asynchronous OkHttp GET; the callback then runs on an OkHttp worker thread, not on the
 * caller's thread.
 */
package com.valsato.cotf.updatelib;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DownloadUtils {


    public static void get(String url, Callback callback){

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(callback);

    }

}
