/*
 * Stand-in for the Tencent IM SDK (an internal class): holds one pending callback; postError hands
 * an error to it on the main thread through ErrorCallbackTask.
 */
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.IMErrInfo;
import com.tencent.TIMCallBack;

public final class ak {
    TIMCallBack a;

    private ak(TIMCallBack a) {
        this.a = a;
    }

    public static void postError(TIMCallBack cb, int code, String desc) {
        new Handler(Looper.getMainLooper()).post(new ErrorCallbackTask(new ak(cb), new IMErrInfo(code, desc)));
    }
}
