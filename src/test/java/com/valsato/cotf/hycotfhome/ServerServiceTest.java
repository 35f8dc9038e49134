/*
 * These tests drive ServerService against a local StubServer whose served folder is the per-test
 * TemporaryFolder. Each test writes a version config into that folder with startSync, lets the
 * service fetch it, and then checks the effects: SharedPreferences keys, the home grid,
 * DownloadManager requests, started activities, and the requests the server logged. setUp must run
 * before startSync, because startSync passes the DefaultAppActivity built there to
 * ServerService.startServerService and reads the started service back from that activity's shadow.
 * tearDown destroys every controller collected in services, then stops the server.
 */
package com.valsato.cotf.hycotfhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;

import com.google.gson.Gson;
import com.valsato.cotf.hycotfhome.activity.DefaultAppActivity;
import com.valsato.cotf.hycotfhome.activity.ServerService;
import com.valsato.cotf.hycotfhome.bean.VersionConfigBean;
import com.valsato.cotf.hycotfhome.consts.Consts;
import com.valsato.cotf.hycotfhome.utils.DeviceUuidUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServerServiceTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so configs and APKs
     * written by one test are never served to another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE; the tests read the SP_APP_WhiteList, SP_APP_Password and
     * SP_APP_DeviceId keys from this file.
     */
    private final SharedPreferences sp = app.getSharedPreferences("SP_APP_Config", 0);
    /**
     * Keeps every controller, including ones a test discards, so that tearDown can destroy each
     * started service.
     */
    private final List<ServiceController<ServerService>> services = new ArrayList<>();
    private StubServer server;
    private DefaultAppActivity home;

    @Before
    public void setUp() throws IOException {
        Device.freshProcess();
        Device.clearStubsLog();
        // The last test shows that the id from DeviceUuidUtils changes when ANDROID_ID changes, so
        // a fixed value here keeps the device id the same within a test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The info endpoint answers a known device with this password;
        // newPasswordIsSavedAndAnOldVersionReportIsReplaced expects it back in SharedPreferences
        // and in Consts.Default_Password.
        server = new StubServer(folder.getRoot(), "school-pw");
        // Browser at version 5 is on every device; the thirdApps test lists it with versionCode 5
        // and expects no download for it.
        Device.installApp("com.android.browser", "Browser", 5);
        home = Robolectric.buildActivity(DefaultAppActivity.class).setup().get();
        shadowOf(home).getNextStartedService(); // the one with BuildConfig's hosts, never started here
    }

    @After
    public void tearDown() {
        // Services are destroyed before the server stops.
        services.forEach(ServiceController::destroy);
        server.stop();
    }

    /** Starts ServerService as the app does, pointed at the stand-in server serving this config. */
    private ServiceController<ServerService> startSync(String config) throws IOException {
        // Configs are written with single quotes for readability and turned into JSON here, so
        // {'whiteList':'a'} is saved as {"whiteList":"a"}; a config value therefore cannot contain
        // an apostrophe. The file name must match the name passed on the next line.
        Files.write(new File(folder.getRoot(), "home-nhsx.json").toPath(), config.replace('\'', '"').getBytes());
        // The same stub URL fills both URL arguments, so one server answers both the config fetch
        // and the /api/securitydesktop calls.
        ServerService.startServerService(home, server.url(), "home-nhsx.json", server.url());
        // The setUp intent has already been drained, so this picks up the intent queued by the
        // call just above.
        ServiceController<ServerService> service = Robolectric.buildService(ServerService.class, shadowOf(home).getNextStartedService());
        services.add(service.create().startCommand(0, 1));
        return service;
    }

    /** Waits until n requests starting with prefix have reached the server. */
    private void awaitRequests(String prefix, int n) {
        // Logged requests read "METHOD /path?query", so a prefix that includes the method and path
        // also matches any query string.
        Device.idleUntil(() -> server.requests.stream().filter(r -> r.startsWith(prefix)).count() >= n);
    }

    private ShadowDownloadManager downloads(ServiceController<ServerService> service) {
        // The shadow lets tests count, inspect and finish the requests the service enqueued.
        return shadowOf((DownloadManager) service.get().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void versionConfigWhitelistReachesHomeScreen() throws IOException {
        Device.installApp("com.android.deskclock", "Clock", 1);
        startSync("{'whiteList':'com.android.deskclock,com.android.browser'}");
        awaitRequests("GET /home-nhsx.json", 1);
        Device.idleUntil(() -> "com.android.deskclock,com.android.browser".equals(sp.getString("SP_APP_WhiteList", null)));
        // Expected order: an "Other" entry first, then the whitelisted apps in whitelist order.
        assertEquals(Arrays.asList("Other", "Clock", "Browser"), Device.gridNames(home));
    }

    @Test
    public void thirdAppsAreDownloadedAndOnlyAMatchingMd5IsInstalled() throws Exception {
        Device.installApp("com.example.reader", "Reader", 1);
        // The BigInteger has signum 1, so the digest is read as unsigned; %032X gives 32
        // upper-case hex digits, zero-padded when leading bytes are zero.
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest("reader v2".getBytes())));
        String url = server.url();
        // Of the four apps, browser matches its installed version 5 and empty has no URL, so only
        // reader (installed v1, offered v2) and notes (not installed) are expected to be
        // downloaded, in that order.
        ServiceController<ServerService> service = startSync("{'thirdApps':["
                + "{'packageName':'com.android.browser','versionCode':5,'versionUrl':'" + url + "browser.apk'},"
                + "{'packageName':'com.example.reader','versionCode':2,'versionUrl':'" + url + "reader.apk','md5':'" + md5 + "'},"
                + "{'packageName':'com.example.notes','versionCode':1,'versionUrl':'" + url + "notes.apk','md5':'0123'},"
                + "{'packageName':'com.example.empty','versionCode':1,'versionUrl':''}]}");
        // The test treats the info request as the point by which the downloads should already be
        // enqueued.
        awaitRequests("GET /api/securitydesktop/info", 1);
        ShadowDownloadManager downloads = downloads(service);
        assertEquals(2, downloads.getRequestCount());
        assertEquals(url + "reader.apk", shadowOf(downloads.getRequest(0)).getUri().toString());
        // The reader bytes match the md5 above; the notes bytes do not match '0123'.
        File reader = Device.completeDownload(downloads, 0, "reader v2".getBytes());
        File notes = Device.completeDownload(downloads, 1, "notes, damaged".getBytes());
        assertEquals("reader.apk", reader.getName());
        // The file lands in the public Downloads folder under the last segment of its URL.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.apk"), notes);
        // Both files are expected to be deleted: reader after it is installed, notes after it is
        // rejected.
        Device.idleUntil(() -> !reader.exists() && !notes.exists());
        assertEquals("pm install -r " + reader + "\n", Device.stubsLog());
    }

    @Test
    public void aFailedThirdAppDownloadIsTriedAgainAtTheNextCheck() throws IOException {
        String config = "{'thirdApps':[{'packageName':'com.example.notes','versionCode':1,'versionUrl':'" + server.url() + "notes.apk'}]}";
        ServiceController<ServerService> service = startSync(config);
        awaitRequests("GET /api/securitydesktop/info", 1);
        ShadowDownloadManager downloads = downloads(service);
        // Finishing with null content is how this test makes the download fail.
        Device.completeDownload(downloads, 0, null);
        // Parsed the same way startSync converts quotes, so it equals the config the service
        // fetched.
        VersionConfigBean bean = new Gson().fromJson(config.replace('\'', '"'), VersionConfigBean.class);
        // the next scheduled check, until the failure has been handled
        Device.idleUntil(() -> {
            // Calls the private checkThirdApk through reflection on each idle pass until a second
            // request appears.
            ReflectionHelpers.callInstanceMethod(service.get(), "checkThirdApk", ReflectionHelpers.ClassParameter.from(VersionConfigBean.class, bean));
            return downloads.getRequestCount() == 2;
        });
        assertEquals(server.url() + "notes.apk", shadowOf(downloads.getRequest(1)).getUri().toString());
    }

    @Test
    public void selfUpdateAbove100IsDownloadedAndInstalled() throws IOException {
        ServiceController<ServerService> service = startSync("{'versionCode':100,'versionUrl':'" + server.url() + "home_100.apk'}");
        awaitRequests("GET /api/securitydesktop/info", 1);
        ShadowDownloadManager downloads = downloads(service);
        // versionCode 100 gives no request and 101 gives one, so the threshold lies between them.
        assertEquals(0, downloads.getRequestCount());
        startSync("{'versionCode':101,'versionName':'1.01','versionUrl':'" + server.url() + "home_101.apk'}");
        awaitRequests("GET /api/securitydesktop/info", 2);
        // This shadow came from the first service yet counts the second service's request, so both
        // services share one DownloadManager.
        assertEquals(1, downloads.getRequestCount());
        File apk = Device.completeDownload(downloads, 0, Device.thisAppsArchive());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "home_101.apk"), apk);
        Device.idleUntil(() -> !apk.exists());
        assertEquals("pm install -r " + apk + "\n", Device.stubsLog());
    }

    @Test
    public void installedTopPackageIsLaunchedAndAMissingOneIsNot() throws IOException {
        startSync("{'topPackage':'com.example.absent'}");
        awaitRequests("GET /api/securitydesktop/info", 1);
        // Checked after the info request, by which time an absent topPackage has had its chance to
        // start something.
        assertNull(shadowOf(app).getNextStartedActivity());
        startSync("{'topPackage':'com.android.browser'}");
        Device.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("com.android.browser", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void newPasswordIsSavedAndAnOldVersionReportIsReplaced() throws Exception {
        String id = DeviceUuidUtils.getDeviceUuidString(app);
        // Seeding a stored version makes the info call find the device, so it returns the password
        // along with version 0.90.
        server.versions.put(id, "0.90");
        startSync("{}");
        awaitRequests("POST /api/securitydesktop/version", 1);
        Device.idleUntil(() -> "1.00".equals(server.versions.get(id)));
        assertEquals("school-pw", sp.getString("SP_APP_Password", null));
        assertEquals("school-pw", Consts.Default_Password);
        startSync("{}");
        awaitRequests("GET /api/securitydesktop/info", 2);
        // Gives a second POST, which should not come because the server now holds 1.00, time to
        // arrive before the count is checked.
        Thread.sleep(300);
        awaitRequests("POST /api/securitydesktop/version", 1);
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("POST")).count());
    }

    @Test
    public void unknownDeviceReportsItsOneSavedIdAndDestroyStopsTheSchedule() throws IOException {
        // No version is stored for this id, so info answers code 404 and the test expects the
        // service to post its version anyway.
        ServiceController<ServerService> first = startSync("{}");
        awaitRequests("POST /api/securitydesktop/version", 1);
        String id = sp.getString("SP_APP_DeviceId", null);
        Device.idleUntil(() -> "1.00".equals(server.versions.get(id)));
        Device.freshProcess();
        startSync("{}");
        awaitRequests("GET /api/securitydesktop/info", 2);
        // The request log keeps only method and URI, not POST bodies, so these two matches are the
        // GET info queries from both starts, showing the saved id is reused after freshProcess.
        assertEquals(2, server.requests.stream().filter(r -> r.contains("device_id=" + id)).count());
        first.destroy();
        assertTrue(((ScheduledExecutorService) ReflectionHelpers.getField(first.get(), "executorService")).isShutdown());

        Device.freshProcess();
        sp.edit().remove("SP_APP_DeviceId").commit();
        // With the saved id removed, a different ANDROID_ID must give a different id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0f0e0d0c0b0a0908");
        assertNotEquals(id, DeviceUuidUtils.getDeviceUuidString(app));

        Device.freshProcess();
        sp.edit().remove("SP_APP_DeviceId").commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        String unseeded = DeviceUuidUtils.getDeviceUuidString(app);
        // With no ANDROID_ID, the id that is generated is also saved under SP_APP_DeviceId.
        assertEquals(unseeded, sp.getString("SP_APP_DeviceId", null));
    }
}
