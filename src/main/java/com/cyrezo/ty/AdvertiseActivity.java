/*
 * Shows an advertisement page for a few seconds, then leads to the main screen or to
 * StartActivity. The configured splash image is set first and then replaced by the ad image taken
 * from the "ad" preference. One handler relabels the skip button once per second, while a second
 * handler posts a single jump whose target comes from the stored login flag. Tapping the button
 * cancels the pending jump and makes the same choice at once, and onDestroy clears both handlers.
 */
package com.cyrezo.ty;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrezo.custom.ImageLoad.LoadingImgUtil;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.foundation.R;

public class AdvertiseActivity extends Activity {

    /**
     * Seconds until jumpRunnable fires: 3 gives a 3000 ms delay.
     */
    private int advertime = 3;//广告页显示时间
    /**
     * Starting countdown value, also used as the counter that stops the ticking.
     */
    private int counttime = 3;//按钮显示时间
    private Handler handler = new Handler();
    private Handler jumpHandler = new Handler();
    ImageView advertiseImg;
    TextView advertiseBt;
    SharedPreferences login;
    String dl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局文件
        setContentView(R.layout.activity_advertise);
        // initView must run first, because init loads the ad into advertiseImg, which initView
        // looks up.
        initView();
        init();
    }

    private void initView() {
        advertiseImg = (ImageView) findViewById(R.id.advertise_img);
        advertiseImg.setImageResource(FdtConfig.config().splashImage());

        advertiseBt = (TextView) findViewById(R.id.advertise_bt);

        advertiseBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending jump keeps the next screen from being started a second time
                // when the timer runs out.
                jumpHandler.removeCallbacks(jumpRunnable);
                if (dl.equals("yes")) {
                    Intent intent = new Intent(AdvertiseActivity.this, FdtConfig.config().mainActivity());
                    startActivity(intent);
                    finish();
                } else if (dl.equals("no")) {
                    Intent mIntent = new Intent(AdvertiseActivity.this, StartActivity.class);
                    startActivity(mIntent);
                    finish();
                }

            }
        });
    }

    public void init() {
        SharedPreferences adda = getSharedPreferences("adver.txt", MODE_PRIVATE);
        String adver = adda.getString("ad", "");
        //广告来源
        LoadingImgUtil.loadimgDefoOption(adver, advertiseImg);
        //判断是否登陆
        login = getSharedPreferences("login.txt", MODE_PRIVATE);
        // Read before either timer is posted, because both the skip button and jumpRunnable compare
        // it; it is "no" when nothing is stored.
        dl = login.getString("login", "no");
        //加载显示时间
        CountDown();
        jumpHandler.postDelayed(jumpRunnable,advertime*1000);


    }
    /*
    * 倒计时
    * */
    public void CountDown() {
        handler.postDelayed(runnable, 1000);

    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // With counttime 3 the label reads 3, 2 and 1 at 1, 2 and 3 seconds. After the third
            // tick counttime is 0 and nothing is reposted, which matches the 3-second jump.
            advertiseBt.setText(counttime + "秒跳过");
            counttime--;
            if (counttime > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };


    Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {

            if (dl.equals("yes")) {
                Intent intent = new Intent(AdvertiseActivity.this, FdtConfig.config().mainActivity());
                startActivity(intent);
                finish();
            } else if (dl.equals("no")) {
                Intent mIntent = new Intent(AdvertiseActivity.this, StartActivity.class);
                startActivity(mIntent);
                finish();
            }

        }
    };

    @Override
    protected void onDestroy() {
        // A screen left with back must not still open the next one when the timers run out.
        handler.removeCallbacks(runnable);
        jumpHandler.removeCallbacks(jumpRunnable);
        super.onDestroy();
    }

}
