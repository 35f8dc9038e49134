package com.valsato.cotf.hycotfhome.utils;

import android.net.Uri;

public class StringUtils {

    /**
     * The last path segment of a URL, such as a download's file name.
     */
    public static String getUrlStringLastPath(String url) {
        return Uri.parse(url).getLastPathSegment();
    }
}
