package com.cyrezo.custom;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Countdown on the "get SMS code" text after a code was sent: the text shows the seconds left and
 * cannot be tapped; at 0 it gets its own text back and can be tapped again. num holds the seconds
 * left; a caller that sets it to 0 ends the countdown at the next tick.
 */
public class PinCodes {
    private static PinCodes instance;
    private static final int COUNTING_COLOR = Color.GRAY;

    public int num;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView codeText;
    private TextView lineView;
    private int mode;
    private CharSequence defaultText;
    private ColorStateList defaultColor;
    private Drawable defaultLine;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            num--;
            if (num > 0) {
                show();
                handler.postDelayed(this, 1000);
            } else {
                finish();
            }
        }
    };

    private PinCodes() {
    }

    public static synchronized PinCodes getInstance() {
        if (instance == null) {
            instance = new PinCodes();
        }
        return instance;
    }

    /**
     * Binds the views of the screen. mode 1 (register): lineView is a separate divider, greyed
     * while counting; mode 2 (reset): lineView is the code text itself.
     */
    public void Btn(TextView codeText, TextView lineView, Activity activity, int mode) {
        if (codeText != this.codeText) {
            defaultText = codeText.getText();
            defaultColor = codeText.getTextColors();
        }
        if (mode == 1 && lineView != this.lineView) {
            defaultLine = lineView.getBackground();
        }
        this.codeText = codeText;
        this.lineView = lineView;
        this.mode = mode;
    }

    /** Starts counting down from seconds (0 or less: nothing to count). */
    public void Time(int seconds) {
        handler.removeCallbacks(tick);
        num = seconds;
        if (num > 0) {
            show();
            handler.postDelayed(tick, 1000);
        } else {
            num = 0;
        }
    }

    private void show() {
        if (codeText == null) {
            return;
        }
        codeText.setClickable(false);
        codeText.setText(num + "秒后重新获取");
        codeText.setTextColor(COUNTING_COLOR);
        if (mode == 1 && lineView != null) {
            lineView.setBackgroundColor(COUNTING_COLOR);
        }
    }

    private void finish() {
        num = 0;
        if (codeText == null) {
            return;
        }
        codeText.setText(defaultText);
        if (defaultColor != null) {
            codeText.setTextColor(defaultColor);
        }
        codeText.setClickable(true);
        if (mode == 1 && lineView != null) {
            lineView.setBackground(defaultLine);
        }
    }
}
