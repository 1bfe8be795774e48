/*
 * Drives the app through AppHarness, opening each next screen from the intent its predecessor
 * started, and calls show at each stop. show idles the main looper, gathers the visible texts
 * depth-first through collectTexts, and then either prints them or also renders the decor view to
 * a numbered PNG. The portal is stopped in finally, so a step that fails still frees its port.
 */
package com.cyrezo;

import static com.cyrezo.AppHarness.open;
import static com.cyrezo.AppHarness.tap;
import static com.cyrezo.AppHarness.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrezo.foundation.R;
import com.cyrezo.login.LoginActivity;
import com.cyrezo.ty.SplashActivity;
import com.cyrezo.ty.StartActivity;
import com.cyrezo.works.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import portal.PortalServer;

/**
 * Starts the stand-in portal and the app, from its launcher, the way a user does: splash, welcome,
 * login with a seeded user (-Dphone, -Dpassword), then each tab of the main screen. Every screen's
 * texts are printed, and with Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE) it is
 * also drawn into a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTour {

    /**
     * Counts the images drawn in this run; it grows only when a PNG is written, and its two-digit
     * prefix keeps the files in visiting order.
     */
    private int shot;

    @Test
    public void tour() throws Exception {
        PortalServer portal = AppHarness.startPortal();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(splash, "splash");
            // Advances the looper's clock so work the splash posts with a delay can run before
            // open waits for the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            StartActivity start = open(splash, StartActivity.class);
            show(start, "welcome");
            tap(start, R.id.btn_login);
            LoginActivity login = open(start, LoginActivity.class);
            // The defaults are used when -Dphone or -Dpassword is not given.
            type(login, R.id.et_phone, System.getProperty("phone", "13800010001"));
            type(login, R.id.et_password, System.getProperty("password", "123456"));
            show(login, "login");
            tap(login, R.id.btn_login);
            MainActivity main = open(login, MainActivity.class);
            ViewGroup tabs = (ViewGroup) main.findViewById(R.id.fdt_gts_bottom_nav);
            // Indexed by child position in the bottom bar, so it needs one entry per tab, in bar
            // order.
            String[] names = {"work", "messages", "contacts", "me"};
            for (int i = 0; i < tabs.getChildCount(); i++) {
                tabs.getChildAt(i).performClick();
                // Gives the tab's content half a second of looper time to load before it is
                // captured.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                show(main, "main-" + names[i]);
            }
        } finally {
            portal.stop();
        }
    }

    private void show(Activity screen, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        // Without native graphics, views are not drawn, so only the texts are printed.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("== " + name + " (" + screen.getClass().getSimpleName() + ")" + texts);
            return;
        }
        // Each size is at least 1, because createBitmap rejects a zero width or height, which an
        // unmeasured root can report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the third image named login is written as 03-login.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + file + " (" + screen.getClass().getSimpleName() + ")" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is invisible or gone is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out; each remaining text goes on its own indented line after
        // the screen's heading.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
