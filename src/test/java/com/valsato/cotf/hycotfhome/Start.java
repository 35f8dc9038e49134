/*
 * Runs the app's startup path once with native graphics, so the decor view can be drawn into a
 * real bitmap. It follows the splash's started intent into DefaultAppActivity and waits until
 * every bound grid cell shows an icon. Only then does it take the screenshot.
 */
package com.valsato.cotf.hycotfhome;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.valsato.cotf.hycotfhome.activity.DefaultAppActivity;
import com.valsato.cotf.hycotfhome.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app as the device would: `mvn -B test -Dtest=Start`. Robolectric plays the device;
 * this class sets its ANDROID_ID and installed apps, starts the splash, follows it to the home
 * screen, prints the grid and saves a screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1b7e2d4c60");
        Device.installApp("com.android.deskclock", "Clock", 1);
        Device.installApp("com.android.calculator2", "Calculator", 1);
        Device.installApp("com.android.browser", "Browser", 1);
        Device.installApp("com.example.game", "Game (not whitelisted)", 1);

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The splash must start its next activity within this 200 ms of main-looper time;
        // otherwise next is null and the following line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash finished: " + splash.isFinishing() + ", opened " + next.getComponent().getClassName());

        // Built from the splash's intent, so the home screen receives whatever that intent
        // carries.
        ActivityController<DefaultAppActivity> controller = Robolectric.buildActivity(DefaultAppActivity.class, next).setup();
        List<String> names = Device.gridNames(controller.get());
        RecyclerView grid = controller.get().findViewById(R.id.recycler_apps_layout);
        // Icons may be set after layout, so the screenshot waits until no cell's ImageView is
        // empty.
        Device.idleUntil(() -> allIconsLoaded(grid));
        System.out.println("Home grid:");
        names.forEach(name -> System.out.println("  " + name));

        View decor = controller.get().getWindow().getDecorView();
        // The bitmap is sized from the decor view, which has been laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    private static boolean allIconsLoaded(RecyclerView grid) {
        // Only attached child views are checked, which are the cells currently bound, not every
        // adapter item; an empty grid passes at once.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.image_apps_icon)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }
}
