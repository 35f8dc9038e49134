/*
 * Shows every app entry that PackageUtils.getAppList returns as a tappable grid, and closes itself
 * once one is opened. onCreate inflates the layout, registers with EventBus and starts the
 * background load inherited from BaseAppActivity. The result comes back through refreshAppsView,
 * which builds the adapter on the first delivery and only swaps its data afterwards. EventBusApk
 * posts trigger a fresh load, and the EventBus registration made in onCreate is undone in
 * onDestroy.
 */
package com.valsato.cotf.hycotfhome.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.valsato.cotf.hycotfhome.R;
import com.valsato.cotf.hycotfhome.adapter.RecyclerDetailAdapter;
import com.valsato.cotf.hycotfhome.bean.AppInfo;
import com.valsato.cotf.hycotfhome.bean.EventBusApk;
import com.valsato.cotf.hycotfhome.utils.DeviceUtils;
import com.valsato.cotf.hycotfhome.utils.PackageUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllAppActivity extends BaseAppActivity {


    private RecyclerView recyclerView;
    private RecyclerDetailAdapter recyclerDetailAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        // TAG is a static field shared by every BaseAppActivity subclass, so whichever activity
        // was created last decides the log tag for all of them.
        TAG = AllAppActivity.class.getSimpleName();

        initViews();
        loadApps();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceUtils.helpHideSystemBar(this, false);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_apps_layout);
        //设置布局方式
        recyclerView.setLayoutManager(getStaggeredGridLayoutManager());
    }

    @Override
    public void refreshAppsView(List<AppInfo> appInfos) {
        dismissLoadingDialog();
        if (recyclerDetailAdapter == null) {
            recyclerDetailAdapter = new RecyclerDetailAdapter(appInfos, getRecyclerViewItemHeight());
            recyclerView.setAdapter(recyclerDetailAdapter);
            recyclerDetailAdapter.setOnItemClickListener((position, data) -> {
                PackageUtils.jumpActivity(AllAppActivity.this, ((AppInfo) data).packageName);
                // Finishing after the launch removes this list from the back stack, so it is not
                // shown again when the launched app is left.
                finish();
            });
        } else {
            recyclerDetailAdapter.updateData(appInfos);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void packageChange(EventBusApk data) {
        loadApps();
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
