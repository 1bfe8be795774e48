/*
 * Launch screen that closes at once unless it is the root of its task. Otherwise it shows the
 * configured splash image and after 1.5 seconds starts the next screen. When the login flag is yes
 * or no, a stored ad value leads to AdvertiseActivity; without one, the flag chooses the main
 * activity or StartActivity. The splash is not finished when the next screen starts; it stays
 * underneath until an intent carrying FLAG_ACTIVITY_CLEAR_TOP reaches onNewIntent.
 */
package com.cyrezo.ty;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.cyrezo.custom.ExitApplication;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.foundation.R;

public class SplashActivity extends Activity{
    String adver;
    SharedPreferences login;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isTaskRoot()){//不是任务栈根时直接关闭
            ExitApplication.getInstance().addActivity(this);
            setContentView(R.layout.activity_splash);

            View inflate = findViewById(R.id.rl_splash);
            inflate.setBackgroundResource(FdtConfig.config().splashImage());
            login = getSharedPreferences("login.txt",MODE_PRIVATE);
            // A missing flag reads as "no". A value other than yes or no posts no delayed start.
            String dl = login.getString("login","no");

            SharedPreferences adda = getSharedPreferences("adver.txt",MODE_PRIVATE);
            adver = adda.getString("ad","");
            if (dl.equals("yes")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adver.equals("")||adver==null){
                            Intent intent = new Intent(SplashActivity.this, FdtConfig.config().mainActivity());
                            startActivity(intent);

                        }else {
                            Intent mIntent = new Intent(SplashActivity.this,AdvertiseActivity.class);

                            startActivity(mIntent);

                        }
                    }
                }, 1500);

            } else if (dl.equals("no")) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        if (adver.equals("")||adver==null){
                            Intent mIntent = new Intent(SplashActivity.this,StartActivity.class);

                            startActivity(mIntent);

                        } else {
                            Intent mIntent = new Intent(SplashActivity.this,AdvertiseActivity.class);

                            startActivity(mIntent);
                        }

                    }
                }, 1500);

            }

        }else {
            finish();
        }





    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final int flags = intent.getFlags();
        // StartActivity sends this flag when back is pressed there, so receiving it here closes
        // the splash as well.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            //带有清除栈顶标志重新启动时关闭
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Back is ignored so the launch screen cannot be left during the delay.
        return;
    }




}
