/*
 * Home screen that shows only whitelisted apps, plus a fixed first tile that opens a login dialog.
 * onCreate loads the stored password into Consts, starts ServerService with the build's URLs and
 * begins an app load. The result passes through grepApps, which keeps the apps named in a
 * comma-separated package whitelist, in whitelist order. The whitelist comes from shared
 * preferences, falls back to a string resource, and is replaced by EventBusWhiteList events.
 * EventBusLogin opens AllAppActivity, EventBusApk reloads, and the back key is swallowed.
 */
package com.valsato.cotf.hycotfhome.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.valsato.cotf.hycotfhome.BuildConfig;
import com.valsato.cotf.hycotfhome.R;
import com.valsato.cotf.hycotfhome.adapter.RecyclerDetailAdapter;
import com.valsato.cotf.hycotfhome.bean.AppInfo;
import com.valsato.cotf.hycotfhome.bean.EventBusApk;
import com.valsato.cotf.hycotfhome.bean.EventBusLogin;
import com.valsato.cotf.hycotfhome.bean.EventBusWhiteList;
import com.valsato.cotf.hycotfhome.consts.Consts;
import com.valsato.cotf.hycotfhome.utils.DeviceUtils;
import com.valsato.cotf.hycotfhome.utils.PackageUtils;
import com.valsato.cotf.hycotfhome.weight.LoginDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DefaultAppActivity extends BaseAppActivity {

    private RecyclerView recyclerView;
    private SharedPreferences sp;
    private LoginDialog loginDialog;
    private String[] whiteList;
    private RecyclerDetailAdapter recyclerDetailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        TAG = DefaultAppActivity.class.getSimpleName();

        initViews();
        sp = getSharedPreferences(Consts.SP_Config.SP_APP_Config, Context.MODE_PRIVATE);
        // Replaces the process-wide default password with the saved one when present; without a
        // saved value the current default remains.
        Consts.Default_Password = sp.getString(Consts.SP_Config.SP_APP_Password, Consts.Default_Password);

        //加载所有app
        loadApps();
        //开始服务
        startServerService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceUtils.helpHideSystemBar(this, true);
    }

    /**
     * 启动服务
     */
    private void startServerService() {
        ServerService.startServerService(this, BuildConfig.HostUrl, BuildConfig.VersionJson, BuildConfig.VersionUrl);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_apps_layout);
        //设置布局方式
        recyclerView.setLayoutManager(getStaggeredGridLayoutManager());
    }


    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = new LoginDialog(this, R.style.dialog);
        }
        loginDialog.show();
    }


    @Override
    public void refreshAppsView(List<AppInfo> apps) {
        //过滤应用
        apps = grepApps(apps);
        dismissLoadingDialog();
        if (recyclerDetailAdapter == null) {
            recyclerDetailAdapter = new RecyclerDetailAdapter(apps, getRecyclerViewItemHeight());
            recyclerView.setAdapter(recyclerDetailAdapter);
            recyclerDetailAdapter.setOnItemClickListener((position, data) -> {
                // Position 0 is always the synthetic tile that grepApps puts first, so it maps to
                // no package and opens the login dialog instead.
                if (position == 0) {
                    showLoginDialog();
                } else {
                    PackageUtils.jumpActivity(DefaultAppActivity.this, ((AppInfo) data).packageName);
                }
            });
        } else {
            recyclerDetailAdapter.updateData(apps);
        }
    }

    /**
     * 过滤应用
     */
    private List<AppInfo> grepApps(List<AppInfo> ary) {
        //指定应用
        if (whiteList == null) {
            // The whitelist is parsed once and cached in the field; later calls reuse it until an
            // EventBusWhiteList event replaces it.
            if (sp == null) {
                sp = getSharedPreferences(Consts.SP_Config.SP_APP_Config, Context.MODE_PRIVATE);
            }
            String string = sp.getString(Consts.SP_Config.SP_APP_WhiteList, "");
            // With nothing stored, the resource default is written back, so later starts read it
            // from preferences.
            if (TextUtils.isEmpty(string)) {//默认
                string = getResources().getString(R.string.white_packages);
                sp.edit().putString(Consts.SP_Config.SP_APP_WhiteList, string).apply();
            }
            if (string != null) {
                whiteList = string.split(",");
            }
        }

        List<AppInfo> sorts = new ArrayList<>();//转移对象
        // The synthetic tile has an icon and a name but no package; it exists only to be clicked
        // at position 0.
        AppInfo other = new AppInfo();
        other.ico = ContextCompat.getDrawable(this, R.drawable.other_app);
        other.Name = getString(R.string.other_app);
        sorts.add(other);
        if (whiteList != null) {
            // Output order follows the whitelist, not the scanned list: for a whitelist "b,a" with
            // both installed, the grid shows the tile, then b, then a. Whitelisted packages that
            // are not in the scanned list are skipped.
            for (String packageName : whiteList) {
                for (AppInfo info : ary) {
                    if (TextUtils.equals(packageName, info.packageName)) {
                        sorts.add(info);
                        // Stopping at the first match adds each whitelist entry at most once, even
                        // if the scanned list repeats a package.
                        break;
                    }
                }
            }
        }
        return sorts;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventDesktopLogin(EventBusLogin data) {
        // Each EventBusLogin post opens a new AllAppActivity on top of this screen.
        startActivity(new Intent(this, AllAppActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventPackageChange(EventBusApk data) {
        loadApps();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventWhiteListConfig(EventBusWhiteList data) {
        Log.d(TAG, " eventWhiteListConfig 1 whiteList ==> " + data.whiteList);
        if (sp == null) {
            sp = getSharedPreferences(Consts.SP_Config.SP_APP_Config, Context.MODE_PRIVATE);
        }
        // The new value is stored before the checks below, so even an empty whitelist is
        // persisted; the next start then finds it empty and falls back to the resource default.
        sp.edit().putString(Consts.SP_Config.SP_APP_WhiteList, data.whiteList).apply();
        if (TextUtils.isEmpty(data.whiteList)) {
            // An empty value leaves the in-memory list and the grid unchanged.
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (whiteList != null) {
            for (String packageName : whiteList) {
                builder.append(packageName);
                builder.append(",");
            }
            String s = builder.toString();
            Log.d(TAG, " eventWhiteListConfig = result ==> " + s);
            // Joining the cached list with trailing commas lets it be compared to the incoming
            // text: a cached ["a","b"] gives "a,b,", which equals "a,b" + ",", so no reload
            // happens.
            if (TextUtils.equals(s, data.whiteList + ",")) {
                Log.d(TAG, " eventWhiteListConfig = equals ");
                return;
            }
        }
        Log.d(TAG, " eventWhiteListConfig = need refresh  whiteList = " + data.whiteList);
        // Replacing the cached array before reloading makes the next grepApps use the new list
        // rather than read preferences again.
        whiteList = data.whiteList.split(",");
        //刷新
        loadApps();
    }

    /**
     * 关闭回退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps this home screen from being closed by it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
