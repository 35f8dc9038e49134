/*
 * Robolectric tests of the helper classes: silent installs and input-method switching through
 * shell commands, IP lookup, system-bar broadcasts per device model, config names derived from a
 * base URL, the rounded-corner Glide transform, the update manager's download-or-install decision
 * and the HTTP and MD5 helpers. The pm and ime commands append their command lines to the file
 * named by STUBS_LOG, which setUp empties so each log check sees only that test's commands.
 */
package com.valsato.cotf.hycotfhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.valsato.cotf.hycotfhome.utils.DeviceUtils;
import com.valsato.cotf.hycotfhome.utils.GlideRoundTransform;
import com.valsato.cotf.hycotfhome.utils.HttpConfigUtils;
import com.valsato.cotf.hycotfhome.utils.InstallUtils;
import com.valsato.cotf.updatelib.DownloadParam;
import com.valsato.cotf.updatelib.DownloadUtils;
import com.valsato.cotf.updatelib.HYInstallManager;
import com.valsato.cotf.updatelib.HYUpdateManager;
import com.valsato.cotf.updatelib.MD5Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelperCallsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.clearStubsLog();
    }

    /**
     * Writes content as platform-default bytes and returns the file, replacing any earlier file of
     * that name.
     */
    private File file(String name, String content) throws IOException {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    @Test
    public void silentInstallsRunPmAndReportTheResult() throws IOException {
        // A space and a single quote in the name check that the path reaches pm as one intact
        // argument, as the log line at the end shows.
        File quoted = file("a b'c.apk", "apk");
        File plain = file("plain.apk", "apk");
        File deleted = file("deleted.apk", "apk");
        assertEquals(0, InstallUtils.installSlient(quoted.getPath()));
        // A missing file gives 1 and leaves no log line, so pm runs only for files that exist.
        assertEquals(1, InstallUtils.installSlient(folder.getRoot() + "/missing.apk"));
        assertEquals(0, HYInstallManager.installSlient(plain.getPath()));
        assertEquals(1, HYInstallManager.installSlient(folder.getRoot() + "/missing.apk"));
        // The Context overload deletes the archive after installing it, which the next assert
        // checks.
        HYInstallManager.installSlient(app, deleted.getPath());
        assertFalse(deleted.exists());
        assertEquals("pm install -r " + quoted + "\npm install -r " + plain + "\npm install -r " + deleted + "\n", Device.stubsLog());
    }

    @Test
    public void inputMethodsAndInstalledApps() throws IOException {
        String id = InstallUtils.HYInputMethodXunFei;
        // selectInputMethod runs ime enable and then ime set for the id, and both classes return 0
        // when the commands succeed.
        assertEquals(0, InstallUtils.selectInputMethod(id));
        assertEquals(0, HYInstallManager.selectInputMethod(HYInstallManager.HYInputMethodTouchPal));
        assertEquals("ime enable " + id + "\nime set " + id + "\nime enable " + HYInstallManager.HYInputMethodTouchPal
                + "\nime set " + HYInstallManager.HYInputMethodTouchPal + "\n", Device.stubsLog());

        // Only one input method is registered, so only the id built from that package counts as
        // installed.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(InstallUtils.HYPackageNameXunFei, "com.iflytek.inputmethod.FlyIME", "iFlytek", null)));
        assertTrue(InstallUtils.isInputMethodInstall(app, id));
        assertTrue(HYInstallManager.isInputMethodInstall(app, id));
        assertFalse(InstallUtils.isInputMethodInstall(app, InstallUtils.HYInputMethodDefault));
        assertFalse(HYInstallManager.isInputMethodInstall(app, InstallUtils.HYInputMethodDefault));

        // isAppInstalled goes by the package manager rather than the input-method list, hence the
        // separate install.
        Device.installApp(InstallUtils.HYPackageNameXunFei, "iFlytek", 1);
        assertTrue(InstallUtils.isAppInstalled(app, InstallUtils.HYPackageNameXunFei));
        assertTrue(HYInstallManager.isAppInstalled(app, InstallUtils.HYPackageNameXunFei));
        assertFalse(InstallUtils.isAppInstalled(app, InstallUtils.HYPackageNameTouchPal));
        assertFalse(HYInstallManager.isAppInstalled(app, InstallUtils.HYPackageNameTouchPal));

        // The last input method set is the default one.
        assertEquals(HYInstallManager.HYInputMethodTouchPal, InstallUtils.defaultInputMethod(app));
        assertEquals(HYInstallManager.HYInputMethodTouchPal, HYInstallManager.defaultInputMethod(app));
        assertTrue(InstallUtils.isSameToDefaultInputMethod(app, HYInstallManager.HYInputMethodTouchPal));
        assertTrue(HYInstallManager.isSameToDefaultInputMethod(app, HYInstallManager.HYInputMethodTouchPal));
        assertFalse(InstallUtils.isSameToDefaultInputMethod(app, id));
        assertFalse(HYInstallManager.isSameToDefaultInputMethod(app, id));
    }

    @Test
    public void ipAddressComesFromEth0ThenWifiThenAnyInterface() throws Exception {
        // The expected values come from the host's own interfaces: the first non-loopback IPv4
        // address overall and the first on an interface named eth0, either of which may stay null.
        String eth0 = null;
        String any = null;
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    any = any == null ? address.getHostAddress() : any;
                    eth0 = eth0 == null && nif.getDisplayName().equals("eth0") ? address.getHostAddress() : eth0;
                }
            }
        }
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A fixed Wi-Fi address lets getWifiIp be checked exactly; getIpAdress prefers eth0 and
        // falls back to Wi-Fi while Wi-Fi is on.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.200"));
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        assertEquals(eth0, DeviceUtils.getLocalIpAddress());
        assertEquals("192.168.1.200", DeviceUtils.getWifiIp(app));
        assertEquals(eth0 != null ? eth0 : "192.168.1.200", DeviceUtils.getIpAdress(app));
        // With Wi-Fi off getWifiIp gives null, and getIpAdress falls back to the first interface
        // address, the same one getMobileIpAddress returns.
        wifi.setWifiEnabled(false);
        assertNull(DeviceUtils.getWifiIp(app));
        assertEquals(any, DeviceUtils.getMobileIpAddress());
        assertEquals(eth0 != null ? eth0 : any, DeviceUtils.getIpAdress(app));
    }

    @Test
    public void systemBarBroadcastPerModelGroup() {
        List<String> sent = new ArrayList<>();
        // Of the three models only the first two have a broadcast, so six calls yield four
        // intents.
        for (String model : new String[]{"RK3288-D1", "HY-BS022A1", "SM-T500"}) {
            ShadowBuild.setModel(model);
            DeviceUtils.helpHideSystemBar(app, true);
            DeviceUtils.helpHideSystemBar(app, false);
        }
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Missing extras show as the defaults false, 0 and -1, so each line records which
            // extras its broadcast carried.
            sent.add(intent.getAction() + " " + intent.getBooleanExtra("hide", false) + " " + intent.getIntExtra("keycode", 0) + " " + intent.getIntExtra("state", -1));
        }
        // The first model sends hideNaviBar with a hide flag; the second sends sendkey with
        // keycode 1239 and state 1 to hide, 0 to show.
        assertEquals(Arrays.asList("android.intent.action.hideNaviBar true 0 -1", "android.intent.action.hideNaviBar false 0 -1",
                "android.intent.action.sendkey false 1239 1", "android.intent.action.sendkey false 1239 0"), sent);
    }

    @Test
    public void commandsAndScreenState() {
        // Output comes back without its trailing newline, and a command that cannot run gives an
        // empty string.
        assertEquals("hello", DeviceUtils.runtimeExec("echo hello"));
        assertEquals("", DeviceUtils.runtimeExec("no-such-command-here"));
        ShadowBuild.setModel("SM-T500");
        assertTrue(DeviceUtils.checkCurrentDeviceState());
        ShadowBuild.setModel("RK3288-D1");
        DeviceUtils.ShishangScreenControl(false); // never true: that runs reboot
        assertTrue(DeviceUtils.checkCurrentDeviceState()); // bl_power cannot be read here
    }

    @Test
    public void configNamesForABaseUrl() {
        // An empty base URL yields an empty name, while the test host and the school host map to
        // their own version json names.
        assertEquals("", HttpConfigUtils.getVersionJson(""));
        assertEquals("home_test.json", HttpConfigUtils.getVersionJson("http://test.home-server.example/"));
        assertEquals("home_version_debug.json", HttpConfigUtils.getVersionJson("http://app.school.example/"));
        // grepSchoolId gives an empty string for null and for a URL it does not know, and a fixed
        // id for a known one.
        assertEquals("", HttpConfigUtils.grepSchoolId(null));
        assertEquals("32011221010", HttpConfigUtils.grepSchoolId("http://sampleschool.example/"));
        assertEquals("", HttpConfigUtils.grepSchoolId("http://app.school.example/"));
    }

    @Test
    public void roundTransformCropsAndRoundsTheCorners() {
        BitmapPool pool = Glide.get(app).getBitmapPool();
        Bitmap source = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        GlideRoundTransform round = new GlideRoundTransform(10);
        new GlideRoundTransform(0); // another transform, with square corners
        // A 100 by 50 source is cropped to fill 40 by 40, so the centre and top middle stay red
        // while the corners, cut at radius 10, become transparent.
        Resource<Bitmap> result = round.transform(app, BitmapResource.obtain(source, pool), 40, 40);
        Bitmap bitmap = result.get();
        assertEquals(40, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(20, 20));
        assertEquals(Color.RED, bitmap.getPixel(20, 0));
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(0, Color.alpha(bitmap.getPixel(39, 39)));
    }

    @Test
    public void updateManagerChecksALeftoverFileBeforeDownloading() throws IOException {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(dm);
        // The URL is never fetched, because ShadowDownloadManager only records requests.
        String url = "http://127.0.0.1:1/home_101.apk";
        File apk = file("home_101.apk", "home v101");
        // The MD5 of the correct content is taken first, so every later file at this path is
        // judged against it.
        String md5 = MD5Utils.getFileMD5(apk.getPath());
        HYUpdateManager manager = new HYUpdateManager();

        // A first value not above the second, 0 against 100, starts nothing; 101 against 100 finds
        // the leftover whose MD5 matches and installs and deletes it without any download request.
        manager.judgeVersion(new DownloadParam(0, 100, null, "1.00", url, app, apk.getPath(), md5));
        manager.judgeVersion(new DownloadParam(101, 100, "1.01", "1.00", url, app, apk.getPath(), md5));
        assertEquals(0, downloads.getRequestCount());
        assertEquals("pm install -r " + apk + "\n", Device.stubsLog());
        assertFalse(apk.exists());

        // A damaged leftover fails the MD5 check, is deleted, and a download to that same path is
        // requested.
        file("home_101.apk", "damaged");
        manager.judgeVersion(new DownloadParam(101, 100, "1.01", "1.00", url, app, apk.getPath(), md5));
        assertFalse(apk.exists());
        assertEquals(1, downloads.getRequestCount());
        assertEquals(apk.getPath(), shadowOf(downloads.getRequest(0)).getDestination().getPath());
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Counting the completion receivers first shows that onDestroy unregisters exactly one and
        // removes its pending request.
        int receivers = shadowOf(app).getReceiversForIntent(complete).size();
        manager.onDestroy();
        assertNull(downloads.getRequest(0));
        assertEquals(receivers - 1, shadowOf(app).getReceiversForIntent(complete).size());

        file("home_101.apk", "left over");
        // Equal versions, 101 and 101, mean no update, yet the leftover file is still removed.
        manager.judgeVersion(new DownloadParam(101, 101, "1.01", "1.01", url, app, apk.getPath(), md5));
        assertFalse(apk.exists());

        // Without an MD5, only an archive of this app is installed, left over or downloaded.
        file("home_101.apk", "not an app");
        manager.judgeVersion(new DownloadParam(101, 100, "1.01", "1.00", url, app, apk.getPath()));
        // The leftover that is not this app's archive is not installed; a download is requested
        // instead, taking id 1 since request 0 was removed.
        assertEquals(1, downloads.getRequestCount());
        Device.completeDownload(downloads, 1, "not an app".getBytes());
        // The downloaded file fails the same check and is deleted once the completion broadcast is
        // handled, hence the polling wait.
        Device.idleUntil(() -> !apk.exists());
        Files.write(apk.toPath(), Device.thisAppsArchive());
        manager.judgeVersion(new DownloadParam(101, 100, "1.01", "1.00", url, app, apk.getPath()));
        // The first line is from the MD5 case above; the second is the real archive installed
        // straight from the leftover.
        assertEquals("pm install -r " + apk + "\npm install -r " + apk + "\n", Device.stubsLog());
        manager.onDestroy();
    }

    @Test
    public void downloadUtilsFetchesAndMd5Hashes() throws Exception {
        // Serves the temporary folder's files over local HTTP.
        StubServer server = new StubServer(folder.getRoot(), "school-pw");
        file("notes.apk", "abc");
        CompletableFuture<String> body = new CompletableFuture<>();
        // The callback runs on an OkHttp thread, so the future hands the body to the test thread,
        // which waits at most 10 s.
        DownloadUtils.get(server.url() + "notes.apk", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                body.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                body.complete(response.body().string());
            }
        });
        assertEquals("abc", body.get(10, TimeUnit.SECONDS));
        server.stop();
        // Upper-case hex digest of the three bytes written above; a missing file gives null rather
        // than throwing.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Utils.getFileMD5(folder.getRoot() + "/notes.apk"));
        assertNull(MD5Utils.getFileMD5(folder.getRoot() + "/missing.apk"));
    }
}
