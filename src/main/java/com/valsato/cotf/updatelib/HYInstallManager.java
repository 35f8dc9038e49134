/*
 * Runs root shell commands and system queries for packages and input methods: installing with pm,
 * enabling and selecting with ime, reading the secure default_input_method setting, and checking
 * what is installed through PackageManager and InputMethodManager. Most methods pass their
 * commands to ShellUtils.execCommand with root and reduce the outcome to 0/1 or a boolean. The
 * Context overload of installSlient drives its own su process and deletes the package file
 * afterwards. No state is kept between calls.
 */
package com.valsato.cotf.updatelib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

public class HYInstallManager {



    /**
     * Full ids in package/service form, as ime and default_input_method use them; the package-name
     * constants suit isAppInstalled.
     */
    public static final String  HYInputMethodXunFei = "com.iflytek.inputmethod/.FlyIME";
    public static final String  HYInputMethodTouchPal = "com.cootek.smartinputv5/com.cootek.smartinput5.TouchPalIME";

    public static final String  HYPackageNameDefault = "com.android.inputmethod.latin";
    public static final String  HYPackageNameXunFei = "com.iflytek.inputmethod";
    public static final String  HYPackageNameTouchPal = "com.cootek.smartinputv5";
    public static final String  HYInputMethodDefault = "com.android.inputmethod.latin/.LatinIME";



    /**
     * 安装app，成功返回0，失败返回1
     */
    public static int installSlient(String path) {
        // chmod comes first so the installer can read the file; pm install -r replaces an already
        // installed app and keeps its data.
        String command1 = "chmod 777 " + path;
        String command2 = "pm install -r " + path;

        String[] commands = {command1, command2};
        ShellUtils.CommandResult result = ShellUtils.execCommand(commands, true);
        if (result.result == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * 更换输入法，成功返回0，失败返回1
     */
    public static int selectInputMethod(String inputMethodName) {

        // Enabling first lets ime set select a method that is installed but disabled.
        String command1 = "ime enable " + inputMethodName;
        String command2 = "ime set " + inputMethodName;

        String[] commands = {command1, command2};
        ShellUtils.CommandResult result = ShellUtils.execCommand(commands, true);
        if (result.result == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * 是否安装此包名的app
     */
    public static boolean isAppInstalled(Context mContext, String packageName) {
        boolean installed = false;
        PackageManager pmanager = mContext.getPackageManager();
        try {
            // The returned info is ignored; only whether NameNotFoundException is thrown decides
            // the answer.
            pmanager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch(PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;

    }

    public static String defaultInputMethod(Context mContext) {
        String command1 = "settings get secure default_input_method";
        String[] commands = {command1};
        ShellUtils.CommandResult result = ShellUtils.execCommand(commands, true);
        // On success this returns the current id, such as HYInputMethodDefault's value, but on
        // failure it returns the error text, so the result is not always an id.
        if (result.result == 0) {
            return result.successMsg;
        }
        return result.errorMsg;


    }
    /**
     * 是否同默认输入法一致
     */
    public static boolean isSameToDefaultInputMethod(Context mContext, String inputMethodId) {
        String command1 = "settings get secure default_input_method";
        String[] commands = {command1};
        ShellUtils.CommandResult result = ShellUtils.execCommand(commands, true);
        if (result.result == 0) {
            // Exact match against the full id; a failed shell call gives false instead of an
            // error.
            return result.successMsg.equals(inputMethodId);
        }
        return false;
    }

    /**
     * 是否安装此id的输入法
     */
    public static boolean isInputMethodInstall(Context mContext,String inputMethodId) {
        boolean installed = false;
        InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 已安装的输入法列表
        List<InputMethodInfo> inputMethodInfos = im.getInputMethodList();
        //获取后遍历查看
        for(InputMethodInfo inputMethodInfo : inputMethodInfos) {
            String id = inputMethodInfo.getId();
            // installed is overwritten for each entry, so the break is what keeps a match; an
            // empty list leaves false.
            installed = id.equals(inputMethodId);
            if(installed){
                break;
            }
        }
        return installed;
    }

    @SuppressLint("WrongConstant")
    public static void installSlient(Context context,String filePath){
        // 构建安装命令
        String command1 = "chmod 777 " + filePath;
        String command2 = "pm install -r " + filePath;
        Process process = null;
        DataOutputStream os = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = new StringBuilder();
        StringBuilder errorMsg = new StringBuilder();
        try {
            // Both commands go to the stdin of one su shell, so they run in the same root session,
            // and the trailing exit ends it so that waitFor can return.
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD){
                // 执行命令
                os.write(command1.getBytes(Charset.forName("utf-8")));
                os.writeBytes("\n");
                os.write(command2.getBytes(Charset.forName("utf-8")));
                os.writeBytes("\n");
                os.writeBytes("exit\n");
            }

            // 提交命令
            os.flush();
            // Blocks the calling thread until su exits; the update receiver starts a new thread
            // for this call.
            process.waitFor();

            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String s;

            // 读取命令的执行结果
            while ((s = successResult.readLine()) != null) {
                // Lines are joined without separators, and both messages are only collected, never
                // returned.
                successMsg.append(s);
            }

            // 读取命令的执行失败结果
            while ((s = errorResult.readLine()) != null) {
                errorMsg.append(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Each close is null-checked because an exception during exec leaves the later
                // objects unset.
                if (os != null) {
                    os.close();
                }
                if (process != null) {
                    process.destroy();
                }

                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }

                // 删除安装包
                File file = new File(filePath);
                // The package is deleted whether or not the install worked, so after a failed
                // install the next version check downloads it again.
                if(file.exists() && file.isFile()){
                    file.delete();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
