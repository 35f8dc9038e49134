/*
 * Plain holder for one launchable app: package name, icon Drawable, display label, launch Intent
 * and version code, all public fields that RecyclerDetailAdapter reads directly.
 */
package com.valsato.cotf.hycotfhome.bean;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class AppInfo {
    public String packageName;
    public Drawable ico;
    public String Name;
    public Intent intent;

    /**
     * Has no setter, unlike the four fields above, so it is written directly; toString still
     * includes it.
     */
    public int versionCode;


    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setIco(Drawable ico) {
        this.ico = ico;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public String toString() {
        // The Drawable and Intent appear through their own toString output.
        return "AppInfo{" +
                "packageName='" + packageName + '\'' +
                ", ico=" + ico +
                ", Name='" + Name + '\'' +
                ", intent=" + intent +
                ", versionCode=" + versionCode +
                '}';
    }
}
