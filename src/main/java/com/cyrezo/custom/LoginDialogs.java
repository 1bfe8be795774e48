package com.cyrezo.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrezo.foundation.R;

/**
 * Loading dialog shown while a request runs: a spinner with a message (no message, no text).
 */
public class LoginDialogs {
    private static LoginDialogs instance;

    private LoginDialogs() {
    }

    public static synchronized LoginDialogs getInstance() {
        if (instance == null) {
            instance = new LoginDialogs();
        }
        return instance;
    }

    /**
     * Builds (does not show) the dialog. type 1: the back key cancels it; any other value: only
     * the code closes it. A touch outside never closes it.
     */
    public static Dialog createLoadingDialog(Context context, String msg, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_loading_dialog, null);
        TextView tips = (TextView) view.findViewById(R.id.custom_loading_tips);
        if (msg == null || msg.length() == 0) {
            tips.setVisibility(View.GONE);
        } else {
            tips.setText(msg);
        }
        Dialog dialog = new Dialog(context, R.style.CustomLoadingDialog);
        dialog.setContentView(view);
        dialog.setCancelable(type == 1);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
