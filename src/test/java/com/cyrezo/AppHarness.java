package com.cyrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cyrezo.custom.TMService;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.foundation.R;
import com.cyrezo.login.LoginActivity;
import com.cyrezo.ty.StartActivity;
import com.cyrezo.works.MainActivity;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMElem;
import com.tencent.TIMUser;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/** Runs the app against the stand-in portal the way a user moves through it. */
public final class AppHarness {

    private AppHarness() {
    }

    /** Starts the stand-in portal on a free port and points the app at it. */
    public static PortalServer startPortal() throws IOException {
        PortalServer portal = new PortalServer(0);
        portal.start();
        FdtConfig.config().portalsUrl(portal.portalsUrl());
        return portal;
    }

    /** Runs the main looper until the condition holds, as network answers arrive. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " of " + org.robolectric.shadows.ShadowToast.shownToastCount());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static Intent waitForNext(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen that {@code from} started, which must be of the given class. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = waitForNext(from);
        assertNotNull(next.getComponent());
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Logs in through the welcome and login screens, as a user does, and opens the main screen. */
    public static MainActivity logIn(String phone, String password) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        tap(start, R.id.btn_login);
        LoginActivity login = open(start, LoginActivity.class);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        tap(login, R.id.btn_login);
        return open(login, MainActivity.class);
    }

    /** Runs the IM link (TMService) that the main screen started: it logs the user in to IM. */
    public static void startIm(Activity main) {
        Intent im = shadowOf(main).getNextStartedService();
        assertEquals(TMService.class.getName(), im.getComponent().getClassName());
        Robolectric.buildService(TMService.class, im).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends elem as IM user {@code from} in its conversation with peer; the user logged in stays so. */
    public static void sendAs(String from, TIMConversationType type, String peer, TIMElem elem) {
        String me = TIMManager.getInstance().getLoginUser();
        TIMUser user = new TIMUser();
        user.setIdentifier(from);
        TIMManager.getInstance().login(0, user, "sig", null);
        TIMConversation conversation = TIMManager.getInstance().getConversation(type, peer);
        user.setIdentifier(me);
        TIMManager.getInstance().login(0, user, "sig", null);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        conversation.sendMessage(msg, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
