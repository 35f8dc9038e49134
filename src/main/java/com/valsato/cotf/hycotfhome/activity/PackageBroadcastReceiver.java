/*
 * Maps the system's package added, replaced and removed broadcasts to codes 1 to 3 and posts each
 * as an EventBusApk on the default EventBus, with the package name, so subscribed screens reload
 * their app lists.
 */
package com.valsato.cotf.hycotfhome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valsato.cotf.hycotfhome.bean.EventBusApk;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the app screens that an app was installed, replaced or removed, so they reload.
 */
public class PackageBroadcastReceiver extends BroadcastReceiver {

    public static final int PACKAGE_ADDED = 1;
    public static final int PACKAGE_REPLACED = 2;
    public static final int PACKAGE_REMOVED = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        int code;
        // String.valueOf turns a null action into "null", so the switch cannot throw and such an
        // intent falls to default.
        switch (String.valueOf(intent.getAction())) {
            case Intent.ACTION_PACKAGE_ADDED:
                code = PACKAGE_ADDED;
                break;
            case Intent.ACTION_PACKAGE_REPLACED:
                code = PACKAGE_REPLACED;
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                code = PACKAGE_REMOVED;
                break;
            default:
                return;
        }
        // The data URI has the form package:name, so its scheme-specific part is the bare package
        // name.
        EventBus.getDefault().post(new EventBusApk(code, intent.getData().getSchemeSpecificPart()));
    }
}
