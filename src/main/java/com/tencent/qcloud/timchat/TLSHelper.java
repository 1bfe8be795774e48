package com.tencent.qcloud.timchat;

import android.app.Application;

/**
 * Account (TLS) helper of the IM login: it only keeps the application; the IM stand-in checks no
 * account ticket.
 */
public class TLSHelper {
    private Application application;

    public void init(Application application) {
        this.application = application;
    }
}
