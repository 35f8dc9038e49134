/*
 * Holds a parsed version configuration. It has the app's own version code, name and download URL,
 * a white list and logout value as strings, a list of third-party app descriptors and a top
 * package name.
 */
package com.valsato.cotf.hycotfhome.bean;

import java.util.ArrayList;

public class VersionConfigBean {
    public int code;

    public int versionCode;
    public String versionName;
    public String versionUrl;
    public String whiteList;
    public String logout;
    /**
     * Each entry uses DownloadAppInfoBean. The field is null until assigned, and toString then
     * prints null.
     */
    public ArrayList<DownloadAppInfoBean> thirdApps;

    public String topPackage;


    @Override
    public String toString() {
        return "VersionConfigBean{" +
                "versionCode =" + versionCode +
                "versionName =" + versionName +
                ", whiteList='" + whiteList + '\'' +
                ", logout='" + logout + '\'' +
                ", thirdApps=" + thirdApps +
                ", topPackage='" + topPackage + '\'' +
                '}';
    }
}
