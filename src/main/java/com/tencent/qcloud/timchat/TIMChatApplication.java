/*
 * Application-wide services used by chat code: the AV SDK control, filling name and picture views
 * for a user, logging and test-environment settings, and the Application; TIMApplication
 * implements them.
 */
package com.tencent.qcloud.timchat;

import android.app.Application;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.avsdk.control.QavsdkControl;

public interface TIMChatApplication {
    QavsdkControl getQavsdkControl();
    void syncNameAndPic(String username, TextView name, ImageView pic);
    void syncCallAnswerNameAndPic(String username, TextView name, TextView requestText, ImageView pic, boolean isSponor, boolean bAudioOnly);
    boolean getLogConsole();
    int getLogLevel();
    boolean getTestEnvSetting();
    Application getApplication();
}
