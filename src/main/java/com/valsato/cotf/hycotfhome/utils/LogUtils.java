package com.valsato.cotf.hycotfhome.utils;

import android.util.Log;

/**
 * Logging through android.util.Log that can be switched off as a whole.
 */
public class LogUtils {

    private static boolean isOpen;

    public static void init(boolean open) {
        isOpen = open;
    }

    public static void d(String tag, String msg) {
        if (isOpen) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isOpen) {
            Log.i(tag, msg);
        }
    }
}
