/*
 * Shared base for the app-grid screens. It shows a loading dialog on creation, loads the app list
 * from PackageUtils on an io thread and hands it to refreshAppsView on the main thread; subclasses
 * override that method to fill their views. Both subclasses shown dismiss the dialog from there.
 * The grid column count and item height follow the current orientation. Every load subscription is
 * kept so onDestroy can cancel any that are still running.
 */
package com.valsato.cotf.hycotfhome.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.valsato.cotf.hycotfhome.R;
import com.valsato.cotf.hycotfhome.bean.AppInfo;
import com.valsato.cotf.hycotfhome.utils.LogUtils;
import com.valsato.cotf.hycotfhome.utils.PackageUtils;
import com.valsato.cotf.hycotfhome.weight.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BaseAppActivity extends BaseActivity {

    public static volatile String TAG = "BaseAppActivity";
    private LoadingDialog loadingDialog;

    private Disposable disposable;
    /**
     * Every subscription made by loadApps is kept here for onDestroy; entries are never removed.
     */
    private List<Disposable> disposables = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this, R.style.dialog);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    public StaggeredGridLayoutManager getStaggeredGridLayoutManager() {
        StaggeredGridLayoutManager layout;
        //判断横向竖向的判断
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layout = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        } else {
            layout = new StaggeredGridLayoutManager(6, StaggeredGridLayoutManager.VERTICAL);
        }

        return layout;
    }

    public int getRecyclerViewItemHeight() {
        int itemHeight;
        //判断横向竖向的判断
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Divides the inherited height field: with a height of 1200, portrait items get 200
            // and landscape items 300, matching the 4 and 6 columns above.
            itemHeight = height / 6;
        } else {
            itemHeight = height / 4;
        }

        return itemHeight;
    }

    public void loadApps() {
        // Cancelling an unfinished load first means only the newest request can reach
        // refreshAppsView, so a slow older scan cannot overwrite fresher results.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        // fromCallable defers getAppList to the io thread that subscribeOn picks; delivery switches
        // to the main thread.
        disposable = Observable.fromCallable(() -> PackageUtils.getAppList(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(apps -> {
                    LogUtils.d(TAG, " success  load Apps ==> " + apps);
                    if (apps != null) {
                        refreshAppsView(apps);
                    }
                }, throwable -> LogUtils.d(TAG, " error  load Apps ==> " + throwable), () -> LogUtils.d(TAG, "   load Apps ==> end "));
        disposables.add(disposable);
    }

    /**
     * Empty hook: without an override, a finished load is only logged and the loading dialog stays
     * up.
     */
    public void refreshAppsView(List<AppInfo> apps) {

    }


    @Override
    protected void onDestroy() {
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        super.onDestroy();
    }
}
