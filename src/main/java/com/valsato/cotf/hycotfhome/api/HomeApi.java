/*
 * Declares the Retrofit endpoints the home app calls. Each returns an RxJava Observable of the raw
 * response body, so callers parse the bytes themselves. Relative paths resolve against the base
 * URL of whichever Retrofit instance creates this interface.
 */
package com.valsato.cotf.hycotfhome.api;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface HomeApi {
    /**
     * FormUrlEncoded is required for FieldMap, and it sends each map entry as a form field in the
     * POST body.
     */
    @FormUrlEncoded
    @POST("api/securitydesktop/version")
    Observable<ResponseBody> postAppInfo(@FieldMap Map<String, String> params);

    //获取服务器密码接口
    @GET("api/securitydesktop/info")
    Observable<ResponseBody> getServerPassword(@QueryMap Map<String, String> params);

    //配置文件
    @GET("{path}")
    Observable<ResponseBody> getVersionConfig(@Path("path") String versionPath);

}
