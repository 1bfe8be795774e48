/*
 * Stand-in for the Tencent XG push service: registration does nothing (no push server here).
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    public static void registerPush(Context context) {
    }

    public static void unregisterPush(Context context) {
    }
}
