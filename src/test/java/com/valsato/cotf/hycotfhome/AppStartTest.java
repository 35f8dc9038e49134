/*
 * Robolectric tests of app start-up: that the application object has set up crash reporting and a
 * static log switch, and that the splash screen opens the home screen after exactly 200 ms of
 * main-looper time. Both run real framework paths through Robolectric shadows.
 */
package com.valsato.cotf.hycotfhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.bugly.crashreport.CrashReport;
import com.valsato.cotf.hycotfhome.activity.DefaultAppActivity;
import com.valsato.cotf.hycotfhome.activity.SplashActivity;
import com.valsato.cotf.hycotfhome.utils.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationSetsUpCrashReportingAndLogging() {
        // Robolectric has created MyApplication; its process name cannot be read, so it uploads.
        assertSame(RuntimeEnvironment.getApplication(), CrashReport.context);
        assertTrue(CrashReport.strategy.uploadProcess);
        assertNotNull(CrashReport.strategy.crashHandleCallback);
        LogUtils.d("AppStartTest", "on");
        // Passes only if the application switched logging on when it was created.
        assertEquals("on", ShadowLog.getLogsForTag("AppStartTest").get(0).msg);
        LogUtils.init(false);
        LogUtils.i("AppStartTest", "off");
        // Restores the build's setting, because isOpen is static and would otherwise stay off for
        // later tests in the same class loader.
        LogUtils.init(BuildConfig.LogOpen);
        // Still one entry: the i call made while logging was off was dropped.
        assertEquals(1, ShadowLog.getLogsForTag("AppStartTest").size());
    }

    @Test
    public void splashOpensHomeAfter200ms() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // 199 ms of main-looper time leaves the delayed start pending; the next 1 ms reaches 200
        // and runs it, which pins the delay exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DefaultAppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
