package com.cyrezo.ty;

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
import android.view.View;
import android.widget.TextView;

import com.cyrezo.foundation.FdtConfig;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        app().getSharedPreferences("login.txt", 0).edit().putString("login", "yes").commit();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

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
        assertTrue(DBMtadatainfo.Select().session.startsWith(portal.baseUrl()));

        type(login, R.id.et_phone, "13800010001");
        type(login, R.id.et_password, "123456");
        tap(login, R.id.btn_login);
        Intent main = com.cyrezo.AppHarness.waitForNext(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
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
        waitUntil(() -> ShadowToast.shownToastCount() == 4);
        assertEquals(portalMessage(), ShadowToast.getTextOfLatestToast());
        assertEquals(null, FdtConfig.config().metadata().Selectphone("13800010001"));
    }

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
        waitUntil(() -> portal.lastSmsCode("13800010003") != null);
        waitUntil(() -> ((TextView) pinCode.findViewById(R.id.txt_GetPinCode)).getText().toString().contains("60"));

        type(pinCode, R.id.et_PinCode, "000000".equals(portal.lastSmsCode("13800010003")) ? "111111" : "000000");
        tap(pinCode, R.id.btn_next);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(pinCode, R.id.et_PinCode, portal.lastSmsCode("13800010003"));
        tap(pinCode, R.id.btn_next);
        RegisterPasswordActivity password = open(pinCode, RegisterPasswordActivity.class);
        type(password, R.id.et_password, "abc12");
        type(password, R.id.et_agpassword, "abc12");
        tap(password, R.id.btn_sure);
        assertEquals(View.VISIBLE, password.findViewById(R.id.txt_prompt).getVisibility());
        type(password, R.id.et_password, "abc123");
        type(password, R.id.et_agpassword, "abc124");
        tap(password, R.id.btn_sure);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(password, R.id.et_agpassword, "abc123");
        tap(password, R.id.btn_sure);
        LoginActivity login = open(password, LoginActivity.class);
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
        tap(reset, R.id.txt_GetPinCode);
        waitUntil(() -> portal.lastSmsCode("13800010002") != null);
        type(reset, R.id.et_PinCode, portal.lastSmsCode("13800010002"));
        tap(reset, R.id.btn_next);
        RegisterPasswordActivity password = open(reset, RegisterPasswordActivity.class);
        assertEquals("reset", password.getIntent().getStringExtra("type"));
        type(password, R.id.et_password, "newpass");
        type(password, R.id.et_agpassword, "newpass");
        tap(password, R.id.btn_sure);
        LoginActivity again = open(password, LoginActivity.class);
        assertTrue(reset.isFinishing());
        type(again, R.id.et_phone, "13800010002");
        type(again, R.id.et_password, "newpass");
        tap(again, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), com.cyrezo.AppHarness.waitForNext(again).getComponent().getClassName());
    }

    @Test
    public void welcomeWithServerDownShowsNetworkError() {
        portal.stop();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        tap(start, R.id.btn_register);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络错误，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(start).getNextStartedActivity());
    }
}
