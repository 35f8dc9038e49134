/*
 * Wraps root shell commands from ShellUtils to install APKs and switch the input method, and asks
 * PackageManager and InputMethodManager what is installed. Arguments placed into shell command
 * strings go through shellQuote first. The install and select helpers return 0 when
 * CommandResult.result is 0 and 1 otherwise.
 */
package com.valsato.cotf.hycotfhome.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.valsato.cotf.updatelib.ShellUtils;

import java.util.List;

public class InstallUtils {

    /**
     * Input method ids take the form package/service class. The package-name constants name the
     * same apps by package alone.
     */
    public static final String HYInputMethodDefault = "com.android.inputmethod.latin/.LatinIME";
    public static final String HYInputMethodXunFei = "com.iflytek.inputmethod/.FlyIME";
    public static final String HYPackageNameXunFei = "com.iflytek.inputmethod";
    public static final String HYPackageNameDefault = "com.android.inputmethod.latin";
    public static final String HYInputMethodTouchPal = "com.cootek.smartinputv5/com.cootek.smartinput5.TouchPalIME";
    public static final String HYPackageNameTouchPal = "com.cootek.smartinputv5";

    /**
     * 静默安装
     */
    public static int installSlient(String apkPath) {
        // The path is quoted once and used in both commands: chmod first, then pm install -r,
        // which replaces an app that is already installed. Only the overall result code is
        // checked.
        String quotedPath = shellQuote(apkPath);
        ShellUtils.CommandResult commandResult = ShellUtils.execCommand(new String[]{"chmod 777 " + quotedPath, "pm install -r " + quotedPath}, true);
        if (commandResult.result == 0) { //表示执行安装成功
            return 0;
        }
        return 1;
    }

    public static int selectInputMethod(String inputMethodId) {
        // Enabling comes first in the command list, before the method is set as current. Only the
        // overall result code decides the return value.
        String quotedName = shellQuote(inputMethodId);
        ShellUtils.CommandResult commandResult = ShellUtils.execCommand(new String[]{"ime enable " + quotedName, "ime set " + quotedName}, true);
        if (commandResult.result == 0) { //表示执行设置成功
            return 0;
        }
        return 1;
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close quote,
     * escaped quote, reopen), so the shell reads it as one literal word; for example, a'b becomes
     * 'a'\''b'. A null value becomes the text null.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * 校验某个应用是否安装
     *
     * @param context     上下文
     * @param packageName 包名
     * @return true:已安装，false:未安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        boolean isInstalled = true;
        try {
            // Only whether the call throws matters. The returned PackageInfo is discarded, and the
            // flag does not change the installed or not installed answer.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }


    public static String defaultInputMethod(Context context) {
        // context is not used, because the setting is read through the shell. When the exit code
        // is non-zero, the error text is returned instead of an input method id.
        ShellUtils.CommandResult commandResult = ShellUtils.execCommand(new String[]{"settings get secure default_input_method"}, true);
        if (commandResult.result == 0) { //表示执行成功
            return commandResult.successMsg;
        }
        return commandResult.errorMsg;
    }

    public static boolean isSameToDefaultInputMethod(Context context, String paramInputMethod) {
        ShellUtils.CommandResult commandResult = ShellUtils.execCommand(new String[]{"settings get secure default_input_method"}, true);
        if (commandResult.result == 0) { //表示执行成功
            // Exact, case-sensitive comparison with the command's output. A failed command returns
            // false.
            if (commandResult.successMsg.equals(paramInputMethod)) {
                return true;
            }
        }
        return false;
    }


    //判断该输入法是否已安装在系统中
    public static boolean isInputMethodInstall(Context context, String paramInputMethod) {
        boolean isInstallInputMethod = false;
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = manager.getInputMethodList();
        // Returns true at the first id equal to the argument. An empty list leaves the result
        // false.
        for (InputMethodInfo inputMethodInfo : list) {
            isInstallInputMethod = inputMethodInfo.getId().equals(paramInputMethod);
            if (isInstallInputMethod) {
                return isInstallInputMethod;
            }
        }
        return isInstallInputMethod;
    }
}
