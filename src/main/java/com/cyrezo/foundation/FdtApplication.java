package com.cyrezo.foundation;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * <p><b>描述：</b>应用基类，初始化工作交由 {@link FdtApplicationAgent} 处理，可变部分由 {@link FdtApplicationAgent.FdtApplicationListener} 提供。</p>
 */
public abstract class FdtApplication extends Application {
    private FdtApplicationAgent mAgent;

    /**
     * The agent is built in the constructor, before attachBaseContext() and onCreate().
     * fdtApplicationListener() therefore runs before subclass field initializers and must not
     * depend on subclass instance fields.
     */
    public FdtApplication() {
        mAgent = new FdtApplicationAgent(fdtApplicationListener());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The agent's setup runs after the framework's onCreate.
        mAgent.onCreate();
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        mAgent.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate(), so classes in secondary dex files are
        // loadable when the agent initializes.
        mAgent.attachBaseContext(base);
    }

    @NonNull
    protected abstract FdtApplicationAgent.FdtApplicationListener fdtApplicationListener();

    /**
     * All user and setting accessors below simply delegate to the agent.
     */
    public String getUserName() {
        return mAgent.getUserName();
    }

    public void setThirdIdLogin(boolean bThirdId) {
        mAgent.setThirdIdLogin(bThirdId);
    }

    public boolean getThirdIdLogin() {
        return mAgent.getThirdIdLogin();
    }

    public void setUserName(String userName) {
        mAgent.setUserName(userName);
    }

    public String getUserSig() {
        return mAgent.getUserSig();
    }

    public void setUserSig(String userSig) {
        mAgent.setUserSig(userSig);
    }

    public boolean getSettingNotification() {
        return mAgent.getSettingNotification();
    }

    public void setSettingNotification(boolean bFlag) {
        mAgent.setSettingNotification(bFlag);
    }

    public boolean getSettingSound() {
        return mAgent.getSettingSound();
    }

    public void setSettingSound(boolean bFlag) {
        mAgent.setSettingSound(bFlag);
    }

    public boolean getSettingVibrate() {
        return mAgent.getSettingVibrate();
    }

    public void setSettingVibrate(boolean bFlag) {
        mAgent.setSettingVibrate(bFlag);
    }

    public void setTestEnv(boolean bFlag) {
        mAgent.setTestEnv(bFlag);
    }

    public void setLogLevel(int level) {
        mAgent.setLogLevel(level);
    }

    public void setLogConsole(boolean bFlag) {
        mAgent.setLogConsole(bFlag);
    }


}
