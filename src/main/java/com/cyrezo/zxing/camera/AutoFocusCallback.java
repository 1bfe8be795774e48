/*
 * Bridges camera autofocus to a handler: after each focus pass it posts the handler's message,
 * carrying whether focus succeeded, after a 1.5 s pause.
 */
package com.cyrezo.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * After a focus pass, asks the waiting handler (after a pause) to focus again.
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {
    private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

    private Handler autoFocusHandler;
    private int autoFocusMessage;

    void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
        this.autoFocusHandler = autoFocusHandler;
        this.autoFocusMessage = autoFocusMessage;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Handler handler = autoFocusHandler;
        if (handler != null) {
            // The handler is cleared after posting, so each setHandler yields at most one message.
            // The caller must call setHandler again before the next focus request to keep the
            // focus loop going.
            handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success), AUTOFOCUS_INTERVAL_MS);
            autoFocusHandler = null;
        }
    }
}
