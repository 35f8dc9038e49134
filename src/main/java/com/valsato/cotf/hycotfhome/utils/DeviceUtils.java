/*
 * Static device helpers in three groups. getIpAdress tries three address lookups in a fixed order
 * and returns the first non-null result. helpHideSystemBar picks one of three broadcast schemes by
 * exact Build.MODEL match and does nothing for models it does not list. Screen state goes through
 * the backlight bl_power file: ShishangScreenControl runs root commands through ShellUtils, and
 * checkCurrentDeviceState reads the file back with runtimeExec for models matched by substring.
 */
package com.valsato.cotf.hycotfhome.utils;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.valsato.cotf.updatelib.ShellUtils;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceUtils {

    /**
     * Looks only at the interface whose display name is exactly eth0 and returns its first
     * non-loopback IPv4 address. It returns null if that interface is absent or has no such
     * address, or if listing interfaces throws SocketException.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                if (networkInterface.getDisplayName().equals("eth0")) {
                    for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }

        return null;
    }

    public static String getWifiIp(Context context) {
        try {
            WifiManager wifimanage = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (!wifimanage.isWifiEnabled()) {
                return null;
            }
            WifiInfo wifiinfo = wifimanage.getConnectionInfo();
            return intToIp(wifiinfo.getIpAddress());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The int holds the address low byte first, so octets are read from the lowest byte upward;
     * for example, 0x0100A8C0 gives 192.168.0.1. Shift binds tighter than &, so the last term is
     * (i >> 24) & 0xFF, and the mask strips the sign bits left by the arithmetic shift.
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    /**
     * Same test as getLocalIpAddress but over every interface in enumeration order, so the first
     * non-loopback IPv4 address on any interface wins. Any exception gives null.
     */
    public static String getMobileIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Lookup order is eth0, then Wi-Fi, then any interface. Each later lookup runs only when the
     * one before returned null, and the final result can still be null.
     */
    public static String getIpAdress(Context context) {
        String ipAdress = null;
        try {
            ipAdress = getLocalIpAddress();
            if (ipAdress != null)
                return ipAdress;
            ipAdress = getWifiIp(context);
            if (ipAdress == null) {
                try {
                    ipAdress = getMobileIpAddress();
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
        }
        return ipAdress;
    }

    // 按设备型号选择隐藏/显示系统栏的方式
    public static void helpHideSystemBar(Context context, boolean isHide) {
        // Compares Build.MODEL exactly and case-sensitively. Models not listed fall to default,
        // and no broadcast is sent.
        switch (Build.MODEL) {
            case "rk3288":
                helpHideBlackBar(context, isHide);
                break;
            case "RK3288-D1":
            case "RK3288-D2":
            case "rk3288_box":
                helpHideSystemBarForShiShang(context, isHide);
                break;
            case "3Q-M282":
            case "HY-BS022A1":
            case "HY-BH022A1":
            case "HY-BH016A1":
            case "HY-BH024A1":
            case "HY-BS024A1":
            case "HY-BH022A1-RK3288":
            case "HY-BS022A1-RK3288":
            case "HY-BH016A1-RK3288":
            case "HY-BH024A1-RK3288":
            case "HY-BS024A1-RK3288":
                helpHideWhiteBar(context, isHide);
                break;
            default:
                break;
        }
    }

    /**
     * Both branches send the same sendkey action and keycode. They differ only in the state extra:
     * 1 when hiding and 0 when showing.
     */
    private static void helpHideWhiteBar(Context context, boolean isHide) {
        Log.d("app-", "-----helpHideWhiteBar----" + isHide);
        if (isHide) {
            Intent intent = new Intent("android.intent.action.sendkey");
            intent.putExtra("keycode", 1239);
            intent.putExtra("state", 1);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("android.intent.action.sendkey");
            intent.putExtra("keycode", 1239);
            intent.putExtra("state", 0);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Passes isHide straight through as a boolean extra on one broadcast, so one action name
     * covers both hide and show.
     */
    private static void helpHideSystemBarForShiShang(Context context, boolean isHide) {
        Intent intent = new Intent("android.intent.action.hideNaviBar");
        intent.putExtra("hide", isHide);
        context.sendBroadcast(intent);
    }

    /**
     * Sends two broadcasts per call by reusing one Intent and changing its action between sends.
     * Hiding and showing use different action names, with no extras.
     */
    private static void helpHideBlackBar(Context context, boolean isHide) {
        if (isHide) {
            Intent intent = new Intent("e5lc_hide_systembar");
            context.sendBroadcast(intent);
            intent.setAction("com.outform.hidebar");
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("elc_unhide_systembar");
            context.sendBroadcast(intent);
            intent.setAction("com.outform.unhidebar");
            context.sendBroadcast(intent);
        }
    }


    /**
     * Each command goes through ShellUtils with root requested. Turning the screen on issues
     * reboot. Turning it off writes 1 (0x01) into the bl_power file, which checkCurrentDeviceState
     * later reads back as screen off.
     */
    public static void ShishangScreenControl(boolean isOn) {
        LogUtils.d("DeviceUtils", " ShishangScreenControl ==> " + isOn);
        ShellUtils.execCommand("adb root", true);
        ShellUtils.execCommand("adb shell", true);
        ShellUtils.execCommand("adb amount", true);
        if (isOn) {
            ShellUtils.execCommand("reboot", true);
        } else {
            ShellUtils.execCommand(String.format("echo %d > /sys/class/backlight/rk28_bl/bl_power", 0x01), true);
        }
        ShellUtils.execCommand("exit", true);
    }

    /**
     * Runtime.exec with a single String splits it on whitespace and starts the program directly,
     * with no shell, so pipes or redirection in command are not interpreted. Only the first output
     * line is returned, trimmed. It returns an empty string when there is no output or anything
     * throws.
     */
    public static String runtimeExec(String command) {
        String resultLineString = "";
        try {
            Process mProcess = Runtime.getRuntime().exec(command);
            InputStreamReader inputStreamReader = new InputStreamReader(mProcess.getInputStream());
            LineNumberReader mReader = new LineNumberReader(inputStreamReader);
            String line = mReader.readLine();
            if (line != null) {
                resultLineString = line.trim();
            }
            mReader.close();
            // The process is destroyed right after the first line is read, so any later output is
            // discarded.
            mProcess.destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultLineString;
    }


    /**
     * Returns false only when a matched model's bl_power reads as the integer 1. Empty output, any
     * other number, an unmatched model and any exception all return true; for example, a
     * non-numeric line makes Integer.valueOf throw, which is caught.
     */
    public static boolean checkCurrentDeviceState() {
        LogUtils.d("DeviceUtils", "checkCurrentDeviceState  start ");
        try {
            // Substring tests, unlike the exact matches in helpHideSystemBar; for example,
            // RK3288-D matches both RK3288-D1 and RK3288-D2.
            if (Build.MODEL.contains("HY-BS122B1")
                    || Build.MODEL.contains("HY-BH122B2")
                    || Build.MODEL.contains("RK3288-D")
                    || Build.MODEL.contains("K52G01")
                    || Build.MODEL.contains("HY-BS022A1")) {

                String resultLineString = runtimeExec("cat /sys/class/backlight/rk28_bl/bl_power");
                if (TextUtils.isEmpty(resultLineString)) {
                    return true;
                }
                int state = Integer.valueOf(resultLineString);
                LogUtils.d("DeviceUtils", "checkCurrentDeviceState  device model ==>" + Build.MODEL + " 0 -->开屏，1 --> 关屏  state = " + state);
                if (state == 1) {
                    return false;
                }
            } else {
                LogUtils.d("DeviceUtils", "checkCurrentDeviceState  other device model ");
            }
        } catch (Exception e) {
            LogUtils.d("DeviceUtils", "checkCurrentDeviceState exception ==> " + e);
        }

        return true;
    }
}
