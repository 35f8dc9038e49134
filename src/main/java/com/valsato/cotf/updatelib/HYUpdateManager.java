/*
 * Decides whether this app needs updating, fetches the package through the system DownloadManager
 * and installs it silently with HYInstallManager. judgeVersion compares version codes and reuses a
 * file already at apkPath when its MD5 matches or, with no MD5 given, when it carries this app's
 * package name; otherwise it deletes the file and downloads again. downloadApk stores the
 * parameters, replaces the tracked task id and registers the receiver once. The receiver repeats
 * the same checks on the finished file, and onDestroy cancels the task and unregisters.
 */
package com.valsato.cotf.updatelib;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HYUpdateManager {

    /**
     * Fetched lazily from the first download's context and reused afterwards.
     */
    private DownloadManager downloadManager;
    /**
     * Id of the latest enqueued download; completions for any other id are ignored.
     */
    private long mTaskId;
    private DownloadParam downloadParam;
    /**
     * Keeps the receiver registered at most once per manager, however many downloads are started.
     */
    private boolean isRegister = false;

    @SuppressLint("WrongConstant")
    public void judgeVersion(DownloadParam downloadParam) {

        if (downloadParam == null || downloadParam.isEmpty()) {
            return;
        }
        try {
            Log.d("HYUpdateManager", "cv ==> " + downloadParam.curVersion + "   newVersion==> " + downloadParam.newVersion);
            // Example: curVersion 5 and newVersion 6 go on to install or download. 6 and 6, or 7
            // and 6, take the else branch and delete any leftover package.
            if (downloadParam.curVersion < downloadParam.newVersion) {
                File file = new File(downloadParam.apkPath);
                // 如果这个安装包已经存在，则查看md5值来判断
                if(file.exists() && file.isFile()){

                    if(!TextUtils.isEmpty(downloadParam.md5)){
                        // md5 值存在
                        if(TextUtils.equals(downloadParam.md5,MD5Utils.getFileMD5(downloadParam.apkPath))){
                            // The blocking su install runs on the caller's thread here.
                            HYInstallManager.installSlient(downloadParam.context, downloadParam.apkPath);
                        }else{
                            file.delete();
                            downloadApk(downloadParam);
                        }
                    }else if(isThisApp(downloadParam.context, downloadParam.apkPath)){
                        // md5 不存在
                        HYInstallManager.installSlient(downloadParam.context, downloadParam.apkPath);
                    }else{
                        // Neither an MD5 match nor this app's package: the file is discarded and
                        // fetched afresh.
                        file.delete();
                        downloadApk(downloadParam);
                    }

                }else{
                    downloadApk(downloadParam);
                }
            }else{
                // 删除这个安装包
                File file = new File(downloadParam.apkPath);
                if(file.exists() && file.isFile()){
                    file.delete();
                }
            }
        } catch (Exception exception) {
            // Any exception, such as a null apkPath reaching new File, ends the check with only a
            // log entry.
            Log.d("HYUpdateManager", "  exception = " + exception);
        }

    }

    /**
     * 通过 OkHttp 下载apk
     */
    private void downloadApkByOther(DownloadParam downloadParam) {

        Log.d("HYDownload", "  downloadApkByOther == >start ==>  Thread.currentThread().getId()  ==> " + Thread.currentThread().getId());
        // OkHttp alternative to downloadApk. It streams the body to apkPath on the callback thread
        // after creating the parent folders, and it neither verifies nor installs the result.
        DownloadUtils.get(downloadParam.apkURL, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("HYDownload", " download onFailure error ==> " + e);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("HYDownload", "  downloadApkByOther == > onResponse  => Thread.currentThread().getId()  ==> " + Thread.currentThread().getId());

                InputStream is = null;
                byte[] buf = new byte[1024];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    response.body().contentLength();
                    if (is != null) {
                        Log.d("HYDownload", "onResponse: 不为空");
                        File file = new File(downloadParam.apkPath);
                        // 如果文件夹不存在的话，就创建文件夹
                        if (!file.getParentFile().exists() || !file.getParentFile().isDirectory()) {
                            file.getParentFile().mkdirs();
                        }
                        fos = new FileOutputStream(file);
                        // Running byte count, logged after each chunk of up to 1024 bytes; a
                        // 2500-byte body logs 1024, 2048, then 2500.
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            Log.e("HYDownload", "  download progress ==> " + sum + "  Thread.currentThread().getId()  ==> " + Thread.currentThread().getId());
                        }
                    }
                    fos.flush();
                    // 下载完成
                } catch (Exception e) {
                    Log.d("HYDownload", e.toString());
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }
                }

            }
        });
    }


    private void downloadApk(DownloadParam downloadParam) {
        // apkPath needs a parent directory, because getParentFile is null for a bare file name.
        File file = new File(downloadParam.apkPath);
        this.downloadParam = downloadParam;
        String url = downloadParam.apkURL;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        // 文件下载路径
        // 如果文件夹不存在的话，就创建文件夹
        if (!file.getParentFile().exists() || !file.getParentFile().isDirectory()) {
            file.getParentFile().mkdirs();
        }
        // Pointing the request at apkPath itself lets the receiver check that same path when the
        // download finishes.
        request.setDestinationUri(Uri.fromFile(file));


        if (downloadManager == null) {
            downloadManager = (DownloadManager) downloadParam.context.getSystemService(Context.DOWNLOAD_SERVICE);

        }
        // Removing the previous id first cancels a download still running from an earlier call, so
        // only one task is tracked.
        downloadManager.remove(mTaskId);
        if (!isRegister) {
            //注册广播
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            downloadParam.context.registerReceiver(receiver, filter);
            isRegister = true;
        }


        // The new id replaces mTaskId, so only this task's completion is handled from now on.
        mTaskId = downloadManager.enqueue(request);
    }


    /**
     * downloadParam is always set when isRegister is true, because downloadApk sets both.
     */
    public void onDestroy() {
        if (downloadManager != null) {
            downloadManager.remove(mTaskId);
        }
        if (downloadParam != null) {
            if (isRegister) {
                downloadParam.context.unregisterReceiver(receiver);
                isRegister = false;
            }

        }
    }

    /**
     * Receives every ACTION_DOWNLOAD_COMPLETE broadcast while registered and acts only on the
     * tracked task.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // -1 is the fallback when the extra is absent, so such broadcasts never match an
                // enqueued id.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mTaskId) {
                    return;
                }

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(mTaskId);
                //获取下载列表
                Cursor cursor = downloadManager.query(query);
                // The filter is on one id, so only the first row matters; a removed task gives no
                // row and nothing is done.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

                    switch (cursor.getInt(columnIndex)){
                        case DownloadManager.STATUS_PAUSED:
                            // 暂停时暂无处理
                            Log.d("app",">>>下载暂停");
                        case DownloadManager.STATUS_PENDING:
                            Log.d("app",">>>下载延迟");
                        case DownloadManager.STATUS_RUNNING:
                            Log.d("app",">>>正在下载");
                            break;
                        // The file checks match judgeVersion, but the install runs on a new thread
                        // so the blocking su call stays off the receiver's thread.
                        case DownloadManager.STATUS_SUCCESSFUL:
                            Log.d("app",">>>下载完成");

                            // 下载完成

                          File file= new File(downloadParam.apkPath);
                          if(file.exists() && file.isFile()){

                              if(!TextUtils.isEmpty(downloadParam.md5)){
                                if(TextUtils.equals(downloadParam.md5,MD5Utils.getFileMD5(downloadParam.apkPath))){
                                    new Thread(() -> HYInstallManager.installSlient(context, file.getPath())).start();

                                }else{
                                    Log.d("app",">>>md5值不对应，下载的apk有问题");

                                    // A package with a mismatched MD5 is deleted without retry
                                    // here; the next judgeVersion call finds no file and downloads
                                    // again.
                                    file.delete();
                                }
                              }else if(isThisApp(context, downloadParam.apkPath)){

                                Log.d("app",">>>未配置md5 值 ");
                                new Thread(() -> HYInstallManager.installSlient(context, file.getPath())).start();
                              }else{
                                Log.d("app",">>>未配置md5 值，下载的不是本应用的安装包");
                                file.delete();
                              }


                          }

                            break;
                        // Failures are only logged; no retry is scheduled.
                        case DownloadManager.STATUS_FAILED:
                            Log.d("app",">>>下载失败");
                            break;
                    }

                }
                cursor.close();
            } catch (Exception e) {
                Log.d("HYUpdateManager", "  exception = " + e);
            }

        }
    };

    /**
     * Whether the archive is a package of this app. Without an MD5 that is the check: pm install -r
     * then takes it only when it is signed with this app's own key.
     */
    private static boolean isThisApp(Context context, String apkPath) {
        // getPackageArchiveInfo parses the file without installing it and gives null for anything
        // that is not a readable package, which counts as not this app.
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return packageInfo != null && TextUtils.equals(packageInfo.packageName, context.getPackageName());
    }

    /**
     * Returns this app's versionName, or the fixed string "99" when the package lookup fails.
     */
    private String getVersionName(Context context) {

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName;
        try {
            packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("app", "获取包异常" + e.getMessage());
            e.printStackTrace();
            packageInfo = null;
        }
        if (packageInfo == null) {
            versionName = "99";
            return versionName;
        }
        versionName = packageInfo.versionName;
        return versionName;

    }

}
