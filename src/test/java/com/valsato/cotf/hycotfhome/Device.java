package com.valsato.cotf.hycotfhome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valsato.cotf.hycotfhome.consts.Consts;
import com.valsato.cotf.hycotfhome.utils.DeviceUuidUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the device's part in the start and the tests: installed apps, and the main looper.
 */
public class Device {

    public static void installApp(String packageName, String label, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(pm).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(component, filter);
    }

    /**
     * What a new app process starts with: no EventBus subscribers, no cached id, the built-in
     * password. App lists hop to the main looper straight away instead of through an io thread,
     * so that idling the main looper delivers them.
     */
    public static void freshProcess() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(DeviceUuidUtils.class, "uuid", null);
        Consts.Default_Password = "edu123";
    }

    /** The names in a screen's app grid, in order, once it has been drawn. */
    public static List<String> gridNames(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.recycler_apps_layout);
        idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.text_apps_name)).getText().toString());
        }
        return names;
    }

    /** Taps the icon of the grid's entry at position. */
    public static void tapIcon(Activity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recycler_apps_layout);
        grid.getChildAt(position).findViewById(R.id.image_apps_icon).performClick();
    }

    /** What the device-command stand-ins (pm, ime) recorded in $STUBS_LOG since it was cleared. */
    public static String stubsLog() throws IOException {
        File log = new File(System.getenv("STUBS_LOG"));
        return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
    }

    public static void clearStubsLog() {
        new File(System.getenv("STUBS_LOG")).delete();
    }

    /**
     * Plays the system's part when a download ends: with content, the file written at the request's
     * destination and the status successful; without, the status failed. Then the broadcast.
     */
    public static File completeDownload(ShadowDownloadManager downloads, long id, byte[] content) throws IOException {
        DownloadManager.Request request = downloads.getRequest(id);
        File file = new File(shadowOf(request).getDestination().getPath());
        if (content != null) {
            Files.write(file.toPath(), content);
        }
        shadowOf(request).setStatus(content != null ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return file;
    }

    /** This app's own package archive, as the build's aapt wrote it. */
    public static byte[] thisAppsArchive() throws IOException {
        return Files.readAllBytes(Paths.get("target/resources.ap_"));
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
