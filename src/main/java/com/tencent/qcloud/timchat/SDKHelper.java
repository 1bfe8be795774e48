package com.tencent.qcloud.timchat;

import com.tencent.TIMManager;

/**
 * Starts the IM SDK for the application and remembers that it did.
 */
public class SDKHelper {
    private boolean clientStarted = false;

    public void init(TIMChatApplication app) {
        TIMManager.getInstance().init(app.getApplication());
        clientStarted = true;
    }

    public boolean getClientStarted() {
        return clientStarted;
    }
}
