/*
 * Drives the settings flows of the app end to end under Robolectric, with each test logging in
 * through the harness against a portal server started before it. Tests move from screen to screen
 * by clicking views and opening the activity the click started, then check shared preferences,
 * toasts, broadcasts, started or stopped services and what the portal recorded. State shared
 * between tests is reset around each one: the IM manager and a fresh portal before, and the
 * injected location fix, the location service and the portal after. Time-based behaviour, such as
 * locking after a minute away or the position upload interval, is reached by advancing the paused
 * main looper's clock with idleFor instead of waiting.
 */
package com.cyrezo.activity;

import static com.cyrezo.AppHarness.logIn;
import static com.cyrezo.AppHarness.open;
import static com.cyrezo.AppHarness.startPortal;
import static com.cyrezo.AppHarness.tap;
import static com.cyrezo.AppHarness.type;
import static com.cyrezo.AppHarness.waitForNext;
import static com.cyrezo.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.cyrezo.GAService.GALocationservice;
import com.cyrezo.GAService.MyBroadcastName;
import com.cyrezo.custom.TMService;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.login.LoginActivity;
import com.cyrezo.model.DBLocation;
import com.cyrezo.shezhi.ConfirmScreenLockActivity;
import com.cyrezo.shezhi.GywmActivity;
import com.cyrezo.shezhi.LXwmActivity;
import com.cyrezo.shezhi.LockActivity;
import com.cyrezo.shezhi.ScreenLockActivity;
import com.cyrezo.shezhi.ScreenLockMainActivity;
import com.cyrezo.shezhi.TermsOfUseActivity;
import com.cyrezo.shezhi.XgmmActivity;
import com.cyrezo.ty.StartActivity;
import com.cyrezo.works.MainActivity;
import com.google.gson.JsonObject;
import com.tencent.TIMManager;
import com.tencent.qcloud.timchat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import portal.PortalServer;

/** The settings jobs (the 我 tab's 设置): lock, unlock, password, about, logout, map and position upload. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Started fresh in each setUp and stopped in tearDown, so sessions and posted positions never
     * carry over between tests.
     */
    private PortalServer portal;

    @Before
    public void startPortalServer() throws Exception {
        // Clears IM state from an earlier test before anything logs in, so no earlier login,
        // friend or conversation is seen here.
        TIMManager.reset();
        portal = startPortal();
    }

    @After
    public void stopAll() {
        // Drops the injected fix so a later test's location client has no position unless it sets
        // one itself.
        LocationClient.setPosition(null);
        // Stopped before the portal goes down so the service's timer cannot post positions after
        // this test ends.
        GALocationservice.getInstance(app()).stop();
        portal.stop();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Casts to TextView, so the id must name a TextView on this screen; a missing id fails with a
     * NullPointerException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Advances the paused main looper's clock by the given seconds and runs every message that
     * falls due, which fires delayed posts and timers without real waiting.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Opens 设置 from the 我 tab of the main screen. */
    private static ShezhiActivity settings(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.fdt_gts_bottom_nav)).getChildAt(3).performClick();
        // Runs the tab switch's pending work so the 我 page and its my_settings row exist before
        // the click.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.my_settings).performClick();
        return open(main, ShezhiActivity.class);
    }

    /**
     * The code needs at least four characters, and any beyond the fourth are ignored; "1234" puts
     * 1, 2, 3 and 4 into the four boxes in order.
     */
    private static void digits(Activity screen, String code) {
        type(screen, R.id.edit_fzmmone, code.substring(0, 1));
        type(screen, R.id.edit_fzmmtwo, code.substring(1, 2));
        type(screen, R.id.edit_fzmmthree, code.substring(2, 3));
        type(screen, R.id.edit_fzmmfour, code.substring(3, 4));
    }

    /** Taps 退出登录 and confirms it. */
    private static void logOut(ShezhiActivity settings) {
        tap(settings, R.id.btn_logout);
        // The latest dialog is the confirmation the logout tap just showed; clicking its sure
        // button starts the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick();
        // Runs the work the confirmation posted, so the logout has happened when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowStateChangeReadModeClearCacheAndLogOut() throws Exception {
        // Logs in the first test user; the settings screen reads that user's state.
        MainActivity main = logIn("13800010001", "123456");
        File cached = new File(app().getCacheDir(), "cached.bin");
        // A 4096-byte file in the cache directory makes the shown cache size non-zero and gives
        // clearing something to delete.
        Files.write(cached.toPath(), new byte[4096]);
        ShezhiActivity settings = settings(main);
        assertEquals("已关闭", text(settings, R.id.shezhi_lockmi));
        assertEquals("NFC模式", text(settings, R.id.shezhi_nfctext));
        // Only the unit is checked because other files in the cache directory can change the exact
        // size.
        assertTrue(text(settings, R.id.shezhi_size).endsWith("KB"));

        tap(settings, R.id.relative_nfc);
        // Item index 2, the third choice, is stored as mode 3 and shown as OTG模式, so the stored
        // mode is the item index plus one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(3, app().getSharedPreferences("NFCmode", 0).getInt("mode", 0));
        assertEquals("OTG模式", text(settings, R.id.shezhi_nfctext));

        tap(settings, R.id.relative_qchc);
        // Clearing the cache deletes the file written above and resets the shown size to 0.0k.
        assertFalse(cached.exists());
        assertEquals("0.0k", text(settings, R.id.shezhi_size));
        // Clearing also sends a clean-cache broadcast that carries the logged-in phone and is
        // limited to this app's package.
        Intent clean = broadcast(MyBroadcastName.CLEAN_CACHE);
        assertEquals("13800010001", clean.getStringExtra("myphone"));
        assertEquals(app().getPackageName(), clean.getPackage());

        // the device reports the IM service the main screen started as running
        ActivityManager.RunningServiceInfo im = new ActivityManager.RunningServiceInfo();
        // Reporting TMService as running means the logout must stop it, which the stopped-service
        // assertion below checks.
        im.service = new ComponentName(app(), TMService.class);
        shadowOf((ActivityManager) settings.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(im));
        // The portal session id is read before logging out because logging out ends that session.
        String session = FdtConfig.config().metadata().Selectphone("13800010001").session_id;
        logOut(settings);
        // Logging out returns to the start screen and finishes both the settings and the main
        // screens.
        assertEquals(StartActivity.class.getName(), waitForNext(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals("no", app().getSharedPreferences("login.txt", 0).getString("login", ""));
        assertEquals(TMService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // The portal drops the session asynchronously, so the test polls instead of checking once.
        waitUntil(() -> !portal.sessionAlive(session));
        Intent out = broadcast(MyBroadcastName.LOGOUT);
        assertEquals("13800010001", out.getStringExtra("myphone"));
        assertEquals(app().getPackageName(), out.getPackage());
    }

    /** The first broadcast sent with the given action. */
    private static Intent broadcast(String action) {
        // Returns the earliest matching broadcast; get() throws NoSuchElementException when no
        // broadcast with that action was sent, which fails the test.
        return shadowOf(app()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).findFirst().get();
    }

    @Test
    public void screenLockIsSetTurnedOffAndOnAndReset() {
        MainActivity main = logIn("13800010001", "123456");
        ShezhiActivity settings = settings(main);
        // With no code saved yet, the lock row opens the first code-entry screen.
        tap(settings, R.id.relative_pmma);
        ScreenLockActivity first = open(settings, ScreenLockActivity.class);
        tap(first, R.id.btn_sure);
        // Tapping sure with empty boxes is rejected with a toast and no screen is opened.
        assertEquals("请输入完整锁屏密码", ShadowToast.getTextOfLatestToast());
        digits(first, "1234");
        tap(first, R.id.btn_sure);
        ConfirmScreenLockActivity confirm = open(first, ConfirmScreenLockActivity.class);
        // The confirm screen compares against the first entry, so 1243 against 1234 is refused
        // with a toast.
        digits(confirm, "1243");
        tap(confirm, R.id.btn_sure);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        digits(confirm, "1234");
        tap(confirm, R.id.btn_sure);
        ScreenLockMainActivity lock = open(confirm, ScreenLockMainActivity.class);
        // Once the code is confirmed, both entry screens finish and only the lock main screen
        // stays.
        assertTrue(first.isFinishing() && confirm.isFinishing());
        // The code is kept under "pass" in ScreenLockFirst and the on state under "LockStatus" in
        // ScreenLockStatus; other tests seed these same keys.
        assertEquals("1234", app().getSharedPreferences("ScreenLockFirst", 0).getString("pass", ""));
        assertTrue(app().getSharedPreferences("ScreenLockStatus", 0).getBoolean("LockStatus", false));

        // The switch flips LockStatus and the label beside it.
        tap(lock, R.id.lock_switch);
        assertFalse(app().getSharedPreferences("ScreenLockStatus", 0).getBoolean("LockStatus", true));
        assertEquals("锁屏已关闭", text(lock, R.id.lock_text));

        // a fresh visit with the lock off turns it on with one tap
        settings = settings(main);
        // A new settings screen reads the off state from the preferences.
        assertEquals("已关闭", text(settings, R.id.shezhi_lockmi));
        tap(settings, R.id.relative_pmma);
        // Because a code is already saved, the lock row goes straight to the lock main screen
        // rather than the entry screens.
        lock = open(settings, ScreenLockMainActivity.class);
        tap(lock, R.id.lock_switch);
        assertTrue(app().getSharedPreferences("ScreenLockStatus", 0).getBoolean("LockStatus", false));
        assertEquals("锁屏已开启", text(lock, R.id.lock_text));
        // One more settings visit checks that the turned-on state reaches the settings label.
        assertEquals("已开启", text(settings(main), R.id.shezhi_lockmi));

        // Reset runs the same two entry screens again as when the code was first set.
        tap(lock, R.id.relative_passreset);
        first = open(lock, ScreenLockActivity.class);
        digits(first, "5678");
        tap(first, R.id.btn_sure);
        confirm = open(first, ConfirmScreenLockActivity.class);
        digits(confirm, "5678");
        tap(confirm, R.id.btn_sure);
        open(confirm, ScreenLockMainActivity.class);
        // The lock screen that started the reset finishes when the new lock screen opens, so only
        // one is left.
        assertTrue(lock.isFinishing());
        assertEquals("5678", app().getSharedPreferences("ScreenLockFirst", 0).getString("pass", ""));
    }

    /** Logs in as logIn does, keeping the main screen's controller; the screens left behind stop as on a device. */
    private static ActivityController<MainActivity> logInKeepingMain(String phone, String password) {
        // setup() runs create, start and resume, so the start screen is live before its login
        // button is tapped.
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        tap(start.get(), R.id.btn_login);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, waitForNext(start.get())).setup();
        // The start screen is stopped but kept, as one covered by a later screen on a device.
        start.pause().stop();
        type(login.get(), R.id.et_phone, phone);
        type(login.get(), R.id.et_password, password);
        tap(login.get(), R.id.btn_login);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, waitForNext(login.get())).setup();
        // The login screen is destroyed once the main screen is up; the returned controller lets
        // tests pause and resume the main screen themselves.
        login.pause().stop().destroy();
        return main;
    }

    /** Leaves the app for the given seconds, comes back, and opens the screen started then (null: none). */
    private static ActivityController<LockActivity> away(ActivityController<MainActivity> main, int seconds) {
        // Pausing and stopping the main screen counts as leaving the app; idleFor then moves the
        // clock while it is away.
        main.pause().stop();
        idleFor(seconds);
        main.restart().resume();
        // getNextStartedActivity consumes the intent, so each call sees only what was started
        // since the previous call.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // Anything started on return other than the lock screen fails the test.
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LockActivity.class, next).setup();
    }

    @Test
    @Config(instrumentedPackages = "com.tencent.qcloud.timchat") // its clock is then the test's clock
    public void lockScreenAfterAMinuteAwayTakesTheSavedCode() {
        // Logs in as logInKeepingMain does, which keeps the main controller for the away() calls.
        ActivityController<MainActivity> main = logInKeepingMain("13800010001", "123456");
        // Seeds a saved code and the on state directly, skipping the entry screens.
        app().getSharedPreferences("ScreenLockFirst", 0).edit().putBoolean("notfirst", true).putString("pass", "2468").commit();
        app().getSharedPreferences("ScreenLockStatus", 0).edit().putBoolean("LockStatus", true).commit();
        // 59 seconds away starts nothing, and 60 seconds below starts the lock screen, so locking
        // begins at one full minute.
        assertNull(away(main, 59));

        ActivityController<LockActivity> lock = away(main, 60);
        // 2486 has the last two digits of the saved 2468 swapped, so it is refused and the lock
        // screen stays open.
        digits(lock.get(), "2486");
        tap(lock.get(), R.id.btn_sure);
        assertEquals("解锁密码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.get().isFinishing());
        digits(lock.get(), "2468");
        tap(lock.get(), R.id.btn_sure);
        assertTrue(lock.get().isFinishing());
        // The unlocked screen is destroyed before the next trip away so it cannot linger into it.
        lock.pause().stop().destroy();

        // An hour away locks again; the first back press only warns, and the second finishes the
        // lock screen and the main screen together.
        lock = away(main, 3600);
        lock.get().onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.get().isFinishing());
        lock.get().onBackPressed();
        assertTrue(lock.get().isFinishing());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void passwordChangeChecksOldAndRepeatThenLogsOut() {
        // The second test user, whose password this test changes.
        MainActivity main = logIn("13800010002", "abc123");
        ShezhiActivity settings = settings(main);
        tap(settings, R.id.relative_xgmm);
        XgmmActivity change = open(settings, XgmmActivity.class);
        // A wrong old password is checked first, before the two new entries are compared.
        type(change, R.id.xgmm_pa1, "abc124");
        type(change, R.id.xgmm_pa2, "xyz789");
        type(change, R.id.xgmm_pa3, "xyz789");
        tap(change, R.id.xgmm_bt);
        assertEquals("原密码输入不正确", ShadowToast.getTextOfLatestToast());
        type(change, R.id.xgmm_pa1, "abc123");
        // With the old password right, a repeat that differs from the new one is refused.
        type(change, R.id.xgmm_pa3, "xyz780");
        tap(change, R.id.xgmm_bt);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.xgmm_pa3, "xyz789");
        tap(change, R.id.xgmm_bt);
        // A successful change logs out to the start screen and finishes the main screen.
        assertEquals(StartActivity.class.getName(), waitForNext(change).getComponent().getClassName());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());

        // Logging in again with the new password checks the portal took the change.
        logIn("13800010002", "xyz789");
    }

    @Test
    public void aboutShowsNameAndVersionAndOpensContactAndTerms() {
        ShezhiActivity settings = settings(logIn("13800010001", "123456"));
        tap(settings, R.id.relative_gywm);
        GywmActivity about = open(settings, GywmActivity.class);
        assertEquals("实名登记", text(about, R.id.appname));
        assertEquals("版本号:V1.1", text(about, R.id.versoncode));
        // The about screen reuses the relative_gywm id for its contact row.
        tap(about, R.id.relative_gywm);
        assertEquals("官网:www.company.example", text(open(about, LXwmActivity.class), R.id.officalweb));
        tap(about, R.id.gywm_tk);
        TermsOfUseActivity terms = open(about, TermsOfUseActivity.class);
        assertEquals("实名登记", text(terms, R.id.shenmin_appname));
        // The terms screen shows exactly the terms text from the app configuration.
        assertEquals(FdtConfig.config().termOfUse(), text(terms, R.id.terms_content));
    }

    private static BaiduMapActivity map() {
        Intent intent = new Intent(app(), BaiduMapActivity.class); // as a location message in chat opens it
        intent.putExtra("latitude", 39.908).putExtra("longitude", 116.397).putExtra("address", "天安门");
        // setup() runs the screen through resume, so the marker is placed before this returns.
        return Robolectric.buildActivity(BaiduMapActivity.class, intent).setup().get();
    }

    /** Taps the marker and picks 高德地图 (map_way1) or 百度地图 (map_way2); returns the screen opened. */
    private static Intent navigate(BaiduMapActivity map, int way) {
        ((MapView) map.findViewById(R.id.baidumap_mv)).performClick();
        // Clicking the map view shows the chooser; the given id picks which map app to try.
        ShadowDialog.getLatestDialog().findViewById(way).performClick();
        // Returns the intent the choice started, or null if it started nothing.
        return shadowOf(map).getNextStartedActivity();
    }

    @Test
    public void mapMarksTheMessagePositionAndOffersMapAppsOrWebPage() {
        BaiduMapActivity map = map();
        List<Marker> markers = ((MapView) map.findViewById(R.id.baidumap_mv)).getMap().getMarkers();
        // Exactly one marker is placed, at the message's position.
        assertEquals(1, markers.size());
        assertEquals(39.91434, markers.get(0).getLatitude(), 1e-5); // GCJ-02 39.908,116.397 in BD-09
        assertEquals(116.40337, markers.get(0).getLongitude(), 1e-5);

        // With no map app installed, the map_way2 choice opens a web marker page at the converted
        // latitude.
        assertTrue(navigate(map, R.id.map_way2).getDataString().startsWith("http://api.map.baidu.com/marker?location=39.914"));
        // With no map app installed, the map_way1 choice opens the store page for that app and
        // shows a toast asking to download it.
        assertEquals("market://details?id=com.autonavi.minimap", navigate(map, R.id.map_way1).getDataString());
        assertEquals("请下载高德地图客户端", ShadowToast.getTextOfLatestToast());

        // Installs both map apps in the shadow package manager so the choices below target the
        // apps instead.
        for (String app : new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = app;
            shadowOf(app().getPackageManager()).installPackage(installed);
        }
        Intent baidu = navigate(map, R.id.map_way2);
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        // The map_way2 app gets the converted latitude, while the map_way1 app below gets the
        // message's coordinates unchanged.
        assertTrue(baidu.getDataString().contains("destination=latlng:39.914"));
        Intent gaode = navigate(map, R.id.map_way1);
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        assertTrue(gaode.getDataString().contains("&dlat=39.908&dlon=116.397"));

        // A null active network makes the device offline for the next map screen, which then shows
        // a network toast and places no marker.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        map = map();
        assertEquals("网络错误，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertTrue(((MapView) map.findViewById(R.id.baidumap_mv)).getMap().getMarkers().isEmpty());
    }

    @Test
    public void positionsArePostedAtTheConfiguredIntervalUntilLogout() {
        BDLocation here = new BDLocation();
        // The fix is injected before login so the first upload after login carries it.
        here.setLatitude(30.657);
        here.setLongitude(104.066);
        here.setAddrStr("成都市青羊区");
        LocationClient.setPosition(here);
        MainActivity main = logIn("13800010001", "123456");
        // The app must have had the portal's answer too, or the next position waits for it.
        waitUntil(() -> portal.positions("p1001").size() == 1 && DBLocation.Selectphone("13800010001").isEmpty());
        // The position of the first post is read from its first positionTrackings entry.
        JsonObject tracking = portal.positions("p1001").get(0).getAsJsonArray("positionTrackings").get(0).getAsJsonObject();
        assertEquals(30.657, tracking.getAsJsonObject("position").get("gcjLat").getAsDouble(), 1e-9);
        assertEquals(104.066, tracking.getAsJsonObject("position").get("gcjLon").getAsDouble(), 1e-9);
        // The address is read under the key "adress", as the portal payload has it.
        assertEquals("成都市青羊区", tracking.get("adress").getAsString());

        idleFor(45); // the configured interval is 60 s; the first wait took under 10 s
        // 45 seconds after the first post, no second post has been made yet.
        assertEquals(1, portal.positions("p1001").size());
        // Another 15 seconds completes the interval, after which a second post arrives and the
        // local store empties again.
        idleFor(15);
        waitUntil(() -> portal.positions("p1001").size() == 2 && DBLocation.Selectphone("13800010001").isEmpty());

        // Logs out through the settings screen, which should stop the uploads.
        logOut(settings(main));
        idleFor(180); // a position taken now would be kept until posted
        // After logout nothing waits in the local store and no third post reaches the portal.
        assertTrue(DBLocation.Selectphone("13800010001").isEmpty());
        assertEquals(2, portal.positions("p1001").size());
    }
}
