/*
 * Carries everything one update check needs: current and offered version codes and names, the
 * download URL, the local path for the package, the Context used for system services, and an
 * optional MD5. Fields are public and mutable, and isEmpty decides whether the set can be used at
 * all.
 */
package com.valsato.cotf.updatelib;

import android.content.Context;
import android.text.TextUtils;

public class DownloadParam {
    public int newVersion;
    public int curVersion; // 当前版本
    public String newVersionName;
    public String curVersionName;
    public String apkURL;
    public Context context;
    public String apkPath;
    public String apkName;
    /**
     * Expected package MD5 as hex text. It stays null with the first constructor, and the update
     * code then falls back to comparing the package name.
     */
    public String md5;

    public DownloadParam(int newVersion, int curVersion, String newVersionName, String curVersionName, String apkURL, Context context, String apkPath) {
        this.newVersion = newVersion;
        this.curVersion = curVersion;
        this.newVersionName = newVersionName;
        this.curVersionName = curVersionName;
        this.apkURL = apkURL;
        this.context = context;
        this.apkPath = apkPath;
    }

    public DownloadParam(int newVersion, int curVersion, String newVersionName, String curVersionName, String apkURL, Context context, String apkPath, String md5) {
        this.newVersion = newVersion;
        this.curVersion = curVersion;
        this.newVersionName = newVersionName;
        this.curVersionName = curVersionName;
        this.apkURL = apkURL;
        this.context = context;
        this.apkPath = apkPath;
        this.md5 = md5;
    }

    public boolean isEmpty(){

        // Only these three are checked. A zero newVersion, a null or empty URL, or no context
        // makes the set unusable, while a null apkPath still passes here.
        if(newVersion == 0 || TextUtils.isEmpty(apkURL)|| context == null ){
            return  true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "DownloadParam{" +
                "newVersion=" + newVersion +
                ", curVersion=" + curVersion +
                ", newVersionName='" + newVersionName + '\'' +
                ", curVersionName='" + curVersionName + '\'' +
                ", apkURL='" + apkURL + '\'' +
                ", context=" + context +
                ", apkPath='" + apkPath + '\'' +
                ", apkName='" + apkName + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
