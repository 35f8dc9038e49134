/*
 * Describes one downloadable app: version code and name, download URL, expected MD5 and package
 * name, plus a local file path.
 */
package com.valsato.cotf.hycotfhome.bean;

public class DownloadAppInfoBean {
    public int versionCode;
    public String versionName;
    public String versionUrl;
    /**
     * The digest is kept as text; nothing in this class compares it with a file.
     */
    public String md5;
    public String packageName;


    /**
     * Null until assigned; no code here sets it from the other fields.
     */
    public String filePath;


    @Override
    public String toString() {
        return "DownloadAppInfoBean{" +
                "versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", versionUrl='" + versionUrl + '\'' +
                ", md5='" + md5 + '\'' +
                ", packageName='" + packageName + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
