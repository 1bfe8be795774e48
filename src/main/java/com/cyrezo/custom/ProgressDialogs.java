/*
 * Lets callers build the loading dialog through a shared instance. createLoadingDialog passes its
 * arguments unchanged to LoginDialogs, so the dialog is built but not shown, and only type 1 lets
 * the back key cancel it.
 */
package com.cyrezo.custom;

import android.app.Dialog;
import android.content.Context;

/**
 * The same loading dialog as LoginDialogs, reached through an instance.
 */
public class ProgressDialogs {
    private static ProgressDialogs instance;

    private ProgressDialogs() {
    }

    public static synchronized ProgressDialogs getInstance() {
        if (instance == null) {
            instance = new ProgressDialogs();
        }
        return instance;
    }

    public Dialog createLoadingDialog(Context context, String msg, int type) {
        return LoginDialogs.createLoadingDialog(context, msg, type);
    }
}
