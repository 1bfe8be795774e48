/*
 * Shows a phone-and-password sign-in screen, checks the input, and sends a login request. A
 * successful response is stored locally before the main screen opens. onClick validates the fields
 * and the network, then calls Login, which builds the request with the push token and configured
 * values and enqueues it. On success the callback does several things in turn: it broadcasts the
 * response as JSON, creates or updates the stored user record for the phone, and copies each known
 * link href into that record. It then saves the credentials and calls Jump, which cancels the
 * loading dialog that Login created. The phone field is prefilled from the preferences file that
 * Jump writes.
 */
package com.cyrezo.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.cyrezo.GAService.MyBroadcastName;
import com.cyrezo.api.ApiLogin;
import com.cyrezo.custom.ExitApplication;
import com.cyrezo.custom.Internet;
import com.cyrezo.custom.LoginDialogs;
import com.cyrezo.custom.OutputStream;
import com.cyrezo.foundation.DefaultDBWoinfo;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.foundation.R;
import com.cyrezo.info.CardInfo;
import com.cyrezo.model.COMLoginRequest;
import com.cyrezo.model.COMLoginResponse;
import com.cyrezo.model.DBMtadatainfo;
import com.cyrezo.model.DBWoinfo;
import com.cyrezo.ty.StartActivity;
import com.cyrezo.utils.Constant;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录界面
 */

public class LoginActivity extends Activity implements View.OnClickListener{
    RelativeLayout rvBack;
    TextView txtAlltitle;
    EditText etPhone,etPassword;
    Button btnLogin;
    TextView txtMmcz;
    RelativeLayout rvPhone,rvPassword;
    /**
     * Loading dialog created and shown in Login; Jump and each failure branch of the request
     * callback cancel it, so it stays null until Login has run at least once.
     */
    public  Dialog mDialog;
    /**
     * Static reference to the most recently created instance, assigned in onCreate and not cleared
     * in onDestroy.
     */
    public static LoginActivity myActivity;
    public ArrayList<CardInfo> cardInfos = new ArrayList<>();
    private static final String TAG = LoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_login);
        myActivity = this;
        // Registers the device for push delivery as soon as the screen is created, so that Login
        // can later read a device token from XGPushConfig.getToken and send it with the request.
        XGPushManager.registerPush(getApplicationContext());
        txtAlltitle= (TextView) findViewById(R.id.txt_alltitle);
        etPhone= (EditText) findViewById(R.id.et_phone);
        etPassword= (EditText) findViewById(R.id.et_password);
        btnLogin= (Button) findViewById(R.id.btn_login);
        txtMmcz= (TextView) findViewById(R.id.txt_mmcz);
        rvPhone = (RelativeLayout)findViewById(R.id.rv_phone);
        rvPassword = (RelativeLayout)findViewById(R.id.rv_password);
        rvBack =(RelativeLayout)findViewById(R.id.rv_Back);
        txtAlltitle.setText("登录");
        rvBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        txtMmcz.setOnClickListener(this);
        // Focus listeners are attached only after every findViewById above, because Focused
        // dereferences etPhone, etPassword, rvPhone and rvPassword.
        Focused();
        // Reads the phone number that Jump stored after the last successful login; with no saved
        // value the default "" leaves the field empty.
        SharedPreferences preferences = getSharedPreferences("login.txt", Activity.MODE_PRIVATE);
        String myphone = preferences.getString("myphone", "");
        etPhone.setText(myphone);
    }
    /**
     * Persists the login state and leaves for the main screen. commit writes synchronously, so the
     * stored phone and flags are on disk before the next activity starts. mDialog must already
     * have been created by Login, since it is cancelled here without a check. finish removes this
     * screen so Back from the main screen does not return to it.
     */
    public void Jump(){
        SharedPreferences loginsp = getSharedPreferences("login.txt", MODE_PRIVATE);
        SharedPreferences.Editor editor = loginsp.edit();
        editor.putString("myphone",etPhone.getText().toString());
        editor.putString("login", "yes");
        editor.putBoolean("success", true);
        editor.commit();
        mDialog.cancel();
        //跳转主页!//
        Intent intent = new Intent(LoginActivity.this,FdtConfig.config().mainActivity());
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Starts StartActivity explicitly before the default handling finishes this activity, so
        // Back always lands on the start screen.
        Intent mIntent=new Intent(LoginActivity.this,StartActivity.class);
        startActivity(mIntent);
        super.onBackPressed();
    }

    public void Focused(){
        //焦点失去、获得事件
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {// 此处为得到焦点时的处理内容
                    rvPhone.setBackgroundResource(R.mipmap.input_highlighted);
                } else {// 此处为失去焦点时的处理内容
                    rvPhone.setBackgroundResource(R.mipmap.input_normal);
                }
            }
        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {// 此处为得到焦点时的处理内容
                    rvPassword.setBackgroundResource(R.mipmap.input_highlighted);
                } else {// 此处为失去焦点时的处理内容
                    rvPassword.setBackgroundResource(R.mipmap.input_normal);
                }
            }
        });
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity, because no child view consumed it, hides the soft
        // keyboard; etPhone's window token names the whole window, so this works whichever field
        // had focus.
        InputMethodManager imms= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imms.hideSoftInputFromWindow(etPhone.getWindowToken(),0) ;
        return super.onTouchEvent(event);
    }
    @Override
    public void onDestroy(){
        Log.d(TAG,"onDestroy");
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back area opens StartActivity but, unlike onBackPressed, does not finish this
        // activity.
        if (id == R.id.rv_Back) {
            Intent mIntent=new Intent(LoginActivity.this, StartActivity.class);
            startActivity(mIntent);
        } else if (id == R.id.btn_login) {
            // Checks run in order and stop at the first failure: empty phone, phone shorter than
            // 11 characters, empty password, then no network. For example, a 10-character phone
            // such as "1380013800" shows the 11-character message and no request is sent; only
            // input that passes all four checks reaches Login.
            if(etPhone.getText().toString().length()==0){
                Toast.makeText(this, "请输入用户名！", Toast.LENGTH_SHORT).show();
            }else if(etPhone.getText().toString().length()<11){
                Toast.makeText(this, "用户名至少为11位", Toast.LENGTH_SHORT).show();
            }else  if(etPassword.getText().toString().length()==0){
                Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
            }else  if(Internet.getInstance().isOpenNetwork(this)){
                Login();
            }else {
                Toast.makeText(this, "无可用网络，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.txt_mmcz) {
            Intent reset=new Intent(LoginActivity.this,ResetPinCodeActivity.class);
            startActivity(reset);
        }
    }

    public void Login(){
        // The returned instance is not used; createLoadingDialog is called statically on the next
        // line.
        LoginDialogs.getInstance();
        // The dialog is shown before the request is built, and every outcome of the callback
        // (success through Jump, server refusal, HTTP error, transport failure) cancels it.
        mDialog = LoginDialogs.createLoadingDialog(LoginActivity.this, "登录中...", 1);
        mDialog.show();
        COMLoginRequest loginRequest = new COMLoginRequest();
        String phone =etPhone.getText().toString();
        String password=etPassword.getText().toString();

        loginRequest.login_name = phone;
        // login_type and pusher_code are sent as the fixed string "1"; device_token is whatever
        // the push library reports at the moment of the request.
        loginRequest.login_type = "1";
        loginRequest.password = password;
        loginRequest.pusher_code = "1";
        loginRequest.device_token= XGPushConfig.getToken(this);
        Log.v("pushtoken", ">>>>>>>>>" + XGPushConfig.getToken(this));
        loginRequest.industry_code = FdtConfig.config().industryCode();
        loginRequest.packageName = FdtConfig.config().packageName();
        loginRequest.ownerType = Constant.OwnerType;
        DBMtadatainfo mtadatainfo = DBMtadatainfo.Select();
        // The session stored in the metadata record accompanies the request, so
        // DBMtadatainfo.Select() must return a record here, as its session field is read directly.
        Call<COMLoginResponse> call = ApiLogin.getApiClient().login(mtadatainfo.session, loginRequest);
        call.enqueue(new Callback<COMLoginResponse>() {
            @Override
            public void onResponse(Call<COMLoginResponse> call, Response<COMLoginResponse> loginResponse) {
                // Three outcomes are handled: an HTTP success with success true stores the data
                // and jumps; an HTTP success with success false shows the server's message; a
                // non-2xx status is passed to OutputStream.Fail. Transport errors arrive in
                // onFailure instead.
                if (loginResponse.isSuccessful()) {
                    if (loginResponse.body().success) {
                        //为了取出json
                        Gson gson = new Gson();
                        // The whole response body is turned back into JSON so it can travel as a
                        // string extra in the WORK_LOGIN broadcast; FLAG_INCLUDE_STOPPED_PACKAGES
                        // lets receivers in stopped applications receive it too.
                        String strr = gson.toJson(loginResponse.body());
                        Intent intent=new Intent(MyBroadcastName.WORK_LOGIN);
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        intent.putExtra("myphone", etPhone.getText().toString());
                        intent.putExtra("worklogin", strr);
                        sendBroadcast(intent);
                        //登录后的数据
                        ArrayList<COMLoginResponse.Links> links = new ArrayList<>();
                        // Only the first element of collection is read, here and in every field
                        // copy below; the empty list created on the previous line is replaced at
                        // once.
                        links = loginResponse.body().collection.get(0).links;
                        // Looks up a stored record by the phone as typed. null means no record
                        // exists for that phone yet, so a new DefaultDBWoinfo is filled and saved;
                        // otherwise the record from Updatephone is overwritten field by field.
                        DBWoinfo select = FdtConfig.config().metadata().Selectphone(etPhone.getText().toString());
                        if (select == null) {
                            DBWoinfo info = new DefaultDBWoinfo();
                            info.phone = etPhone.getText().toString();
                            info.phonenumber = loginResponse.body().collection.get(0).phone_number;
                            info.name = loginResponse.body().collection.get(0).name;
                            info.session_id = loginResponse.body().collection.get(0).session_id;
                            info.userid = loginResponse.body().collection.get(0).practitioner_id;
                            info.usersig = loginResponse.body().collection.get(0).tencent_im_sign;

                            // Each link's rel is compared exactly against a fixed set of relation
                            // names, and its href goes into the matching field. A rel not in the
                            // set is ignored. If the same rel appears twice, the later href wins.
                            for (int i = 0; i < links.size(); i++) {
                                String str = links.get(i).href;
                                if (links.get(i).rel.equals("dosser/load/app_configuration")) {
                                    info.appconfig = str;
                                } else if (links.get(i).rel.equals("meteora/dosser/load/portal")) {
                                    info.meteoradosserloadportal = str;
                                } else if (links.get(i).rel.equals("dosser/destroy/session")) {
                                    info.logout = str;
                                } else if (links.get(i).rel.equals("dosser/load/tracking_profile")) {
                                    info.tracking_profile = str;
                                } else if (links.get(i).rel.equals("dosser/create/position_trackings")) {
                                    info.position_tracking = str;
                                } else if (links.get(i).rel.equals("dosser/update/password")) {
                                    info.dosserupdatepassword = str;
                                } else if (links.get(i).rel.equals("dosser/load/badge")) {
                                    info.badge = str;
                                } else if (links.get(i).rel.equals("dosser/load/re_use_identity_card")) {
                                    info.identity_card = str;
                                } else if (links.get(i).rel.equals("dosser/load/message")) {
                                    info.loadmessage = str;
                                } else if (links.get(i).rel.equals("dosser/show/message_class")) {
                                    info.message_class = str;
                                } else if (links.get(i).rel.equals("webview/show/message")) {
                                    info.webview_message = str;
                                } else if (links.get(i).rel.equals("dosser/create/message_reading")) {
                                    info.message_reading = str;
                                } else if (links.get(i).rel.equals("dosser/create/alarm")) {
                                    info.alarm = str;
                                } else if (links.get(i).rel.equals("dosser/index/friend")) {
                                    info.friend = str;
                                    // The friend index link is also written into the shared
                                    // metadata record as practitioner_profile and saved at once,
                                    // inside the loop.
                                    DBMtadatainfo mtadatainfo = DBMtadatainfo.Select();
                                    mtadatainfo.practitioner_profile = str;
                                    mtadatainfo.save();
                                } else if (links.get(i).rel.equals("dosser/index/release")) {
                                    info.app_release = str;
                                }
                            }

                            //其他
                            info.pic=loginResponse.body().collection.get(0).head_photo_url;
                            info.sex=loginResponse.body().collection.get(0).sex;
                            info.personalid=loginResponse.body().collection.get(0).identification_number;
                            info.corp=loginResponse.body().collection.get(0).place_name;
                            // Persists the new record; fields whose rel was absent from links stay
                            // unset.
                            info.save();

                        } else {
                            // Same field mapping as the creation branch above, applied to the
                            // existing record; a change to the rel names or fields has to be made
                            // in both loops to keep them consistent.
                            DBWoinfo update = FdtConfig.config().metadata().Updatephone(etPhone.getText().toString());
                            update.phonenumber = loginResponse.body().collection.get(0).phone_number;
                            update.name = loginResponse.body().collection.get(0).name;
                            update.session_id = loginResponse.body().collection.get(0).session_id;
                            update.userid = loginResponse.body().collection.get(0).practitioner_id;
                            update.usersig = loginResponse.body().collection.get(0).tencent_im_sign;

                            for (int i = 0; i < links.size(); i++) {
                                String str = links.get(i).href;
                                if (links.get(i).rel.equals("dosser/load/app_configuration")) {
                                    update.appconfig = str;
                                } else if (links.get(i).rel.equals("meteora/dosser/load/portal")) {
                                    update.meteoradosserloadportal = str;
                                } else if (links.get(i).rel.equals("dosser/destroy/session")) {
                                    update.logout = str;
                                } else if (links.get(i).rel.equals("dosser/load/tracking_profile")) {
                                    update.tracking_profile = str;
                                } else if (links.get(i).rel.equals("dosser/create/position_trackings")) {
                                    update.position_tracking = str;
                                } else if (links.get(i).rel.equals("dosser/update/password")) {
                                    update.dosserupdatepassword = str;
                                } else if (links.get(i).rel.equals("dosser/load/badge")) {
                                    update.badge = str;
                                } else if (links.get(i).rel.equals("dosser/load/re_use_identity_card")) {
                                    update.identity_card = str;
                                } else if (links.get(i).rel.equals("dosser/load/message")) {
                                    update.loadmessage = str;
                                } else if (links.get(i).rel.equals("dosser/show/message_class")) {
                                    update.message_class = str;
                                } else if (links.get(i).rel.equals("webview/show/message")) {
                                    update.webview_message = str;
                                } else if (links.get(i).rel.equals("dosser/create/message_reading")) {
                                    update.message_reading = str;
                                } else if (links.get(i).rel.equals("dosser/create/alarm")) {
                                    update.alarm = str;
                                } else if (links.get(i).rel.equals("dosser/index/friend")) {
                                    update.friend = str;
                                    DBMtadatainfo mtadatainfo = DBMtadatainfo.Select();
                                    mtadatainfo.practitioner_profile = str;
                                    mtadatainfo.save();
                                } else if (links.get(i).rel.equals("dosser/index/release")) {
                                    update.app_release = str;
                                }
                            }
                            //其他
                            update.sex = loginResponse.body().collection.get(0).sex;
                            update.personalid = loginResponse.body().collection.get(0).identification_number;
                            update.corp=loginResponse.body().collection.get(0).place_name;
                            update.pic=loginResponse.body().collection.get(0).head_photo_url;
                            update.save();
                        }
                        // The phone and password are saved to a second preferences file, ljdj.txt,
                        // before Jump writes login.txt and leaves the screen.
                        SharedPreferences ljdjsp = getSharedPreferences("ljdj.txt", MODE_PRIVATE);
                        SharedPreferences.Editor ljdjeditor = ljdjsp.edit();
                        ljdjeditor.putString("ljdj", etPhone.getText().toString());
                        ljdjeditor.putString("pass", etPassword.getText().toString());
                        ljdjeditor.putBoolean("success", true);
                        ljdjeditor.commit();
                        Jump();
                    } else {
                        mDialog.cancel();
                        // Shows the server's own message; the "" + prefix turns a null message
                        // into the text "null" instead of throwing.
                        Toast.makeText(LoginActivity.this, "" + loginResponse.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mDialog.cancel();
                    // Non-2xx statuses are handed to OutputStream.Fail with the tag "login", which
                    // receives the response and this activity as context.
                    OutputStream.getInstance().Fail(loginResponse, LoginActivity.this, "login");
                }
            }
            @Override
            public void onFailure(Call<COMLoginResponse> call, Throwable t) {
                // Reached on transport errors such as no connection or a timeout, and when
                // Retrofit cannot convert the body; closing the dialog lets the user press login
                // again.
                mDialog.cancel();
                Toast.makeText(LoginActivity.this, "网络错误，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /*
 * 统计相关
 *
 */
    @Override
    public void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }
}
