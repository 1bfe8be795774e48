package com.cyrezo.foundation;

import am.widget.gradienttabstrip.GradientTabStrip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.android.tpush.XGPushManager;
import com.cyrezo.GAService.GAConfigurationService;
import com.cyrezo.GAService.GALocationservice;
import com.cyrezo.GAService.GASystemEnvironmentService;
import com.cyrezo.api.ApiClient;
import com.cyrezo.custom.TMService;
import com.cyrezo.model.COMadverRespone;
import com.cyrezo.model.DBWoinfo;
import com.cyrezo.ty.BaseMainActivity;
import com.cyrezo.ty.SplashActivity;
import com.cyrezo.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <p><b>描述：</b>主页。</p>
 */
public class DefaultMainActivity extends AppCompatActivity implements GradientTabStrip.GradientTabAdapter {

    /**
     * Broadcast action that makes this activity finish itself. The receiver is registered in
     * init() and unregistered in onDestroy().
     */
    public static final String RECEIVER_ACTION_MAIN_FINISH = "com.cyrezo.foundation.MainActivity.action.PAGE_EXIT";

    private String TAG = DefaultMainActivity.class.getSimpleName();
    private ViewPager vpPage;
    private GradientTabStrip gtsPage;
    private long unreadNum;
    private boolean exit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fdt_ac_main);

        vpPage = (ViewPager) findViewById(R.id.fdt_vp_main_page);
        gtsPage = (GradientTabStrip) findViewById(R.id.fdt_gts_bottom_nav);
        gtsPage.setDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.fdt_dimen_dp_5));
        gtsPage.setAdapter(this);
        // Pages and titles come from FdtConfig and are read by the same position. The title list
        // needs at least as many entries as the page list, because getCount() uses the page list
        // size.
        vpPage.setAdapter(new PagesAdapter(getSupportFragmentManager(), FdtConfig.config().mainPageTitleList(), FdtConfig.config().mainPageList()));
        // Binding happens after both the tab strip and the pager have adapters, so the strip can
        // build its tabs from the pager.
        gtsPage.bindViewPager(vpPage);

        init();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GALocationservice.getInstance(this).stop();
        // Pairs with the registerReceiver call in init().
        unregisterReceiver(brReceiver);
    }

    private void init() {
        XGPushManager.registerPush(getApplicationContext());
        // The IM link of the user logged in to the portal.
        startService(new Intent(this, TMService.class));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DefaultMainActivity.RECEIVER_ACTION_MAIN_FINISH);
        intentFilter.addAction(Constant.XcPushBroadcast);
        intentFilter.addAction(BaseMainActivity.RECEIVER_ACTION_NOTIFY_UNREAD_MESSAGE_NUMBER);
        registerReceiver(brReceiver, intentFilter);
        SharedPreferences sp = getSharedPreferences("ljdj.txt", 0);
        // When no phone is stored, the key "ljdj" itself is looked up. A null or empty userid
        // result leaves Constant.userid unchanged.
        String myphone = sp.getString("ljdj", "ljdj");
        DBWoinfo dbWoinfo = FdtConfig.config().metadata().Selectphone(myphone);
        if (dbWoinfo != null && !TextUtils.isEmpty(dbWoinfo.userid)) {
            Constant.userid = dbWoinfo.userid;
        }
        GAConfigurationService.getInstance().SetActivity(this);
        GAConfigurationService.getInstance().update(this, version_code());

        SharedPreferences spf = getSharedPreferences("jpush.txt", 0);
        String jpush = spf.getString("jpush", "no");
        // A "yes" flag opens tab 1 once and is reset to "no", so later launches open tab 0.
        if (jpush.equals("yes")) {
            gtsPage.performClick(1);
            SharedPreferences.Editor editor = spf.edit();
            editor.putString("jpush", "no");
            editor.putBoolean("success", true);
            editor.apply();
        } else {
            gtsPage.performClick(0);
        }

        String pushback = getIntent().getStringExtra("pushjumpmessages");
        Log.d(TAG, "alchen getIntent().getBooleanExtra" + pushback);

        // Each call is wrapped separately, so a NullPointerException in one still lets the next
        // ones run. Other exception types are not caught.
        try {
            GetAdver();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            GAConfigurationService.getInstance().Dzgp(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            GAConfigurationService.getInstance().GetConfiguration(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public Drawable getNormalDrawable(int position, Context context) {

        // Each list entry is a drawable resource id. The icon lists need an entry for every tab
        // position.
        return ContextCompat.getDrawable(getApplication(), FdtConfig.config().mainBottomNavIconsNormal().get(position));
    }

    @Override
    public Drawable getSelectedDrawable(int position, Context context) {
        return ContextCompat.getDrawable(getApplication(), FdtConfig.config().mainBottomNavIconsSelected().get(position));
    }

    @Override
    public boolean isTagEnable(int position) {
        // The unread badge shows only on tab 1, and only when the count is above zero.
        return position == 1 && unreadNum > 0;
    }

    @Override
    public String getTag(int position) {
        return String.valueOf(unreadNum);
    }

    private static class PagesAdapter extends FragmentPagerAdapter {
        private List<String> titleList = new ArrayList<>(4);
        private List<BaseMainFragment> pageList = new ArrayList<>(4);

        PagesAdapter(FragmentManager fm, List<String> titleList, List<BaseMainFragment> pageList) {
            super(fm);
            this.titleList = titleList;
            this.pageList = pageList;
        }

        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public BaseMainFragment getItem(int position) {
            return pageList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }

    private BroadcastReceiver brReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The finish action closes the screen; the unread-number one sets the tab badge to the
            // unread count of the IM conversations the Messages tab lists. Other registered
            // actions are ignored here.
            if (intent.getAction().equals(DefaultMainActivity.RECEIVER_ACTION_MAIN_FINISH)) {
                finish();
            } else if (intent.getAction().equals(BaseMainActivity.RECEIVER_ACTION_NOTIFY_UNREAD_MESSAGE_NUMBER)) {
                unreadNum = 0;
                for (long i = 0; i < TIMManager.getInstance().getConversationCount(); i++) {
                    TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);
                    unreadNum += conversation.getType() == TIMConversationType.System ? 0 : conversation.getUnreadMessageNum();
                }
                gtsPage.performClick(vpPage.getCurrentItem());
            }

        }
    };

    public void GetAdver() {
        SharedPreferences sp = getSharedPreferences("login.txt", 0);
        String myphone = sp.getString("myphone", "myphone");
        DBWoinfo dbWoinfo = FdtConfig.config().metadata().Selectphone(myphone);
        // Without a stored record or an advertisement value, no request is sent.
        if (dbWoinfo != null) {
            if (!TextUtils.isEmpty(dbWoinfo.app_advertisement)) {
                Log.v("boylocation", ">>>>" + dbWoinfo.app_advertisement);
                Call<COMadverRespone> call = ApiClient.getApiClient().advertise(dbWoinfo.app_advertisement, "ios", "LOCK");
                call.enqueue(new Callback<COMadverRespone>() {
                    @Override
                    public void onResponse(Call<COMadverRespone> call, Response<COMadverRespone> response) {
                        if (response.isSuccessful()) {
                            if (response.body().success && !response.body().collection.isEmpty()
                                    && response.body().collection.get(0).links != null && !response.body().collection.get(0).links.isEmpty()) {
                                SharedPreferences spf = getSharedPreferences("adver.txt", 0);
                                SharedPreferences.Editor editor = spf.edit();
                                // Only the href of the first link of the first collection entry is
                                // kept, under key "ad" in adver.txt; without one nothing is stored.
                                editor.putString("ad", response.body().collection.get(0).links.get(0).href);
                                editor.apply();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<COMadverRespone> call, Throwable t) {

                    }
                });
            }
        }
    }

    private boolean loadContactsContent() {
        boolean bRet = true;
        // Contacts can only load when the configured page list has exactly 4 pages and index 2 is
        // a BaseContactsFragment. Otherwise this returns false.
        if (FdtConfig.config().mainPageList() != null && FdtConfig.config().mainPageList().size() == 4 && FdtConfig.config().mainPageList().get(2) instanceof BaseContactsFragment) {
            ((BaseContactsFragment) FdtConfig.config().mainPageList().get(2)).loadContactsContent();
        } else {
            bRet = false;
        }
        return bRet;
    }


    @Override
    public void onBackPressed() {
        // A second back press within about one second of the first leaves the app. A single press
        // only shows the toast.
        if (exit) {
            exit();
            exit = false;
        } else {
            Out();
        }
    }

    public void Out() {
        Toast.makeText(DefaultMainActivity.this, "再按一次退出~", Toast.LENGTH_SHORT).show();
        exit = true;// 将exit设置为true
        // After one second the background thread clears exit, so a late second press counts as a
        // first press again.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000);// 睡眠一秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                exit = false; // 一秒后将exit设置为false
            }

        }).start();
    }

    public void exit() {
        Intent intent = new Intent();
        intent.setClass(DefaultMainActivity.this, SplashActivity.class);
        // If SplashActivity is already in the task, the activities above it are cleared before it
        // is shown.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * This version string is passed to the configuration update in init().
     */
    public String version_code() {
        return GASystemEnvironmentService.getInstance(this).getAppInfo().version;
    }
}
