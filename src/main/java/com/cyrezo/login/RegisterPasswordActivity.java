/*
 * Sets a new password after an SMS verification step, for both the registration and the reset
 * flow. The ID number, SMS code and flow type arrive as intent extras. onClick validates the two
 * password fields and, when online, Registers posts them to the password-recovery address stored
 * in the metadata record. On success the screen waits two seconds, closes the verification screen
 * matching the flow type, and opens LoginActivity. Failures show the server's message when the
 * error body can be parsed.
 */
package com.cyrezo.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.cyrezo.api.ApiClient;
import com.cyrezo.custom.ExitApplication;
import com.cyrezo.custom.Internet;
import com.cyrezo.custom.OutputStream;
import com.cyrezo.foundation.R;
import com.cyrezo.model.COMNormalsResponse;
import com.cyrezo.model.COMRegisterRequest;
import com.cyrezo.model.DBMtadatainfo;
import com.cyrezo.utils.Constant;

import java.io.InputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 注册登录，忘记密码设置密码
 */
public class RegisterPasswordActivity extends Activity implements View.OnClickListener{
    RelativeLayout rvBack,rvPassword,rvAgpassword;
    EditText etPassword,etAgpassword;
    TextView txtAlltitle,txtPrompt;
    Button btnSure;
    private String idcard;
    private  String code;
    String type;
    /**
     * Status code of the last non-2xx response, written and read only inside the request callback.
     */
    int number;
    private String password,paswordagian;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_registerpassword);
        initView();
        // Extras are read after initView; a missing extra leaves its field null, and type is
        // dereferenced with equals in the success path, so the caller must always supply "type".
        idcard =getIntent().getStringExtra("personalid");
        code =getIntent().getStringExtra("code");
        type = getIntent().getStringExtra("type");
        txtAlltitle.setText("设置密码");
        Focused();
    }
    private void initView() {
        rvBack=(RelativeLayout)findViewById(R.id.rv_Back);
        txtAlltitle = (TextView)findViewById(R.id.txt_alltitle);
        etPassword=(EditText)findViewById(R.id.et_password);
        etAgpassword=(EditText)findViewById(R.id.et_agpassword);
        btnSure=(Button)findViewById(R.id.btn_sure);
        txtPrompt=(TextView)findViewById(R.id.txt_prompt);
        rvPassword=(RelativeLayout)findViewById(R.id.rv_password);
        rvAgpassword=(RelativeLayout)findViewById(R.id.rv_agpassword);
        findViewById(R.id.rv_Back).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.rv_Back){
            finish();
        }else if(view.getId()==R.id.btn_sure){
            password=etPassword.getText().toString();
            paswordagian=etAgpassword.getText().toString();
            // Checks stop at the first failure: empty password, empty confirmation, either shorter
            // than 6 characters, mismatch, then no network. For example, "12345" with "123456"
            // shows the length prompt, not the mismatch message.
            if(password.length()==0){
                Toast.makeText(this, "请输入登录密码", Toast.LENGTH_SHORT).show();
            } else if(paswordagian.length()==0){
                Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
            } else if(password.length()<6||paswordagian.length()<6) {
                txtPrompt.setVisibility(View.VISIBLE);
                // The Handler is created on the UI thread, so the hide runs there after 2000 ms;
                // each tap that fails the length check schedules its own hide.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        txtPrompt.setVisibility(View.GONE);
                    }
                }, 2000);
            }else if(password.compareTo(paswordagian)!=0){
                Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
            }else if(Internet.getInstance().isOpenNetwork(RegisterPasswordActivity.this)){
                Registers();
            }else{
                Toast.makeText(this,"无可用网络，请检查网络！",Toast.LENGTH_SHORT).show();
            }
        }
    }
    public void Registers(){
        DBMtadatainfo mtadatainfo= DBMtadatainfo.Select();
        COMRegisterRequest registerRequest = new COMRegisterRequest();
        // The login name sent is the ID number from the personalid extra, and sms_token carries
        // the code from the code extra.
        registerRequest.login_name = idcard;
        registerRequest.password = password;
        registerRequest.ownerType = Constant.OwnerType;
        registerRequest.sms_token = code;
        registerRequest.login_type = "1";
        registerRequest.industry_code = Constant.Industry_code;
        // The target address is the password_recovery value in the metadata record, used for both
        // the register and the reset flow.
        Call<COMNormalsResponse> call = ApiClient.getApiClient().resetpassword(mtadatainfo.password_recovery,registerRequest);
        call.enqueue(new Callback<COMNormalsResponse>() {
            @Override
            public void onResponse(Call<COMNormalsResponse> call, Response<COMNormalsResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().success) {
                        Toast.makeText(RegisterPasswordActivity.this, "" + response.body().message, Toast.LENGTH_SHORT).show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // "reset" closes ResetPinCodeActivity through its static instance;
                                // any other type closes RegisterPinCodeActivity, so the matching
                                // instance must still be set when this delayed task runs.
                                if (type.equals("reset")) {
                                    ResetPinCodeActivity.instance.finish();
                                } else {
                                    RegisterPinCodeActivity.instance.finish();
                                }
                                Intent i = new Intent(RegisterPasswordActivity.this, LoginActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }, 2000);
                    } else {
                        Toast.makeText(RegisterPasswordActivity.this, "" + response.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    number = response.code();
                    // For status 400 through 500 inclusive, the error body is read as a string and
                    // parsed as COMNormalsResponse so its message can be shown. Any exception
                    // while reading or parsing, or any other status, shows the generic connection
                    // message instead.
                    if (number >= 400 && number <= 500) {
                        try {
                            /*
                            读取接口返回的错误流字符串
                            */
                            InputStream is = response.errorBody().byteStream();
                            String data = OutputStream.getInstance().Stream(is);
                            Log.v("errorbody",">>>"+data);
                            /*将错误内容解析为COMNormalsResponse，取其中的message字段*/
                             Gson mGson = new Gson();
                            COMNormalsResponse mode = mGson.fromJson(data,COMNormalsResponse.class);
                            Toast.makeText(RegisterPasswordActivity.this, "" + mode.message, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(RegisterPasswordActivity.this, "请检查网络连接~", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(RegisterPasswordActivity.this, "请检查网络连接~", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<COMNormalsResponse> call, Throwable t) {
                // Transport failures show the same generic connection message; nothing else
                // changes, so the user can press the button again.
                Toast.makeText(RegisterPasswordActivity.this, "请检查网络连接~", Toast.LENGTH_SHORT).show();
            }
        });
    }
    public void Focused(){
        //焦点失去、获得事件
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
        etAgpassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {// 此处为得到焦点时的处理内容
                    rvAgpassword.setBackgroundResource(R.mipmap.input_highlighted);
                } else {// 此处为失去焦点时的处理内容
                    rvAgpassword.setBackgroundResource(R.mipmap.input_normal);
                }
            }
        });
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imms= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Same keyboard handling as on the login screen: a touch not consumed by a child view
        // hides the soft keyboard using this window's token.
        imms.hideSoftInputFromWindow(etPassword.getWindowToken(),0) ;
        return super.onTouchEvent(event);
    }
}
