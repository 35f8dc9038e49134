/*
 * Process start-up. In LeakCanary's analyzer process it does nothing more; otherwise it installs
 * LeakCanary, configures Bugly crash reporting and switches logging on or off from
 * BuildConfig.LogOpen. The current process name, read from /proc, decides whether this process
 * uploads crash reports.
 */
package com.valsato.cotf.hycotfhome.activity;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.valsato.cotf.hycotfhome.BuildConfig;
import com.valsato.cotf.hycotfhome.utils.LogUtils;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 程序入口
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        //LeakCanary集成
        //分析进程中不做初始化
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // Returning here also skips the Bugly and LogUtils set-up, so the analyzer process has
            // neither.
            return;
        }
        LeakCanary.install(this);
        initParams();
    }

    /**
     * 相关必要参数初始化
     */
    private void initParams() {
        Context context = getApplicationContext();

        //腾讯bugly初始化
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback());
        // Uploading is on in the process whose name equals the package name, and also when the
        // name could not be read; a process with any other name has uploading turned off.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy);


        LogUtils.init(BuildConfig.LogOpen);

    }

    /**
     * 获取进程名
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // cmdline ends the name with NUL bytes. trim strips every leading and trailing
                // character up to U+0020, which removes them and lets the name equal the package
                // name.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable e) {
            // Any failure, including a missing /proc entry, falls through to the final return of
            // null.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }
        return null;
    }
}
