package com.cyrezo.foundation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.baidu.mapapi.SDKInitializer;
import com.cyrezo.GAService.GASystemEnvironmentService;
import com.cyrezo.custom.ImageLoad.MyOptions;
import com.cyrezo.data.IMData;
import com.cyrezo.model.DBChatinfo;
import com.cyrezo.model.DBContactsinfo;
import com.cyrezo.model.DBGroupMemberNotContract;
import com.cyrezo.model.DBLjdjMtadatainfo;
import com.cyrezo.model.DBLocation;
import com.cyrezo.model.DBLocationMtadatainfo;
import com.cyrezo.model.DBMpsinfo;
import com.cyrezo.model.DBMtadatainfo;
import com.cyrezo.model.DBNewFriend;
import com.cyrezo.model.DBXctblistInfo;
import com.cyrezo.utils.Foreground;

/**
 * <p><b>描述：</b>{@link FdtApplication}的初始化代理：
 * 应用配置、IM数据、前后台监听、地图SDK、图片加载SDK、ActiveAndroid数据库初始化，
 * 以及应用从后台回到前台时通知 {@link FdtApplicationListener}。
 * </p>
 */
public class FdtApplicationAgent {
    /**
     * Holds the most recently constructed agent. It stays null until an FdtApplication has been
     * constructed.
     */
    private static FdtApplicationAgent mInstance;
    /**
     * Counts activities that have started but not yet stopped. Zero means none is visible.
     */
    private int activityCount;
    private IMData imdata = null;
    private String userName = null;
    private String userSig = null;
    private boolean bThirdIdLogin = false;
    private boolean isForeground = false;
    public boolean bHostRelaytionShip = true;

    private FdtApplicationListener mListener;

    public FdtApplicationAgent(@NonNull FdtApplicationListener listener) {
        mInstance = this;
        mListener = listener;
    }

    public static FdtApplicationAgent getInstance() {
        return mInstance;
    }

    public void onCreate() {
        // The listener fills FdtConfig first, so later steps and the main page see the configured
        // values.
        mListener.config(FdtConfig.config());
        imdata = new IMData(mListener.application());
        Foreground.init(mListener.application());
        SDKInitializer.initialize(mListener.application());
        // The image loader is named after the app name reported by the system environment service.
        MyOptions.initImageLoader(mListener.application(), GASystemEnvironmentService.getInstance(mListener.application()).getAppInfo().name);
        initializeDB();
        // isForeground 标记应用已进入后台，下次有Activity恢复时回调监听器
        mListener.application().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (isForeground) {
                    // The listener fires once per return from background, for the first activity
                    // resumed. The flag is then cleared until the count drops to zero again, other
                    // than for an activity recreated after a configuration change.
                    mListener.onActivityResumed(activity);
                    isForeground = false;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                if (activityCount == 0 && !activity.isChangingConfigurations()) {
                    isForeground = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void initializeDB() {
        Configuration.Builder configurationBuilder = new Configuration.Builder(mListener.application());
        configurationBuilder.addModelClass(DefaultDBWoinfo.class);
        configurationBuilder.addModelClass(DBChatinfo.class);
        configurationBuilder.addModelClass(DBContactsinfo.class);
        configurationBuilder.addModelClass(DBGroupMemberNotContract.class);
        configurationBuilder.addModelClass(DBLjdjMtadatainfo.class);
        configurationBuilder.addModelClass(DBLocation.class);
        configurationBuilder.addModelClass(DBLocationMtadatainfo.class);
        configurationBuilder.addModelClass(DBMpsinfo.class);
        configurationBuilder.addModelClass(DBMtadatainfo.class);
        configurationBuilder.addModelClass(DBNewFriend.class);
        configurationBuilder.addModelClass(DBXctblistInfo.class);
        // The listener can add model classes or change the builder here. This must happen before
        // create() and initialize().
        mListener.configActiveAndroidDatabase(configurationBuilder);

        ActiveAndroid.initialize(configurationBuilder.create());
    }

    public void onTerminate() {
        // Android does not call onTerminate() on production devices, so this dispose only runs in
        // emulated environments.
        ActiveAndroid.dispose();
    }

    public void attachBaseContext(Context base) {
        MultiDex.install(base);/* Method处理65536引用问题，方法数超过最大值65535时，需要这种方式来处理*/
    }

    /**
     * description: 获取用户名.
     *
     * @return : java.lang.String
     */
    public String getUserName() {
        // A value set in memory takes precedence. While it is null, the name is read from IMData.
        return userName == null ? imdata.getUserName() : userName;
    }

    /**
     * description: 设置是否第三方登录.
     */
    public void setThirdIdLogin(boolean bThirdId) {
        this.bThirdIdLogin = bThirdId;
    }

    /**
     * description: 获取是否第三方登录.
     *
     * @return : boolean
     */
    public boolean getThirdIdLogin() {
        return this.bThirdIdLogin;
    }

    /**
     * description: 设置用户名.
     *
     * @param userName 用户名
     */
    public void setUserName(String userName) {
        // Writes to IMData first, then caches the value for getUserName().
        imdata.setUserName(userName);
        this.userName = userName;
    }

    /**
     * description: 获取用户签名.
     *
     * @return : java.lang.String
     */
    public String getUserSig() {
        // Same fallback as the user name: the cached signature, otherwise the password stored in
        // IMData.
        return userSig == null ? imdata.getPassword() : userSig;
    }

    /**
     * description: 设置用户签名.
     */
    public void setUserSig(String userSig) {
        imdata.setPassword(userSig);
        this.userSig = userSig;
    }

    /**
     * description: 获取通知状态.
     *
     * @return : boolean
     */
    public boolean getSettingNotification() {
        return imdata.getSettingNotification();
    }

    /**
     * description: 设置通知状态.
     */
    public void setSettingNotification(boolean bFlag) {
        imdata.setSettingNotification(bFlag);
    }

    /**
     * description: 获取铃声是否开启.
     *
     * @return : boolean
     */
    public boolean getSettingSound() {
        return imdata.getSettingSound();
    }

    /**
     * description: 设置是否播放铃声.
     */
    public void setSettingSound(boolean bFlag) {
        imdata.setSettingSound(bFlag);
    }

    /**
     * description: 获取是否开启震动.
     *
     * @return : boolean
     */
    public boolean getSettingVibrate() {
        return imdata.getSettingVibrate();
    }

    /**
     * description: 设置是否开启震动.
     */
    public void setSettingVibrate(boolean bFlag) {
        imdata.setSettingVibrate(bFlag);
    }

    /**
     * description: 设置是否是测试环境.
     */
    public void setTestEnv(boolean bFlag) {
        imdata.setTestEnvSetting(bFlag);
    }

    /**
     * description: 设置日志输出等级.
     */
    public void setLogLevel(int level) {
        imdata.setLogLevel(level);
    }

    /**
     * description: 设置日志输出开关.
     */
    public void setLogConsole(boolean bFlag) {
        imdata.setLogConsole(bFlag);
    }

    /**
     * Supplies what varies per app: configuration, extra database setup, the Application instance,
     * and the return-from-background callback.
     */
    public interface FdtApplicationListener {
        void config(FdtConfig config);

        void configActiveAndroidDatabase(Configuration.Builder configurationBuilder);

        @NonNull
        Application application();

        void onActivityResumed(Activity activity);
    }

}
