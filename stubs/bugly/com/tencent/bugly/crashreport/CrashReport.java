package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for Tencent Bugly's crash reporting (com.tencent.bugly:crashreport), which posts to
 * its public server at every start. It keeps what the app hands it and sends nothing.
 */
public class CrashReport {

    public static Context context;
    public static String appId;
    public static boolean isDebug;
    public static UserStrategy strategy;

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        CrashReport.context = context;
        CrashReport.appId = appId;
        CrashReport.isDebug = isDebug;
        CrashReport.strategy = strategy;
    }

    public static class UserStrategy {
        public final Context context;
        public CrashHandleCallback crashHandleCallback;
        public boolean uploadProcess;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public void setCrashHandleCallback(CrashHandleCallback crashHandleCallback) {
            this.crashHandleCallback = crashHandleCallback;
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }
    }

    public static class CrashHandleCallback {
    }
}
