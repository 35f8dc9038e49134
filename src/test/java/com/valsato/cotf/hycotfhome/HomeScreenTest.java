/*
 * Robolectric tests of the home and all-apps screens against three installed launcher apps. Each
 * test starts from Device.freshProcess, so EventBus subscribers and cached ids from earlier tests
 * are gone, and app loading meant for the io scheduler runs at once with results delivered when
 * the main looper idles. The checks cover grid order from the whitelist in shared preferences,
 * layout per orientation, launching, the password dialog, package-change reloads and whitelist
 * updates posted on EventBus.
 */
package com.valsato.cotf.hycotfhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.valsato.cotf.hycotfhome.activity.AllAppActivity;
import com.valsato.cotf.hycotfhome.activity.DefaultAppActivity;
import com.valsato.cotf.hycotfhome.activity.PackageBroadcastReceiver;
import com.valsato.cotf.hycotfhome.bean.EventBusWhiteList;
import com.valsato.cotf.hycotfhome.weight.LoadingDialog;
import com.valsato.cotf.hycotfhome.weight.LoginDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's config preferences, where the whitelist and the password are stored under the keys
     * used below.
     */
    private SharedPreferences sp;

    @Before
    public void setUp() {
        Device.freshProcess();
        Device.installApp("com.android.deskclock", "Clock", 1);
        Device.installApp("com.android.browser", "Browser", 1);
        Device.installApp("com.example.game", "Game", 1);
        sp = app.getSharedPreferences("SP_APP_Config", 0);
    }

    private DefaultAppActivity home() {
        // Runs the activity through create, start, resume and visible, so its grid can lay out.
        return Robolectric.buildActivity(DefaultAppActivity.class).setup().get();
    }

    @Test
    public void homeShowsOtherThenDefaultWhitelistInOrder() {
        // Only created, so the loading dialog can be seen showing before the load completes after
        // resume.
        ActivityController<DefaultAppActivity> controller = Robolectric.buildActivity(DefaultAppActivity.class).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        controller.start().resume().visible();
        // With nothing saved, the whitelist from resources is used: Other first, then the listed
        // installed apps in the resource's order, without the game; that list is then saved.
        assertEquals(Arrays.asList("Other", "Browser", "Clock"), Device.gridNames(controller.get()));
        assertFalse(loading.isShowing());
        assertEquals(app.getString(R.string.white_packages), sp.getString("SP_APP_WhiteList", null));
    }

    @Test
    public void savedWhitelistDecidesOrderAndSkipsMissingApps() {
        // Order follows the saved string, game before browser, and the clock is left out because
        // it is not listed.
        sp.edit().putString("SP_APP_WhiteList", "com.example.game,com.example.missing,com.android.browser").commit();
        assertEquals(Arrays.asList("Other", "Game", "Browser"), Device.gridNames(home()));
    }

    @Test
    public void gridHas4ColumnsPortraitAnd6Landscape() {
        for (String orientation : new String[]{"port", "land"}) {
            // setQualifiers changes the configuration for the next built activity, so each pass
            // builds a new home screen.
            RuntimeEnvironment.setQualifiers(orientation);
            DefaultAppActivity home = home();
            RecyclerView grid = home.findViewById(R.id.recycler_apps_layout);
            Device.gridNames(home);
            int height = app.getResources().getDisplayMetrics().heightPixels;
            boolean port = orientation.equals("port");
            assertEquals(port ? 4 : 6, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
            // Item height comes from BaseActivity's screen height: a sixth in portrait, a quarter
            // in landscape, so an 800-pixel-high portrait screen gives 133.
            assertEquals(port ? height / 6 : height / 4, grid.getChildAt(0).getLayoutParams().height);
        }
    }

    @Test
    public void homeStartsSyncSwallowsBackAndHidesSystemBar() {
        // This model makes the screens send the system-bar broadcasts recorded below.
        ShadowBuild.setModel("rk3288");
        List<String> sent = new ArrayList<>();
        for (String action : Arrays.asList("e5lc_hide_systembar", "com.outform.hidebar", "elc_unhide_systembar", "com.outform.unhidebar")) {
            // One receiver per action records arrival order, which must be the two hides and then
            // the two unhides.
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    sent.add(action);
                }
            }, new IntentFilter(action));
        }
        DefaultAppActivity home = home();
        Intent service = shadowOf(home).getNextStartedService();
        // The started service gets the build's host, version json path and version host as extras.
        assertEquals(BuildConfig.HostUrl, service.getStringExtra("Host_Key"));
        assertEquals(BuildConfig.VersionJson, service.getStringExtra("Path_key"));
        assertEquals(BuildConfig.VersionUrl, service.getStringExtra("Version_Host_Key"));
        // onKeyDown returns true for back, so the home screen consumes it.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Starting the all-apps screen leads to the two unhide broadcasts that follow the two hide
        // ones.
        Robolectric.setupActivity(AllAppActivity.class);
        Device.idleUntil(() -> sent.size() == 4);
        assertEquals(Arrays.asList("e5lc_hide_systembar", "com.outform.hidebar", "elc_unhide_systembar", "com.outform.unhidebar"), sent);
    }

    @Test
    public void tappingAnIconLaunchesThatApp() {
        DefaultAppActivity home = home();
        Device.gridNames(home);
        // Position 1 is the browser, since Other takes position 0.
        Device.tapIcon(home, 1);
        assertEquals("com.android.browser", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        AllAppActivity all = Robolectric.setupActivity(AllAppActivity.class);
        // All-apps order is not fixed here, so the game's position is looked up by name; launching
        // an app also finishes that screen.
        Device.tapIcon(all, Device.gridNames(all).indexOf("Game"));
        assertEquals("com.example.game", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(all.isFinishing());
    }

    @Test
    public void otherOpensLoginAndOnlyTheRightPasswordOpensAllApps() {
        DefaultAppActivity home = home();
        Device.gridNames(home);
        // Other opens the login dialog instead of launching an app.
        Device.tapIcon(home, 0);
        LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
        EditText password = login.findViewById(R.id.edit_password);
        // A wrong and an empty password each give the error toast and leave the dialog open;
        // ShadowToast.reset makes each check see only its own toast.
        for (String wrong : new String[]{"nope", ""}) {
            ShadowToast.reset();
            password.setText(wrong);
            login.findViewById(R.id.btn_login_determine).performClick();
            assertEquals(app.getString(R.string.input_password_error), ShadowToast.getTextOfLatestToast());
            assertTrue(login.isShowing());
        }
        password.setText("typed");
        // Cancel clears the field, closes the dialog and starts nothing.
        login.findViewById(R.id.btn_login_cancel).performClick();
        assertEquals("", password.getText().toString());
        assertFalse(login.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With a saved password, that value is what opens all apps.
        sp.edit().putString("SP_APP_Password", "s3cret").commit();
        home = home();
        Device.gridNames(home);
        Device.tapIcon(home, 0);
        login = (LoginDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.edit_password)).setText("s3cret");
        login.findViewById(R.id.btn_login_determine).performClick();
        assertFalse(login.isShowing());
        assertEquals(AllAppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allAppsListsEveryLauncherAppWithIcon() {
        AllAppActivity all = Robolectric.setupActivity(AllAppActivity.class);
        List<String> names = Device.gridNames(all);
        assertTrue(names.containsAll(Arrays.asList("Browser", "Clock", "Game", app.getString(R.string.app_name))));
        RecyclerView grid = all.findViewById(R.id.recycler_apps_layout);
        // The icon may be set after the name, hence a separate wait for the game's drawable.
        Device.idleUntil(() -> ((ImageView) grid.getChildAt(names.indexOf("Game")).findViewById(R.id.image_apps_icon)).getDrawable() != null);
    }

    @Test
    public void appsAreListedOnTheIoSchedulerNotWhenTheLoadIsCalled() {
        // Tasks sent to the io scheduler are only queued here, so the test decides when listing
        // happens.
        List<Runnable> io = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io::add));
        DefaultAppActivity home = home();
        Device.installApp("com.android.calculator2", "Calculator", 1);
        // Running the queued tasks after the install shows the calculator, so apps are read when
        // the task runs, not when the load starts; a copy is iterated since running tasks may
        // queue more.
        new ArrayList<>(io).forEach(Runnable::run);
        assertEquals(Arrays.asList("Other", "Browser", "Calculator", "Clock"), Device.gridNames(home));
    }

    @Test
    public void packageChangeReloadsBothScreens() {
        DefaultAppActivity home = home();
        AllAppActivity all = Robolectric.setupActivity(AllAppActivity.class);
        Device.gridNames(home);
        Device.gridNames(all);
        Device.installApp("com.android.calculator2", "Calculator", 1);
        // Calls the receiver directly with the intent the system would send; the posted event
        // reaches both subscribed screens.
        new PackageBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.android.calculator2")));
        // The calculator shows on home because the default whitelist lists it.
        assertEquals(Arrays.asList("Other", "Browser", "Calculator", "Clock"), Device.gridNames(home));
        assertTrue(Device.gridNames(all).contains("Calculator"));
    }

    @Test
    public void serverWhitelistIsSavedAndRedrawsOnlyWhenChanged() {
        DefaultAppActivity home = home();
        Device.gridNames(home);
        String list = "com.android.calculator2,com.android.deskclock,com.android.browser";
        // A new list is saved and redrawn, skipping the calculator as it is not installed yet.
        EventBus.getDefault().post(new EventBusWhiteList(list));
        assertEquals(list, sp.getString("SP_APP_WhiteList", null));
        assertEquals(Arrays.asList("Other", "Clock", "Browser"), Device.gridNames(home));
        // Unchanged: no reload, so an app installed meanwhile does not show yet.
        Device.installApp("com.android.calculator2", "Calculator", 1);
        EventBus.getDefault().post(new EventBusWhiteList(list));
        assertEquals(Arrays.asList("Other", "Clock", "Browser"), Device.gridNames(home));
        // An empty list is saved, yet the grid keeps its last entries.
        EventBus.getDefault().post(new EventBusWhiteList(""));
        assertEquals("", sp.getString("SP_APP_WhiteList", null));
        assertEquals(Arrays.asList("Other", "Clock", "Browser"), Device.gridNames(home));
    }
}
