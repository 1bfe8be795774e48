/*
 * Drives the app's startup, account and main screens end to end under Robolectric, against a local
 * PortalServer that is started before each test and stopped after it. AppHarness helpers tap
 * views, type text, open the next started activity and wait for asynchronous results. Tests steer
 * screen routing through the "login.txt" and "adver.txt" shared preferences, and advance the main
 * looper's clock to fire delayed work. They read outcomes from toasts, the next started intent,
 * stored preferences and the rows the model layer saves.
 */
package com.cyrezo.ty;

import static com.cyrezo.AppHarness.logIn;
import static com.cyrezo.AppHarness.open;
import static com.cyrezo.AppHarness.startPortal;
import static com.cyrezo.AppHarness.tap;
import static com.cyrezo.AppHarness.type;
import static com.cyrezo.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.View;
import android.widget.TextView;

import com.cyrezo.GAService.GAConfigurationService;
import com.cyrezo.activity.ErWeiMaActivity;
import com.cyrezo.activity.ShezhiActivity;
import com.cyrezo.contacts.ContactsxqActivity;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.utils.Constant;
import com.cyrezo.works.base.CordovaFragment;
import com.cyrezo.foundation.R;
import com.cyrezo.login.LoginActivity;
import com.cyrezo.login.RegisterPasswordActivity;
import com.cyrezo.login.RegisterPinCodeActivity;
import com.cyrezo.login.ResetPinCodeActivity;
import com.cyrezo.model.DBMtadatainfo;
import com.cyrezo.model.DBWoinfo;
import com.cyrezo.works.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * A fresh server per test; welcomeWithServerDownShowsNetworkError stops it early to simulate a
     * network failure.
     */
    private PortalServer portal;

    @Before
    public void startPortalServer() throws Exception {
        portal = startPortal();
    }

    @After
    public void stopPortalServer() {
        portal.stop();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void splashLeadsOnByLoginStateAndStoredAd() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper by 1.5 s runs the splash's delayed routing; with no login flag
        // stored, it goes to StartActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A stored login flag of "yes" sends the next splash to MainActivity instead.
        app().getSharedPreferences("login.txt", 0).edit().putString("login", "yes").commit();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Preferences persist across activity instances in one test, so the login flag is still
        // "yes" here; a stored ad URL takes precedence and routes to AdvertiseActivity.
        app().getSharedPreferences("adver.txt", 0).edit().putString("ad", portal.portalsUrl()).commit();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(AdvertiseActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welcomeStoresPortalLinksThenLoginOpensMainScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        tap(start, R.id.btn_login);
        LoginActivity login = open(start, LoginActivity.class);
        // By the time the login screen opens, the welcome screen has already fetched the portal
        // links and saved them, with the session link on the local portal.
        assertTrue(DBMtadatainfo.Select().session.startsWith(portal.baseUrl()));

        type(login, R.id.et_phone, "13800010001");
        type(login, R.id.et_password, "123456");
        tap(login, R.id.btn_login);
        // Login is asynchronous, so this waits until the login screen starts its next activity.
        Intent main = com.cyrezo.AppHarness.waitForNext(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A successful login stores the user's row keyed by phone, with the name and user id the
        // portal sent back, and writes the login flag.
        DBWoinfo me = FdtConfig.config().metadata().Selectphone("13800010001");
        assertEquals("张伟", me.name);
        assertEquals("p1001", me.userid);
        assertEquals("yes", app().getSharedPreferences("login.txt", 0).getString("login", ""));
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServersRefusal() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        tap(start, R.id.btn_login);
        LoginActivity login = open(start, LoginActivity.class);

        // Checks run in this order: empty phone, then a phone shorter than 11 digits (the 7 digits
        // typed next), then an empty password; each ends in a toast.
        tap(login, R.id.btn_login);
        assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "1380001");
        tap(login, R.id.btn_login);
        assertEquals("用户名至少为11位", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "13800010001");
        tap(login, R.id.btn_login);
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_password, "wrong1");
        tap(login, R.id.btn_login);
        // The refusal is the fourth toast, after the three validation ones; waiting on the count
        // keeps the third toast from being read before the response arrives.
        waitUntil(() -> ShadowToast.shownToastCount() == 4);
        assertEquals(portalMessage(), ShadowToast.getTextOfLatestToast());
        // A refused login stores no user row.
        assertEquals(null, FdtConfig.config().metadata().Selectphone("13800010001"));
    }

    /**
     * The refusal text this test expects for a wrong password.
     */
    private static String portalMessage() {
        return "用户名或密码错误";
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        tap(start, R.id.btn_register);
        RegisterPinCodeActivity pinCode = open(start, RegisterPinCodeActivity.class);
        type(pinCode, R.id.et_idcard, "13800010003");
        tap(pinCode, R.id.ll_GetPinCode);
        // Waits until the portal has recorded a code for this phone and the button label shows a
        // countdown containing 60.
        waitUntil(() -> portal.lastSmsCode("13800010003") != null);
        waitUntil(() -> ((TextView) pinCode.findViewById(R.id.txt_GetPinCode)).getText().toString().contains("60"));

        // Picks a code that cannot equal the real one: if the portal sent 000000, 111111 is typed
        // instead.
        type(pinCode, R.id.et_PinCode, "000000".equals(portal.lastSmsCode("13800010003")) ? "111111" : "000000");
        tap(pinCode, R.id.btn_next);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(pinCode, R.id.et_PinCode, portal.lastSmsCode("13800010003"));
        tap(pinCode, R.id.btn_next);
        RegisterPasswordActivity password = open(pinCode, RegisterPasswordActivity.class);
        // "abc12" is 5 characters, so an inline prompt appears on the screen instead of a toast.
        type(password, R.id.et_password, "abc12");
        type(password, R.id.et_agpassword, "abc12");
        tap(password, R.id.btn_sure);
        TextView prompt = password.findViewById(R.id.txt_prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("密码至少为6位", prompt.getText().toString());
        type(password, R.id.et_password, "abc123");
        type(password, R.id.et_agpassword, "abc124");
        tap(password, R.id.btn_sure);
        // Matching length but differing entries ("abc123" against "abc124") give a toast instead.
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(password, R.id.et_agpassword, "abc123");
        tap(password, R.id.btn_sure);
        LoginActivity login = open(password, LoginActivity.class);
        // Success opens login and also finishes the pin-code screen, so back does not return to
        // it.
        assertTrue(pinCode.isFinishing());

        type(login, R.id.et_phone, "13800010003");
        type(login, R.id.et_password, "abc123");
        tap(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), com.cyrezo.AppHarness.waitForNext(login).getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        tap(start, R.id.btn_login);
        LoginActivity login = open(start, LoginActivity.class);
        tap(login, R.id.txt_mmcz);
        ResetPinCodeActivity reset = open(login, ResetPinCodeActivity.class);
        type(reset, R.id.et_idcard, "13800010002");
        // The reset screen requests its code through txt_GetPinCode, while registration uses
        // ll_GetPinCode.
        tap(reset, R.id.txt_GetPinCode);
        waitUntil(() -> portal.lastSmsCode("13800010002") != null);
        type(reset, R.id.et_PinCode, portal.lastSmsCode("13800010002"));
        tap(reset, R.id.btn_next);
        RegisterPasswordActivity password = open(reset, RegisterPasswordActivity.class);
        // The reset flow reuses the registration password screen; the "type" extra set to "reset"
        // tells the two flows apart.
        assertEquals("reset", password.getIntent().getStringExtra("type"));
        type(password, R.id.et_password, "newpass");
        type(password, R.id.et_agpassword, "newpass");
        tap(password, R.id.btn_sure);
        LoginActivity again = open(password, LoginActivity.class);
        assertTrue(reset.isFinishing());
        type(again, R.id.et_phone, "13800010002");
        type(again, R.id.et_password, "newpass");
        tap(again, R.id.btn_login);
        // Logging in with the new password reaches the main screen, so the reset took effect on
        // the portal.
        assertEquals(MainActivity.class.getName(), com.cyrezo.AppHarness.waitForNext(again).getComponent().getClassName());
    }

    @Test
    public void advertisementCountsDownAndCanBeSkipped() {
        app().getSharedPreferences("adver.txt", 0).edit().putString("ad", portal.portalsUrl()).commit();
        AdvertiseActivity ad = Robolectric.buildActivity(AdvertiseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One second in, the skip button reads "3秒跳过"; after two more seconds the countdown ends
        // and, with no login flag, opens StartActivity.
        assertEquals("3秒跳过", ((TextView) ad.findViewById(R.id.advertise_bt)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(StartActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());

        app().getSharedPreferences("login.txt", 0).edit().putString("login", "yes").commit();
        ad = Robolectric.buildActivity(AdvertiseActivity.class).setup().get();
        // Tapping skip while logged in opens MainActivity at once.
        tap(ad, R.id.advertise_bt);
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // No second activity is started after the countdown would have ended, so skipping stops
        // it.
        assertEquals(null, shadowOf(ad).getNextStartedActivity());

        ActivityController<AdvertiseActivity> left = Robolectric.buildActivity(AdvertiseActivity.class).setup();
        // Backing out and destroying the ad screen must also stop its countdown, so nothing starts
        // after 3 s.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(null, shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void mainScreenHasFourTabsAndAsksThePortalOnOpening() {
        // logIn goes through the full welcome and login flow and returns the opened MainActivity.
        MainActivity main = logIn("13800010001", "123456");
        ViewPager pager = (ViewPager) main.findViewById(R.id.fdt_vp_main_page);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.fdt_gts_bottom_nav);
        assertEquals(4, tabs.getChildCount());
        // The four bottom tabs map to four pager pages titled work, messages, contacts and me, in
        // that order.
        assertEquals(List.of("工作", "消息", "联系人", "我"), List.of(0, 1, 2, 3).stream()
                .map(i -> pager.getAdapter().getPageTitle(i).toString()).collect(Collectors.toList()));
        tabs.getChildAt(3).performClick();
        // Clicking the fourth tab child moves the pager to page index 3.
        assertEquals(3, pager.getCurrentItem());

        // Opening the main screen sends portal requests: this waits until a dialog is shown and
        // the badge preference is stored, and that value must contain the logged-in user's name.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && app().getSharedPreferences(GAConfigurationService.BADGE_PREFS, 0).contains(GAConfigurationService.BADGE_KEY));
        assertTrue(app().getSharedPreferences(GAConfigurationService.BADGE_PREFS, 0)
                .getString(GAConfigurationService.BADGE_KEY, "").contains("张伟"));
        // The shared static Constant.maxsize reaches 500 only after those opening requests
        // complete.
        waitUntil(() -> Constant.maxsize == 500);

        main.onBackPressed();
        // The first back press only shows a confirm-exit toast; the second finishes the screen and
        // starts SplashActivity.
        assertEquals("再按一次退出~", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void meTabShowsTheUserAndOpensCardQrCodeAndSettings() {
        MainActivity main = logIn("13800010001", "123456");
        ((ViewGroup) main.findViewById(R.id.fdt_gts_bottom_nav)).getChildAt(3).performClick();
        // Idling lets the "me" tab finish loading before its name view is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张伟", ((TextView) main.findViewById(com.tencent.qcloud.timchat.R.id.my_name)).getText().toString());
        main.findViewById(com.tencent.qcloud.timchat.R.id.my_qrcode).performClick();
        Intent qr = shadowOf(main).getNextStartedActivity();
        assertEquals(ErWeiMaActivity.class.getName(), qr.getComponent().getClassName());
        // The QR code screen receives the user id p1001 in the "code" extra.
        assertEquals("p1001", qr.getStringExtra("code"));
        main.findViewById(com.tencent.qcloud.timchat.R.id.my_card).performClick();
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(6, card.getIntExtra("number", 0));
        // The card intent carries a "number" extra of 6; building ContactsxqActivity from it
        // checks that screen can start with it.
        Robolectric.buildActivity(ContactsxqActivity.class, card).setup();
        main.findViewById(com.tencent.qcloud.timchat.R.id.my_settings).performClick();
        assertEquals(ShezhiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void workTabShowsThePortalWebPage() {
        MainActivity main = logIn("13800010001", "123456");
        // The first main page is a CordovaFragment whose root view is a WebView, and the portal
        // home page is the last URL it loaded.
        WebView web = (WebView) ((CordovaFragment) FdtConfig.config().mainPageList().get(0)).getView();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/governance/v1/home_index.html"));
    }

    @Test
    public void welcomeWithServerDownShowsNetworkError() {
        // With the server down, the welcome screen's request fails, so it shows a network error
        // toast and opens no next screen.
        portal.stop();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        tap(start, R.id.btn_register);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络错误，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(start).getNextStartedActivity());
    }
}
