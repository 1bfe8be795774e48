/*
 * Stand-in for the Tencent XG push configuration: the device token is stable for the app.
 */
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushConfig {
    public static String getToken(Context context) {
        return UUID.nameUUIDFromBytes(("xg-token:" + context.getPackageName()).getBytes()).toString().replace("-", "");
    }
}
