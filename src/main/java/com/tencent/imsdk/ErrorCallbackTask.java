/*
 * Runnable that passes the stored error's code and message to onError on the holder's field a, and
 * does nothing when that field is null.
 */
package com.tencent.imsdk;

import com.tencent.IMErrInfo;

final class ErrorCallbackTask implements java.lang.Runnable {

    private ak callbackHolder;
    private IMErrInfo errorInfo;

    ErrorCallbackTask(ak callbackHolder, IMErrInfo errorInfo){
        this.callbackHolder = callbackHolder;
        this.errorInfo = errorInfo;
    }

    @Override
    public final void run() {
        if(callbackHolder.a != null)
            callbackHolder.a.onError(errorInfo.getCode(), errorInfo.getMsg());

    }
}
