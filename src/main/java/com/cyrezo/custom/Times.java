package com.cyrezo.custom;

import android.os.Handler;
import android.os.Looper;

/**
 * Keeps an SMS-code countdown running while its screen is away: num counts down once a second to
 * 0; a caller that sets it to 0 stops it.
 */
public class Times {
    private static Times instance;

    public int num;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            num--;
            if (num > 0) {
                handler.postDelayed(this, 1000);
            } else {
                num = 0;
            }
        }
    };

    private Times() {
    }

    public static synchronized Times getInstance() {
        if (instance == null) {
            instance = new Times();
        }
        return instance;
    }

    /** Starts counting down from seconds (0 or less: nothing to count). */
    public void Time(int seconds) {
        handler.removeCallbacks(tick);
        num = seconds > 0 ? seconds : 0;
        if (num > 0) {
            handler.postDelayed(tick, 1000);
        }
    }
}
