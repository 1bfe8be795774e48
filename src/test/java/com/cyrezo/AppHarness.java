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

import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.foundation.R;
import com.cyrezo.login.LoginActivity;
import com.cyrezo.ty.StartActivity;
import com.cyrezo.works.MainActivity;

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

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
