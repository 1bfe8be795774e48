/*
 * Logs the source location of the code that called it, not a message, under the Android tag "eid".
 * log and trace write only after init has been called, while logError always writes.
 */
package app.card.cert.util;

import android.util.Log;

/**
 * 调试日志：记录调用位置（调用方自行拼接的文本不传入）
 */
public final class DebugLog {

    private static final String TAG = "eid";

    private static boolean enabled = false;

    private DebugLog() {
    }

    public static void init() {
        enabled = true;
    }

    public static void log() {
        if (enabled) {
            Log.d(TAG, caller());
        }
    }

    public static void trace() {
        if (enabled) {
            Log.v(TAG, caller());
        }
    }

    public static void logError() {
        Log.e(TAG, caller());
    }

    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Index 0 is caller() and index 1 is the public log method, so index 2 is the code that
        // called it; a shorter stack gives an empty message.
        return stack.length > 2 ? stack[2].toString() : "";
    }
}
