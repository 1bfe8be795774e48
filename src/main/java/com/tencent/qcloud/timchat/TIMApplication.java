/*
 * Application base that starts the chat, AV, map, image-loading and database libraries and exposes
 * itself through a static instance. Subclasses supply the agent listener. Its application() is the
 * context given to every library and to IMData, and its hooks see resumes and can extend the
 * database setup. Lifecycle callbacks count started activities to detect when the app goes to the
 * background. On the next return they may start LockActivity if a screen lock is enabled.
 * Credentials and settings go through IMData, and the user name and signature are also cached in
 * fields.
 */
package com.tencent.qcloud.timchat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.baidu.mapapi.SDKInitializer;
import com.tencent.avsdk.control.QavsdkControl;
import com.cyrezo.GAService.GASystemEnvironmentService;
import com.cyrezo.custom.ImageLoad.MyOptions;
import com.cyrezo.data.IMData;
import com.cyrezo.foundation.DefaultDBWoinfo;
import com.cyrezo.foundation.FdtApplicationAgent;
import com.cyrezo.foundation.FdtConfig;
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
import com.cyrezo.model.DBXctbtypeInfo;
import com.cyrezo.shezhi.LockActivity;
import com.cyrezo.utils.Foreground;
import com.cyrezo.utils.SyncUtil;

/**
 * 程序入口
 */
public abstract class TIMApplication extends Application implements TIMChatApplication {
    /**
     * Set in onCreate, so getInstance returns null before that runs.
     */
    private static TIMApplication mInstance;
    private QavsdkControl mQavSdkControl = null;
    private SDKHelper helper = new SDKHelper();
    private TLSHelper tlsHelper = new TLSHelper();
    private IMData imdata = null;
    private String userName = null;
    private String userSig = null;
    private boolean bThirdIdLogin = false;
    /*计数器用来确认 是否进入后台*/
    private int activityCount;
    /**
     * Set when the last started activity stops and cleared on the next resume, so the lock check
     * and the listener's resume hook run once per return from the background. It is false at
     * launch, so the first resume skips them.
     */
    private boolean isForeground;
    /**
     * Reported by getIsBackground. It is set on the last stop, but unlike isForeground it is
     * cleared as soon as any activity starts.
     */
    private boolean isBackground;
    /**
     * Time in milliseconds of the last stop that left no started activity, compared with foretime
     * for the lock delay.
     */
    private long backtime;
    private long foretime;
    public static TIMApplication getInstance() {
        return mInstance;
    }
    public boolean bHostRelaytionShip = true;
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance returns this to anything called during the rest of
        // startup.
        mInstance = this;
        // Configures the subclass-supplied listener before its application() is handed to the
        // libraries below.
        fdtApplicationListener().config(FdtConfig.config());
        mQavSdkControl = new QavsdkControl(fdtApplicationListener().application());
        //初始化保存数据的class
        imdata = new IMData(fdtApplicationListener().application());
        helper.init(this);
        tlsHelper.init(fdtApplicationListener().application());
        Foreground.init(fdtApplicationListener().application());
        SDKInitializer.initialize(fdtApplicationListener().application());
        MyOptions.initImageLoader(fdtApplicationListener().application(), GASystemEnvironmentService.getInstance(fdtApplicationListener().application()).getAppInfo().name);
        initializeDB();
        fdtApplicationListener().application().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
            @Override
            public void onActivityStarted(Activity activity) { activityCount++; isBackground = false; }
            @Override
            public void onActivityResumed(final Activity activity) {
                if (isForeground){
                    fdtApplicationListener().onActivityResumed(activity);

                    SharedPreferences sharedPreferences = fdtApplicationListener().application().getSharedPreferences("ScreenLockStatus",Context.MODE_PRIVATE);
                    boolean  lockstatus = sharedPreferences.getBoolean("LockStatus",false);
                    if (lockstatus == true){
                        foretime = System.currentTimeMillis();
                        // Integer division gives whole seconds. A gap of 59,999 ms gives 59 and
                        // skips the lock, while 60,000 ms gives 60 and starts LockActivity.
                        if ((foretime - backtime)/1000 >= 60){
                            Intent intent = new Intent(fdtApplicationListener().application(), LockActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                    // Cleared even when the lock is off or the delay is short, so later resumes
                    // within the app do nothing here.
                    isForeground = false;
                }
            }
            @Override
            public void onActivityPaused(Activity activity) {

            }
            @Override
            public void onActivityStopped(Activity activity) {
                // When moving from activity A to B, B starts before A stops, so the count stays at
                // 1 or more. It reaches 0 only when no started activity remains.
                activityCount--;
                if (activityCount == 0) {
                    isForeground = true;
                    isBackground = true;
                    backtime = System.currentTimeMillis();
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

    /**
     * Registers each ActiveAndroid model class, then lets the subclass adjust the builder before
     * the database is initialized from it.
     */
    private void initializeDB(){
        Configuration.Builder configurationBuilder = new Configuration.Builder(fdtApplicationListener().application());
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
        configurationBuilder.addModelClass(DBXctbtypeInfo.class);


        // Must come before create() below, because changes made to the builder afterwards would
        // not reach the configuration passed to initialize.
        fdtApplicationListener().configActiveAndroidDatabase(configurationBuilder);

        ActiveAndroid.initialize(configurationBuilder.create());
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the ActiveAndroid database opened in initializeDB.
        ActiveAndroid.dispose();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files on older Android versions, and must run here before
        // onCreate uses classes from them.
        MultiDex.install(base);
    }

    @NonNull
    protected abstract FdtApplicationAgent.FdtApplicationListener fdtApplicationListener();

    //判断sdk是否启动
    public boolean isClientStart() {
        return helper.getClientStarted();
    }
    public String getUserName() {
        // The in-memory value wins, and when none was set in this process the value stored by
        // IMData is returned.
        return userName==null?imdata.getUserName():userName;
    }
    //设置是否第三方Id登录
    public void setThirdIdLogin(boolean bThirdId) {
        this.bThirdIdLogin = bThirdId;
    }
    public boolean getThirdIdLogin() {
        return this.bThirdIdLogin;
    }
    public void setUserName(String userName) {
        // Also written to IMData so getUserName still finds it after a restart, when the field
        // starts as null again.
        imdata.setUserName(userName);
        this.userName = userName;
    }
    public String getUserSig() {
        // Falls back to the password entry in IMData, which setUserSig writes.
        return userSig==null?imdata.getPassword():userSig;
    }
    public void setUserSig(String userSig) {
        imdata.setPassword(userSig);
        this.userSig = userSig;
    }
    public boolean getSettingNotification(){return imdata.getSettingNotification();}
    public void setSettingNotification(boolean bFlag){imdata.setSettingNotification(bFlag);}
    public boolean getSettingSound(){return imdata.getSettingSound();}
    public void setSettingSound(boolean bFlag){imdata.setSettingSound(bFlag);}
    public boolean getSettingVibrate(){return imdata.getSettingVibrate();}
    public void setSettingVibrate(boolean bFlag){imdata.setSettingVibrate(bFlag);}
    public boolean getIsBackground(){return isBackground;}

    public void setTestEnv(boolean bFlag) {
        imdata.setTestEnvSetting(bFlag);
    }
    public void setLogLevel(int level) {
        imdata.setLogLevel(level);
    }
    public void setLogConsole(boolean bFlag) {
        imdata.setLogConsole(bFlag);
    }

    @Override
    public QavsdkControl getQavsdkControl() {
        return mQavSdkControl;
    }

    @Override
    public void syncNameAndPic(String username, TextView name, ImageView pic) {
        SyncUtil.syncNameAndPic(username,name,pic);
    }

    @Override
    public void syncCallAnswerNameAndPic(String username, TextView name, TextView requestText, ImageView pic, boolean isSponor, boolean bAudioOnly) {
        SyncUtil.syncCallAnswerNameAndPic(username,name,requestText,pic,isSponor,bAudioOnly);
    }

    @Override
    public boolean getLogConsole() {
        return imdata.getLogConsole();
    }

    @Override
    public int getLogLevel() {
        return imdata.getLogLevel();
    }

    @Override
    public boolean getTestEnvSetting() {
        return imdata.getTestEnvSetting();
    }

    @Override
    public Application getApplication() {
        // The same context that onCreate gave to every SDK.
        return fdtApplicationListener().application();
    }
}
