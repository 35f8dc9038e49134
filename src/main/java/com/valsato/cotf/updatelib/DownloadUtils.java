package com.valsato.cotf.updatelib;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class DownloadUtils {


    public static void get(String url, Callback callback){

        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder().build();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(callback);

    }

}
