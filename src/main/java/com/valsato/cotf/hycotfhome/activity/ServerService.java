/*
 * Runs as a sticky background service that checks in with two servers every 120 seconds and acts
 * on what they return. A JSON version config drives a self-update through HYUpdateManager, posts a
 * whitelist on EventBus, queues DownloadManager downloads for listed third-party apps that are
 * missing or older, and brings a configured package to the front. A password/version record
 * updates the stored password and can trigger a report of this device's version, id and school id.
 * taskMap and appMap are shared between queuing a download and the EventBus completion handler,
 * which MD5-checks each finished APK and installs it silently.
 */
package com.valsato.cotf.hycotfhome.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valsato.cotf.hycotfhome.BuildConfig;
import com.valsato.cotf.hycotfhome.api.HomeApi;
import com.valsato.cotf.hycotfhome.bean.AppInfo;
import com.valsato.cotf.hycotfhome.bean.DataBaseBan;
import com.valsato.cotf.hycotfhome.bean.DataPasswordBean;
import com.valsato.cotf.hycotfhome.bean.DownloadAppInfoBean;
import com.valsato.cotf.hycotfhome.bean.EventBusDownloadBean;
import com.valsato.cotf.hycotfhome.bean.EventBusWhiteList;
import com.valsato.cotf.hycotfhome.bean.VersionConfigBean;
import com.valsato.cotf.hycotfhome.consts.Consts;
import com.valsato.cotf.hycotfhome.utils.DeviceUuidUtils;
import com.valsato.cotf.hycotfhome.utils.FileUtils;
import com.valsato.cotf.hycotfhome.utils.InstallUtils;
import com.valsato.cotf.hycotfhome.utils.LogUtils;
import com.valsato.cotf.hycotfhome.utils.PackageUtils;
import com.valsato.cotf.hycotfhome.utils.RetrofitUtils;
import com.valsato.cotf.hycotfhome.utils.StringUtils;
import com.valsato.cotf.updatelib.DownloadParam;
import com.valsato.cotf.updatelib.HYUpdateManager;
import com.valsato.cotf.updatelib.MD5Utils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServerService extends Service {
    private static final String TAG = "ServerService";
    /**
     * Intent extra keys written by startServerService and read back in loadParams.
     */
    private static String Host_Key = "Host_Key";
    private static String Path_key = "Path_key";
    private static String Version_Host_Key = "Version_Host_Key";
    private HYUpdateManager hyUpdateManager;
    private ScheduledExecutorService executorService;
    private DownloadManager downloadManager;
    /**
     * Package name to DownloadManager id for downloads still in flight; created lazily in
     * downloadThirdApp, so it stays null until the first download, and it stops a package being
     * queued twice.
     */
    private Map<String, Long> taskMap;
    /**
     * DownloadManager id to the requested app, used on completion to find the downloaded file path
     * and its expected md5.
     */
    private Map<Long, DownloadAppInfoBean> appMap;
    private String host;
    private String path;
    private String versionHost;
    /**
     * One HomeApi per base URL, so each periodic run reuses the client built on the first run.
     */
    Map<String, HomeApi> homeApiMap = new HashMap<>();
    /**
     * Set once the periodic task is scheduled, so later onStartCommand calls do not schedule a
     * second loop.
     */
    private boolean isChecking;
    private SharedPreferences sp;

    /**
     * Keys of the request maps sent to the server.
     */
    private String Device_Id = "device_id";
    private String Version = "version";
    private String School_Id = "school_id";

    /**
     * Calling this again while the service runs only replaces host, path and versionHost; the
     * scheduled task reads those fields on each run, so new values apply from the next run.
     */
    public static void startServerService(Activity context, String host, String path, String versionHost) {
        Intent intent = new Intent(context, ServerService.class);
        intent.putExtra(Host_Key, host);
        intent.putExtra(Path_key, path);
        intent.putExtra(Version_Host_Key, versionHost);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        // Two threads let postAppInfo tasks submitted with execute run alongside the periodic
        // check.
        executorService = Executors.newScheduledThreadPool(2);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Parameters are loaded first because the check is scheduled with no initial delay and
        // reads them on its first run.
        loadParams(intent);
        startCheckConfigJson();
        // With START_STICKY the system may recreate the service with a null intent, which
        // loadParams answers with build-time defaults.
        return START_STICKY;
    }

    /**
     * A missing extra leaves its field null, and createHomeApi then returns null so that server is
     * skipped.
     */
    private void loadParams(Intent intent) {
        if (intent != null) {
            host = intent.getStringExtra(Host_Key);
            path = intent.getStringExtra(Path_key);
            versionHost = intent.getStringExtra(Version_Host_Key);
            LogUtils.d(TAG, "  load params from intent host = " + host + "  path = " + path);
        } else {
            host = BuildConfig.HostUrl;
            path = BuildConfig.VersionJson;
            versionHost = BuildConfig.VersionUrl;
            LogUtils.d(TAG, "  load params from other host = " + host + "  path = " + path);
        }


    }

    /**
     * Returns null for a null or empty base URL so callers skip that request; otherwise builds the
     * Retrofit client once per URL and caches it.
     */
    private HomeApi createHomeApi(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        HomeApi homeApi = homeApiMap.get(baseUrl);
        if (homeApi == null) {
            homeApi = RetrofitUtils.getDefaultRetrofit(baseUrl, 0, 0, 0).create(HomeApi.class);
            homeApiMap.put(baseUrl, homeApi);
        }
        return homeApi;
    }

    private void createSP() {
        if (sp == null) {
            sp = getSharedPreferences(Consts.SP_Config.SP_APP_Config, Context.MODE_PRIVATE);
        }
    }

    private void startCheckConfigJson() {
        LogUtils.d(TAG, " startCheckConfigJson start ");
        if (isChecking) {
            return;
        }
        LogUtils.d(TAG, " host = " + host + "  path = " + path);
        LogUtils.d(TAG, " startCheckConfigJson thread " + executorService.isShutdown());
        LogUtils.d(TAG, " startCheckConfigJson thread " + executorService.isTerminated());
        isChecking = true;
        // Runs immediately, then every 120 seconds; each half is wrapped in try/catch because an
        // exception escaping a scheduleAtFixedRate task cancels every later run.
        executorService.scheduleAtFixedRate(() -> {
            LogUtils.d(TAG, " start checking host = " + host + "  versionHost = " + versionHost + "  path = " + path);
            try {
                final HomeApi homeApi = createHomeApi(versionHost);
                if (homeApi != null) {
                    homeApi.getVersionConfig(path)
                            .flatMap(new Function<ResponseBody, Observable<VersionConfigBean>>() {
                                @Override
                                public Observable<VersionConfigBean> apply(ResponseBody responseBody) throws Exception {
                                    if (responseBody != null) {
                                        String result = new String(responseBody.bytes());
                                        LogUtils.d(TAG, " check version config  result = " + result);
                                        if (!TextUtils.isEmpty(result)) {
                                            VersionConfigBean versionConfigBean = new Gson().fromJson(result, VersionConfigBean.class);
                                            if (versionConfigBean != null) {
                                                // Only a successfully parsed config is stamped 200,
                                                // so the filter below passes real configs and
                                                // rejects the empty fallback bean unless its default
                                                // code is 200.
                                                versionConfigBean.code = 200;
                                                return Observable.just(versionConfigBean);
                                            }
                                        }
                                    }
                                    return Observable.just(new VersionConfigBean());
                                }
                            })
                            .filter(new Predicate<VersionConfigBean>() {
                                @Override
                                public boolean test(VersionConfigBean versionConfigBean) throws Exception {
                                    return versionConfigBean.code == 200;
                                }
                            })
                            .doOnNext(versionConfigBean -> {
                                doVersionConfig(versionConfigBean);
                            })
                            .subscribe(versionConfigBean -> {
                                    LogUtils.d(TAG, " check version config  versionConfigBean = " + versionConfigBean);
                                },
                                    throwable -> {
                                        LogUtils.d(TAG, " check version config  throwable = " + throwable);
                                    }, () -> {
                                        LogUtils.d(TAG, " check version config  end ");
                                    });
                }
            } catch (Exception exception) {
                LogUtils.d(TAG, " check version config  Exception e " + exception);
            }


            try {
                final HomeApi homeApi = createHomeApi(host);
                if (homeApi != null) {
                    Map<String, String> map = new HashMap<>();
                    // Device id and school id identify this device to the password endpoint.
                    map.put(Device_Id, DeviceUuidUtils.getDeviceUuidString(this));
                    map.put(School_Id, BuildConfig.SchoolId);
                    homeApi.getServerPassword(map)
                            .flatMap(new Function<ResponseBody, Observable<DataPasswordBean>>() {
                                @Override
                                public Observable<DataPasswordBean> apply(ResponseBody responseBody) throws Exception {
                                    String result = new String(responseBody.bytes());
                                    // the response carries the password, so only its length is logged
                                    LogUtils.d(TAG, " check password config  result length = " + result.length());
                                    if (!TextUtils.isEmpty(result)) {
                                        DataPasswordBean dataPasswordBean = new Gson().fromJson(result, DataPasswordBean.class);
                                        return Observable.just(dataPasswordBean);
                                    }
                                    return Observable.just(new DataPasswordBean());
                                }
                            })
                            .filter(new Predicate<DataPasswordBean>() {
                                @Override
                                public boolean test(DataPasswordBean dataPasswordBean) throws Exception {
                                    // Passes, which triggers postAppInfo, on code 200 with no
                                    // data, on code 200 when the server's version differs from
                                    // VERSION_NAME, or on 404; any other code stops here. Example:
                                    // server says "1.0", build is "1.1", so this returns true and
                                    // the device reports "1.1". A null server version also differs
                                    // and passes.
                                    if (dataPasswordBean.code == 200) {
                                        if (dataPasswordBean.getData() == null) {
                                            return true;
                                        }
                                        if (!TextUtils.isEmpty(dataPasswordBean.getData().getPassword())) {
                                            if (!TextUtils.equals(Consts.Default_Password, dataPasswordBean.getData().getPassword())) {
                                                // A new non-empty password replaces the static
                                                // default in memory and is persisted so it survives
                                                // a restart.
                                                Consts.Default_Password = dataPasswordBean.getData().getPassword();
                                                createSP();
                                                sp.edit().putString(Consts.SP_Config.SP_APP_Password, dataPasswordBean.getData().getPassword()).apply();
                                            }
                                        }
                                        return !TextUtils.equals(dataPasswordBean.getData().getVersion(), BuildConfig.VERSION_NAME);
                                    } else if (dataPasswordBean.code == 404) {
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            })
                            .subscribe(dataPasswordBean -> {
                                        LogUtils.d(TAG, " check password config  start post app info to server ");
                                        // Reported only when the filter passes, so a device whose
                                        // server record already matches this build is not
                                        // re-posted every run.
                                        postAppInfo();
                                    },
                                    throwable -> {
                                        LogUtils.d(TAG, " check password config  Exception e " + throwable.getMessage());
                                    });
                }
            } catch (Exception exception) {
                LogUtils.d(TAG, " check password config  Exception e " + exception.getMessage());
            }

        }, 0, 120, TimeUnit.SECONDS);

    }

    /**
     * Reports this build's version name with the device id and school id.
     */
    private void postAppInfo() {
        postAppInfo(BuildConfig.VERSION_NAME, DeviceUuidUtils.getDeviceUuidString(this), BuildConfig.SchoolId);
    }

    private void postAppInfo(String version, String deviceId, String school_id) {
        // Runs on the shared pool so the request leaves the periodic task's thread.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final HomeApi homeApi = createHomeApi(host);
                    if (homeApi != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put(Version, version);
                        map.put(Device_Id, deviceId);
                        map.put(School_Id, school_id);
                        LogUtils.d(TAG, "  post app info to server map = " + map);
                        // The parsed DataBaseBan is not inspected; only errors are logged.
                        homeApi.postAppInfo(map).flatMap(new Function<ResponseBody, Observable<DataBaseBan>>() {
                            @Override
                            public Observable<DataBaseBan> apply(ResponseBody responseBody) throws Exception {
                                String result = new String(responseBody.bytes());
                                LogUtils.d(TAG, "  post app info to server result = " + result);
                                if (!TextUtils.isEmpty(result)) {
                                    DataBaseBan dataBaseBan = new Gson().fromJson(result, DataBaseBan.class);
                                    return Observable.just(dataBaseBan);
                                } else {
                                    return Observable.just(new DataBaseBan());
                                }
                            }
                        }).subscribe(dataBaseBan -> {

                        }, throwable -> {
                            LogUtils.d(TAG, "  throwable = " + throwable.getMessage());
                        });
                    }
                } catch (Exception exception) {
                    LogUtils.d(TAG, "  exception = " + exception.getMessage());
                }
            }
        });
    }

    /**
     * Self-update check runs first, then the whitelist broadcast, third-party downloads, and
     * finally the foreground check.
     */
    private void doVersionConfig(VersionConfigBean versionConfigBean) {
        checkVersion(versionConfigBean);
        EventBus.getDefault().post(new EventBusWhiteList(versionConfigBean.whiteList));
        checkThirdApk(versionConfigBean);
        monitorThirdApp(versionConfigBean.topPackage);
    }

    /**
     * An empty package name turns the check off; otherwise the package is launched only when it is
     * not already on top and appears in PackageUtils.getAppList.
     */
    private void monitorThirdApp(String packageName) {
        LogUtils.d(TAG, "  monitorThirdApp 1  = " + packageName);
        if (!TextUtils.isEmpty(packageName)) {
            LogUtils.d(TAG, "  monitorThirdApp 2  = " + packageName);
            String currentTopPackageName = getTopPackgeName(this);
            LogUtils.d(TAG, "  monitorThirdApp 3 currentTopPackageName = " + currentTopPackageName + "    targetPackageName = " + packageName);
            if (TextUtils.equals(currentTopPackageName, packageName)) {
                return;
            }
            boolean isHave = false;
            List<AppInfo> appList = PackageUtils.getAppList(this);
            if (appList != null && appList.size() > 0) {
                for (AppInfo appInfo : appList) {
                    if (appInfo != null) {
                        if (TextUtils.equals(appInfo.packageName, packageName)) {
                            isHave = true;
                            break;
                        }
                    }
                }
            }
            LogUtils.d(TAG, "  monitorThirdApp 4  = " + isHave);
            if (isHave) {
                LogUtils.d(TAG, "  monitorThirdApp 5  = " + isHave);
                PackageUtils.jumpActivity(getBaseContext(), packageName);
            }
        }
    }

    /**
     * On Lollipop and later it reads the hidden processState field by reflection and takes the
     * first foreground process with reason code 0 and state 2, returning its process name; older
     * versions use the top task's package. With no match it returns a single space, which never
     * equals a real package name.
     */
    public static String getTopPackgeName(Context context) {
        String topActivity = " ";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Field processStateField = null;
            try {
                // If the lookup fails the field stays null, getInt below throws and is caught,
                // state stays null, and no process is chosen.
                processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (Exception e) {
                e.printStackTrace();
            }
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo>processes = activityManager.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo process : processes){
                if(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.importanceReasonCode == 0){
                    Integer state = null;
                    try {
                        state = processStateField.getInt(process);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // processState 2 marks the process showing the top activity
                    if(state != null && state == 2){
                        topActivity = process.processName;
                        break;
                    }
                }
            }
        } else {
            // getRunningTasks is queried twice; the second call re-reads the list checked by the
            // first.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager.getRunningTasks(1).size() > 0) {
                ComponentName topComponent = activityManager.getRunningTasks(1).get(0).topActivity;
                topActivity = topComponent.getPackageName();
            }
        }
        return topActivity;
    }

    /**
     * For each configured app, an installed package with the same name and a versionCode at least
     * the configured one counts as present; anything else is downloaded. Example: configured 5,
     * installed 4, so download; installed 5, so skip.
     */
    private void checkThirdApk(VersionConfigBean versionConfigBean) {
        if (versionConfigBean.thirdApps != null && versionConfigBean.thirdApps.size() > 0) {
            boolean isHave = false;
            List<AppInfo> appList = PackageUtils.getAppList(this);
            for (DownloadAppInfoBean downloadAppInfoBean : versionConfigBean.thirdApps) {
                // Reset for each configured app so an earlier match does not carry over.
                isHave = false;
                for (AppInfo appInfo : appList) {
                    if (TextUtils.equals(downloadAppInfoBean.packageName, appInfo.packageName)) {
                        if (downloadAppInfoBean.versionCode <= appInfo.versionCode) {
                            isHave = true;
                            break;
                        }
                    }
                }
                LogUtils.d(TAG, " packageName " + downloadAppInfoBean.packageName + "  isHave => " + isHave);
                if (!isHave) {
                    downloadThirdApp(downloadAppInfoBean);
                }
            }
        }
    }

    /**
     * Runs on an EventBus background thread and is synchronized on the service, like
     * downloadThirdApp, so the two maps are not changed from both places at once. Ids not in
     * appMap belong to other downloads and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public synchronized void eventDownloadComplete(EventBusDownloadBean bean) {
        LogUtils.d(TAG, " eventDownloadComplete =>id = " + bean.downloadID);
        if (bean.downloadID != -1 && appMap != null) {
            if (appMap.containsKey(bean.downloadID)) {
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(bean.downloadID);
                Cursor c = downloadManager.query(q);
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                            LogUtils.i(TAG, ">>>下载暂停");
                        case DownloadManager.STATUS_PENDING:
                            LogUtils.i(TAG, ">>>下载延迟");
                        case DownloadManager.STATUS_RUNNING:
                            LogUtils.i(TAG, ">>>正在下载");
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            LogUtils.i(TAG, ">>>下载完成 id = " + bean.downloadID);
                            // installApk removes the id from both maps.
                            installApk(bean.downloadID);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            // Failed downloads are dropped from both maps so a later run can queue
                            // the package again.
                            appMap.remove(bean.downloadID);
                            // Removes the first entry whose value equals this id.
                            taskMap.values().remove(bean.downloadID);
                            break;
                    }
                }
                // Closed whether or not the query found a row.
                c.close();
            }
        }
    }

    /**
     * Installs only when the file exists and its MD5 equals the expected value; either way the
     * entry is removed and the file deleted, so a bad download is discarded and retried on a later
     * run once taskMap no longer holds the package.
     */
    private void installApk(long downloadID) {
        DownloadAppInfoBean appInfoBean = appMap.get(downloadID);
        if (appInfoBean != null) {
            File file = new File(appInfoBean.filePath);
            LogUtils.d(TAG, "  installApk  ==>file.getAbsolutePath() = " + file.getAbsolutePath());
            LogUtils.d(TAG, "  installApk  ==>appInfoBean.md5 = " + appInfoBean.md5 + "file. md5  = " + MD5Utils.getFileMD5(file.getAbsolutePath()));
            if (file.exists() && TextUtils.equals(appInfoBean.md5, MD5Utils.getFileMD5(file.getAbsolutePath()))) {
                int code = InstallUtils.installSlient(file.getAbsolutePath());
                LogUtils.d(TAG, "  install apk code = " + code);
            }
            appMap.remove(downloadID);
            file.delete();
        }
        // Breaking right after the removal stops iterating a key set that has just changed.
        for (String key : taskMap.keySet()) {
            Long value = taskMap.get(key);
            LogUtils.d(TAG, "  installApk  ==>value = " + value + "  taskKey = " + key);
            // The boxed Long is unboxed here, so values are compared numerically.
            if (value == downloadID) {
                LogUtils.d(TAG, "  installApk  ==>remove value = " + taskMap.remove(key));
                break;
            }
        }
        LogUtils.d(TAG, "  installApk  ==>end  ");
    }

    /**
     * Does nothing for an empty URL or a package already in taskMap. The target file takes the
     * URL's last path segment inside the system download directory, and the id returned by enqueue
     * is recorded in both maps.
     */
    private synchronized void downloadThirdApp(DownloadAppInfoBean downloadAppInfoBean) {
        LogUtils.d(TAG, "  downloadThirdApp 1 ");
        if (TextUtils.isEmpty(downloadAppInfoBean.versionUrl)) {
            return;
        }
        LogUtils.d(TAG, "  downloadThirdApp 2 " + downloadAppInfoBean.packageName);
        if (taskMap != null && taskMap.containsKey(downloadAppInfoBean.packageName)) {
            return;
        }
        final File file = new File(FileUtils.getSystemDownloadDirectory(), StringUtils.getUrlStringLastPath(downloadAppInfoBean.versionUrl));
        LogUtils.d(TAG, "  downloadThirdApp 4 ");
        if (downloadManager == null) {
            downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        // Stored on the bean so installApk can find the file from the download id alone.
        downloadAppInfoBean.filePath = file.getAbsolutePath();
        if (taskMap == null) {
            taskMap = new HashMap<>();
        }
        if (appMap == null) {
            appMap = new HashMap<>();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadAppInfoBean.versionUrl));
        request.setDestinationUri(Uri.fromFile(file));
        long taskId = downloadManager.enqueue(request);
        LogUtils.d(TAG, "  taskId = " + taskId + "  packageName = " + downloadAppInfoBean.packageName);
        taskMap.put(downloadAppInfoBean.packageName, taskId);
        appMap.put(taskId, downloadAppInfoBean);
        LogUtils.d(TAG, "  downloadThirdApp 6 taskId =  " + taskId);

    }

    /**
     * Updates only when the server's versionCode is above this build's; the APK goes to
     * home_<versionCode>.apk in the download directory, e.g. versionCode 12 gives home_12.apk. The
     * update manager is created once and reused.
     */
    private void checkVersion(VersionConfigBean versionConfigBean) {
        LogUtils.d(TAG, " checkVersion==> versionConfigBean " + versionConfigBean);
        if (versionConfigBean.versionCode > BuildConfig.VERSION_CODE) {
            if (hyUpdateManager == null) {
                hyUpdateManager = new HYUpdateManager();
            }
            DownloadParam downloadParam = new DownloadParam(versionConfigBean.versionCode, BuildConfig.VERSION_CODE, versionConfigBean.versionName, BuildConfig.VERSION_NAME, versionConfigBean.versionUrl, this, FileUtils.getSystemDownloadDirectory() + "/home_" + versionConfigBean.versionCode + ".apk");
            hyUpdateManager.judgeVersion(downloadParam);
        }
    }


    @Override
    public void onDestroy() {
        // The pool is stopped first so no further checks start while the rest is torn down.
        shutDownPool();
        isChecking = false;
        if (hyUpdateManager != null) {
            hyUpdateManager.onDestroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Asks for an orderly shutdown, waits 10 ms, then interrupts running tasks with shutdownNow;
     * an interrupted wait also falls through to shutdownNow.
     */
    private void shutDownPool() {
        LogUtils.d(TAG, " shutDownPool start ");
        try {
            executorService.shutdown();
            // 例：（所有的任务都结束的时候，返回TRUE）
            if (!executorService.awaitTermination(10, TimeUnit.MILLISECONDS)) {
                executorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            executorService.shutdownNow();
        }
        LogUtils.d(TAG, " shutDownPool end ");
    }
}
