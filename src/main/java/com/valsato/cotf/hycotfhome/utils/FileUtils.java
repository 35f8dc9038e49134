/*
 * Gives other code the device's shared public Download folder as a File, through Environment.
 */
package com.valsato.cotf.hycotfhome.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * The system's public Download folder.
     */
    public static File getSystemDownloadDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }
}
