/*
 * Settings screen that shows the lock-screen status, the chosen ID-card scan mode and the cache
 * size, and sends each row tap through onClick. onCreate binds views in initView before init fills
 * them, so init depends on that order. Small flags live in SharedPreferences files:
 * ScreenLockFirst and ScreenLockStatus drive the lock row, NFCmode holds the scan mode, and
 * login.txt supplies the phone sent with broadcasts. Logging out goes through showProgress, which
 * stores the dialog in a field. Tuichu then tears down sessions and services and dismisses that
 * dialog.
 */
package com.cyrezo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.avsdk.control.QavsdkControl;
import com.tencent.qcloud.timchat.R;
import com.tencent.qcloud.timchat.TIMApplication;
import com.cyrezo.GAService.GACacheService;
import com.cyrezo.GAService.GAConfigurationService;
import com.cyrezo.GAService.GALocationservice;
import com.cyrezo.GAService.MyBroadcastName;
import com.cyrezo.custom.Internet;
import com.cyrezo.custom.TMService;
import com.cyrezo.shezhi.GywmActivity;
import com.cyrezo.shezhi.ScreenLockActivity;
import com.cyrezo.shezhi.ScreenLockMainActivity;
import com.cyrezo.shezhi.XgmmActivity;
import com.cyrezo.ty.BaseActivity;
import com.cyrezo.ty.StartActivity;

import java.io.File;

public class ShezhiActivity extends BaseActivity implements View.OnClickListener {

    private SharedPreferences login;
    /**
     * Set by showProgress, and closed by its cancel button and by Tuichu, which relies on it
     * already being assigned.
     */
    private Dialog dialog;

    RelativeLayout relativePmma;
    RelativeLayout relativeQchc;
    RelativeLayout relativeGywm;
    TextView btnLogout, lockmi, shezhiSize,shezhiNfctext;
    ImageView lockImg, imgJr;
    String cacheDir;
    File files;
    /**
     * Labels for the scan modes. The NFCmode preference stores a 1-based position in this array,
     * so a stored 1 means NFC and a stored 3 means OTG.
     */
    private String[] item = new String[]{"NFC", "蓝牙", "OTG"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shezi);
        initView();
        init();

    }

    private void initView() {
        relativePmma = (RelativeLayout) findViewById(R.id.relative_pmma);
        relativeQchc = (RelativeLayout) findViewById(R.id.relative_qchc);
        relativeGywm = (RelativeLayout) findViewById(R.id.relative_gywm);
        btnLogout = (TextView) findViewById(R.id.btn_logout);
        lockmi = (TextView) findViewById(R.id.shezhi_lockmi);
        lockImg = (ImageView) findViewById(R.id.shezhi_lockimg);
        shezhiSize = (TextView) findViewById(R.id.shezhi_size);
        imgJr = (ImageView) findViewById(R.id.img_jr);
        shezhiNfctext=(TextView)findViewById(R.id.shezhi_nfctext);
        findViewById(R.id.relative_pmma).setOnClickListener(this);
        findViewById(R.id.relative_qchc).setOnClickListener(this);
        findViewById(R.id.relative_nfc).setOnClickListener(this);
        findViewById(R.id.relative_xgmm).setOnClickListener(this);
        findViewById(R.id.relative_gywm).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);

    }

    @SuppressWarnings("deprecation")
    public void init() {
        setHeaderTitle("设置");
        setHeaderleftTurnBack("我");
        // Passing false means a missing LockStatus entry shows as closed; onResume may redraw the
        // row with a true default.
        LockSwitch(false);
        SharedPreferences sp = getSharedPreferences("NFCmode", MODE_PRIVATE);
        // When no mode is stored, the default 1 selects item[0], so the label reads NFC模式.
        shezhiNfctext.setText(item[sp.getInt("mode",1)-1]+"模式");
        cacheDir = GACacheService.getInstance(this).getCache();
        files = new File(cacheDir);
        // The formatted size is compared as a string. When it is exactly "0.0Byte" the label shows
        // "0.0k"; otherwise it shows the formatted text, and the folder is measured a second time
        // for that.
        if (GACacheService.getFormatSize(GACacheService.getFolderSize(files)).equals("0.0Byte")) {
            shezhiSize.setText("0.0k");

        } else {
            shezhiSize.setText(GACacheService.getFormatSize(GACacheService.getFolderSize(files)));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once lock setup has been done (notfirst is true), the row is redrawn with a true
        // default, so a missing LockStatus then reads as open. Before that, the state drawn by
        // init stays.
        if (getSharedPreferences("ScreenLockFirst", MODE_PRIVATE).getBoolean("notfirst", false)) {

            LockSwitch(true);
        }
    }

    /*
    锁屏密码是否开启
     */
    public void LockSwitch(Boolean defaultStatus) {
        SharedPreferences sp = getSharedPreferences("ScreenLockStatus", MODE_PRIVATE);
        if (sp.getBoolean("LockStatus", defaultStatus)) {
            lockImg.setImageResource(R.mipmap.lock_open);
            lockmi.setText("已开启");

        } else {
            lockImg.setImageResource(R.mipmap.lock_close);
            lockmi.setText("已关闭");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.relative_pmma) {
            // The same notfirst flag picks the target: the lock main screen after setup, and the
            // setup screen before it.
            if (getSharedPreferences("ScreenLockFirst", MODE_PRIVATE).getBoolean("notfirst", false)) {

                Intent intent = new Intent(this, ScreenLockMainActivity.class);
                startActivity(intent);

            } else {
                Intent intent = new Intent(this, ScreenLockActivity.class);
                startActivity(intent);
            }


        } else if (view.getId() == R.id.relative_qchc) {

            // Listeners in this app get the current phone with the clean-cache broadcast, or the
            // literal "myphone" when none was saved.
            GACacheService.deleteFolderFile(cacheDir, true);
            String myphone = getSharedPreferences("login.txt", MODE_PRIVATE).getString("myphone", "myphone");
            // setPackage keeps the broadcast inside this app's own package.
            Intent i = new Intent(MyBroadcastName.CLEAN_CACHE);
            i.setPackage(getPackageName());
            i.putExtra("myphone", myphone);
            sendBroadcast(i);
            Toast.makeText(this, "清除缓存成功", Toast.LENGTH_SHORT).show();
            // The label is reset directly instead of measuring the folder that was just emptied.
            shezhiSize.setText("0.0k");

        } else if (view.getId() == R.id.relative_gywm) {

            Intent intent = new Intent(this, GywmActivity.class);
            startActivity(intent);

        } else if (view.getId() == R.id.btn_logout) {

            // This only opens the confirmation dialog; the logout itself runs in Tuichu when the
            // confirm button is pressed.
            showProgress(this);

        } else if(view.getId() == R.id.relative_nfc){
           // Picking entry which stores which+1 and relabels at once. Choosing OTG (which 2)
           // stores 3, and init later shows item[3-1]. commit writes synchronously before the
           // label changes.
           final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请选择身份证扫描模式");
            builder.setItems(item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences sp = getSharedPreferences("NFCmode", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("mode", which+1);
                    editor.commit();
                    shezhiNfctext.setText(item[which]+"模式");

                }
            });

            builder.show();
        }else if (view.getId() == R.id.relative_xgmm) {

            Intent intent = new Intent(this, XgmmActivity.class);
            startActivity(intent);

        }


    }


    /*
      退出提示框
    */
    public void showProgress(Context context) {
        // The view is inflated from this activity, while the Dialog itself is built on the passed
        // context. The cancel button is switched to visible here.
        View view = getLayoutInflater().inflate(R.layout.dialog_base, null);
        Button dialogBtSure = (Button) view.findViewById(R.id.dialog_bt_sure);
        TextView dialogTitlename = (TextView) view.findViewById(R.id.dialog_titlename);
        TextView dialogTips = (TextView) view.findViewById(R.id.dialog_tips);
        ImageView dialogBgimg = (ImageView) view.findViewById(R.id.dialog_bgimg);
        Button dialogBtCl = (Button) view.findViewById(R.id.dialog_bt_cl);
        dialogBtCl.setVisibility(View.VISIBLE);
        dialogBgimg.setBackgroundResource(R.mipmap.ask);
        dialogTitlename.setText("确定退出登录?");
        dialogTitlename.setTextColor(getResources().getColor(R.color.dialog_tss));
        dialogTips.setText("退出后将收不到消息");
        dialogBtCl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field when clicked, and by then it holds the dialog created below.
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        // With both cancel paths off, only the two buttons can close the dialog; back presses and
        // outside taps do nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialogBtSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tuichu();
            }
        });
        dialog.show();
    }

    /**
     * Runs the logout steps in order: the configuration service's Logout, stopping the audio-video
     * context, opening StartActivity and finishing, stopping location and the TM service,
     * unregistering push, broadcasting LOGOUT, and closing the dialog. Reach it only from the
     * confirm button, because the final dismiss needs the dialog field set.
     */
    public void Tuichu() {

        GAConfigurationService.getInstance().Logout(this);


        //停止tencentvideo服务
        try {
            // If the application instance or its control object is null, the NullPointerException
            // is caught and printed so the rest of the teardown still runs.
            QavsdkControl mQavsdkControl = TIMApplication.getInstance()
                    .getQavsdkControl();
            mQavsdkControl.stopContext();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        Intent logout = new Intent(this, StartActivity.class);
        startActivity(logout);
        // finish only schedules the close, so the steps after it still run in this call.
        finish();
        // 停止定位服务
        GALocationservice.getInstance(this).stop();
        // 获取TM链接状态，并停止TM服务
        if (Internet.getInstance().isWorked(TMService.class.getName(), this)) {
            Intent stopIntent = new Intent(this, TMService.class);
            this.stopService(stopIntent);
        }
        //注销信鸽推送
        XGPushManager.unregisterPush(this);

        // Uses the same phone lookup and package-limited broadcast as cache clearing, but with the
        // LOGOUT action.
        String myphone = getSharedPreferences("login.txt", MODE_PRIVATE).getString("myphone", "myphone");
        Intent i = new Intent(MyBroadcastName.LOGOUT);
        i.setPackage(getPackageName());
        i.putExtra("myphone", myphone);
        sendBroadcast(i);
        // Dismissed last, after every teardown step has run.
        dialog.dismiss();
    }


}
