/*
 * Chooses a version config file name and a school id from a base URL, using only substring checks
 * on that URL.
 */
package com.valsato.cotf.hycotfhome.utils;

import android.text.TextUtils;

import com.valsato.cotf.hycotfhome.BuildConfig;

public class HttpConfigUtils {


    /**
     * 获取version json
     */
    public static String getVersionJson(String baseUrl){

        // A null or empty URL gives an empty name. A URL containing the test host gives the test
        // file, and any other URL gives the debug file.
        if (TextUtils.isEmpty(baseUrl)) {
            return "";
        }
        if (baseUrl.contains("test.home-server.example")) {
            return "home_test.json";
        }

        return "home_version_debug.json";

    }

    public static String grepSchoolId(String baseUrl){
        if (TextUtils.isEmpty(baseUrl))  return "";
        // Returns the school id from BuildConfig only when the URL contains the school marker;
        // otherwise it returns an empty string.
        if(baseUrl.contains("sampleschool")) return BuildConfig.SchoolId;
        return "";
    }
}
