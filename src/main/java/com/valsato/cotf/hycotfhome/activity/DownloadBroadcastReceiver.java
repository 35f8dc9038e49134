/*
 * Relays each received broadcast to EventBus subscribers as an EventBusDownloadBean carrying the
 * DownloadManager download id, or -1 when the intent has no id extra.
 */
package com.valsato.cotf.hycotfhome.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valsato.cotf.hycotfhome.bean.EventBusDownloadBean;

import org.greenrobot.eventbus.EventBus;

public class DownloadBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new EventBusDownloadBean(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)));
    }
}
