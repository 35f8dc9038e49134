/*
 * Reads launchable apps from the PackageManager and starts them by package name. getAppList
 * queries every activity matching MAIN plus LAUNCHER and builds one AppInfo per match with label,
 * icon, launch intent and version code; jumpActivity looks up a package's launch intent afresh on
 * each call.
 */
package com.valsato.cotf.hycotfhome.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.valsato.cotf.hycotfhome.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

    /**
     * The installed apps that have a launcher activity. Never null.
     */
    public static List<AppInfo> getAppList(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> apps = new ArrayList<>();
        // One entry per launcher activity, so a package with two launcher activities appears
        // twice.
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(main, 0)) {
            AppInfo info = new AppInfo();
            info.setPackageName(resolveInfo.activityInfo.packageName);
            info.setName(resolveInfo.loadLabel(pm).toString());
            info.setIco(resolveInfo.loadIcon(pm));
            info.setIntent(pm.getLaunchIntentForPackage(info.packageName));
            // A package removed between the query and this lookup throws here; the entry is still
            // added, just without its version code set.
            try {
                info.versionCode = pm.getPackageInfo(info.packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.d("PackageUtils", " getAppList ==> " + e);
            }
            apps.add(info);
        }
        return apps;
    }

    /**
     * Starts the package's launch intent in a new task; does nothing for a package that has none.
     */
    public static void jumpActivity(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        // NEW_TASK lets the start work from a context that is not an activity, such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
