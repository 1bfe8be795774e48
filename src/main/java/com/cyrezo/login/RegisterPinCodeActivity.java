/*
 * Collects a login name in etIdcard and an SMS code in etPinCode, then runs two Retrofit calls in
 * order: Getcode asks the server to send a code, and Pincodeverify checks it at a URL read from
 * DBMtadatainfo and, on success, opens RegisterPasswordActivity with type "register". onClick
 * checks for non-empty input and network access before either call. txtGetPinCode's clickable flag
 * is shared by both flows: it is cleared before a request and set back on their failure branches.
 * onPause and onRestart pass the PinCodes counter value through Times so the code button state is
 * rebuilt when the screen comes back.
 */
package com.cyrezo.login;

import android.app.Activity;
import android.content.Intent;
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
import com.cyrezo.api.ApiClient;
import com.cyrezo.custom.ExitApplication;
import com.cyrezo.custom.Internet;
import com.cyrezo.custom.OutputStream;
import com.cyrezo.custom.PinCodes;
import com.cyrezo.custom.Times;
import com.cyrezo.foundation.R;
import com.cyrezo.model.COMNormalsResponse;
import com.cyrezo.model.COMRegisterPinCodeRequest;
import com.cyrezo.model.COMRegisterPinCodeResponse;
import com.cyrezo.model.COMRegisterRequest;
import com.cyrezo.model.DBMtadatainfo;
import com.cyrezo.utils.Constant;

import java.io.InputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 获取验证码界面
 */
public class RegisterPinCodeActivity extends Activity implements View.OnClickListener{
    RelativeLayout rvBack;//返回
    TextView txtAlltitle;//标题
    EditText etIdcard;//身份证号
    EditText etPinCode;//验证码
    TextView txtGetPinCode;//获取验证码
    TextView txtlinebg;
    Button btnNext;//下一步
    TextView txtPrompt;//提示语
    RelativeLayout rvIdcard;
    RelativeLayout rvPinCode;
    /**
     * Verification endpoint read from DBMtadatainfo.confirmation on each Pincodeverify call; null
     * or empty stops the call before any request.
     */
    String url;
    /**
     * num carries the PinCodes counter value between the request callback and the
     * onPause/onRestart handoff.
     */
    private int num,times;
    /**
     * Last non-2xx HTTP status seen by either callback, used to choose how the error is reported.
     */
    int number;

    /**
     * Points at the most recently created instance, assigned in onCreate after the views are
     * bound.
     */
    public static RegisterPinCodeActivity instance = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with ExitApplication so this screen is included when that class closes its
        // tracked activities.
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_registerpincode);
        initView();
        // Assigned only after initView, so any reader of instance sees bound view fields.
        instance=this;
        txtAlltitle.setText("激活账户");
        // Must run after initView, since it attaches listeners to etIdcard and etPinCode.
        Focused();
    }

    private void initView() {
        rvBack= (RelativeLayout) findViewById(R.id.rv_Back);
        txtAlltitle= (TextView) findViewById(R.id.txt_alltitle);
        etIdcard= (EditText) findViewById(R.id.et_idcard);
        etPinCode= (EditText) findViewById(R.id.et_PinCode);
        txtGetPinCode= (TextView) findViewById(R.id.txt_GetPinCode);
        txtlinebg= (TextView) findViewById(R.id.txt_linebg);
        btnNext= (Button) findViewById(R.id.btn_next);
        txtPrompt= (TextView) findViewById(R.id.txt_prompt);
        rvIdcard= (RelativeLayout) findViewById(R.id.rv_idcard);
        rvPinCode= (RelativeLayout) findViewById(R.id.rv_PinCode);

        // Listeners go on the container ids; onClick compares v.getId() against these same ids,
        // including ll_GetPinCode rather than txtGetPinCode.
        findViewById(R.id.rv_Back).setOnClickListener(this);
        findViewById(R.id.ll_GetPinCode).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.rv_Back){//返回键
            finish();
        }else if (v.getId()==R.id.ll_GetPinCode){//获取验证码
            // length() counts characters, so a field holding only spaces passes this check and is
            // sent as typed.
            if (etIdcard.length()==0){
                Toast.makeText(RegisterPinCodeActivity.this,"请输入用户信息",Toast.LENGTH_SHORT).show();
            }else if (Internet.getInstance().isOpenNetwork(RegisterPinCodeActivity.this)){
                // The text view is made clickable again in the failure paths below.
                txtGetPinCode.setClickable(false);
                Getcode();
            }else {
                Toast.makeText(RegisterPinCodeActivity.this,"无可用网络，请检查网络！",Toast.LENGTH_SHORT).show();
            }
        }else if (v.getId()==R.id.btn_next){//下一步
            if (etIdcard.length()==0){
                Toast.makeText(RegisterPinCodeActivity.this,"请输入用户信息",Toast.LENGTH_SHORT).show();
            }else if (etPinCode.length()==0){
                Toast.makeText(RegisterPinCodeActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();
            }else if(Internet.getInstance().isOpenNetwork(RegisterPinCodeActivity.this)){
                // The same flag Getcode clears is cleared here, and every non-success branch of
                // Pincodeverify sets it back.
                txtGetPinCode.setClickable(false);

                Pincodeverify();
            }else{
                Toast.makeText(RegisterPinCodeActivity.this,"无可用网络，请检查网络！",Toast.LENGTH_SHORT).show();
            }
        }
    }

    //获取验证码
    public void Getcode() {
        // login_type "1" and the Constant industry and owner values must match those sent in
        // Pincodeverify's request, because the server checks the code against the same account
        // fields.
        COMRegisterPinCodeRequest registerPinCodeRequest=new COMRegisterPinCodeRequest();
        registerPinCodeRequest.login_name=etIdcard.getText().toString();
        registerPinCodeRequest.industry_code=Constant.Industry_code;
        registerPinCodeRequest.ownerType=Constant.OwnerType;
        registerPinCodeRequest.login_type="1";

        DBMtadatainfo dbMtadatainfo=DBMtadatainfo.Select();

        // Runs asynchronously; the callbacks below run later and touch this activity's views
        // directly.
        final Call<COMRegisterPinCodeResponse> call= ApiClient.getApiClient().resetpasswordcheck(dbMtadatainfo.confirmation_code,registerPinCodeRequest);
        call.enqueue(new Callback<COMRegisterPinCodeResponse>() {
            @Override
            public void onResponse(Call<COMRegisterPinCodeResponse> call, Response<COMRegisterPinCodeResponse> response) {
                if (response.isSuccessful()){
                    if (response.body().success){
                        Toast.makeText(RegisterPinCodeActivity.this,""+response.body().message,Toast.LENGTH_SHORT).show();
                        // Rebinds PinCodes to this screen's button and line views before its
                        // counter is started, so its later updates reach these views.
                        PinCodes.getInstance().Btn(txtGetPinCode,txtlinebg,RegisterPinCodeActivity.this,1);

                        // 60 is handed to PinCodes.Time, and num is then read back from PinCodes
                        // so it holds that class's current value rather than the literal.
                        num=60;
                        PinCodes.getInstance().Time(num);

                        num=PinCodes.getInstance().num;

                        // Only the first collection entry is read; a phone number gives the "sent
                        // to phone" message, otherwise that entry's error_msg is shown.
                        if (response.body().collection.get(0).phone_number!=null){
                            Toast.makeText(RegisterPinCodeActivity.this,"短信已发送至"+response.body().collection.get(0).phone_number+"手机",Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(RegisterPinCodeActivity.this,response.body().collection.get(0).error_msg,Toast.LENGTH_SHORT).show();
                        }

                    }else {
                        txtGetPinCode.setClickable(true);
                        Toast.makeText(RegisterPinCodeActivity.this,response.body().message,Toast.LENGTH_SHORT).show();
                    }
                }else {
                    txtGetPinCode.setClickable(true);
                    number=response.code();
                    // Bounds are inclusive: 404 or 500 try to parse a message from the error body,
                    // while 502 or 503 skip parsing and show the fixed send-failure text.
                    if (number >=400&&number<=500){
                        try {
                            //获取错误信息
                            InputStream is=response.errorBody().byteStream();
                            String data= OutputStream.getInstance().Stream(is);
                            Log.v("pincode", ">>>"+data);
                            Gson mGson=new Gson();
                            // The error body is parsed as COMNormalsResponse; any exception while
                            // reading or parsing falls back to the fixed failure toast.
                            COMNormalsResponse mode=mGson.fromJson(data,COMNormalsResponse.class);
                            Toast.makeText(RegisterPinCodeActivity.this,""+mode.message,Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            Toast.makeText(RegisterPinCodeActivity.this,"验证码发送失败,请检查网络连接~",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }else {
                        Toast.makeText(RegisterPinCodeActivity.this,"验证码发送失败,请检查网络连接~",Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<COMRegisterPinCodeResponse> call, Throwable t) {
                txtGetPinCode.setClickable(true);
                Toast.makeText(RegisterPinCodeActivity.this,"验证码发送失败,请检查网络连接~",Toast.LENGTH_SHORT).show();

            }
        });
    }


    //下一步，跳转新密码界面
    public void Pincodeverify(){
        // The stored metadata is read fresh on each tap, so a confirmation URL saved after Getcode
        // is seen without restarting the screen.
        DBMtadatainfo dbMtadatainfo= DBMtadatainfo.Select();
        url=dbMtadatainfo.confirmation;
        // Without a confirmation URL no request is made, and the user is asked to request a code
        // first.
        if (url==null||url.length()==0){
            txtGetPinCode.setClickable(true);
            Toast.makeText(RegisterPinCodeActivity.this,"请先获取验证码",Toast.LENGTH_SHORT).show();
        }else{
            COMRegisterRequest request=new COMRegisterRequest();

            request.industry_code=Constant.Industry_code;
            // The typed code goes out as sms_token together with the same login_name, login_type
            // and Constant fields that Getcode sent.
            request.sms_token=etPinCode.getText().toString();
            request.ownerType=Constant.OwnerType;
            request.login_name=etIdcard.getText().toString();
            request.login_type="1";

            Call<COMNormalsResponse> call=ApiClient.getApiClient().registerpincodeverify(url,request);
            call.enqueue(new Callback<COMNormalsResponse>() {
                @Override
                public void onResponse(Call<COMNormalsResponse> call, Response<COMNormalsResponse> response) {
                    if (response.isSuccessful()){
                        // When success is false, the server's message is shown and txtGetPinCode
                        // is clickable again.
                        if (response.body().success){
                            Toast.makeText(RegisterPinCodeActivity.this,""+response.body().message,Toast.LENGTH_SHORT).show();

                            // The login name and code are passed on as extras so the next screen
                            // receives the values that just passed verification.
                            Intent intent=new Intent(RegisterPinCodeActivity.this,RegisterPasswordActivity.class);

                            intent.putExtra("personalid",etIdcard.getText().toString());
                            intent.putExtra("code",etPinCode.getText().toString());
                            intent.putExtra("type","register");
                            RegisterPinCodeActivity.this.startActivity(intent);
                        }else {
                            txtGetPinCode.setClickable(true);
                            Toast.makeText(RegisterPinCodeActivity.this,""+response.body().message,Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        txtGetPinCode.setClickable(true);
                        number=response.code();
                        // Same inclusive 400–500 range and error-body parsing as Getcode, with a
                        // shorter fallback message.
                        if (number >=400&&number<=500) {
                            try {
                                //获取错误信息
                                InputStream is = response.errorBody().byteStream();
                                String data = OutputStream.getInstance().Stream(is);
                                Log.v("pincode", ">>>" + data);
                                Gson mGson = new Gson();
                                COMNormalsResponse mode = mGson.fromJson(data, COMNormalsResponse.class);
                                Toast.makeText(RegisterPinCodeActivity.this, "" + mode.message, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(RegisterPinCodeActivity.this, "请检查网络连接~", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(RegisterPinCodeActivity.this, "请检查网络连接~", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<COMNormalsResponse> call, Throwable t) {
                    txtGetPinCode.setClickable(true);
                    Toast.makeText(RegisterPinCodeActivity.this,"请检查网络连接~",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }




    //重写生命周期，监听Activity状态
    @Override
    protected void onPause() {
        // Moves the PinCodes counter value into Times and zeroes PinCodes.num, so only Times keeps
        // the value while the screen is hidden.
        num=PinCodes.getInstance().num;
        Times.getInstance().Time(num);
        PinCodes.getInstance().num=0;
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Reverses the onPause handoff: the value saved in Times is rebound to this screen's views
        // and restarted in PinCodes, then Times.num is zeroed so a later pause starts from the
        // fresh value.
        num=Times.getInstance().num;
        PinCodes.getInstance().Btn(txtGetPinCode,txtlinebg,RegisterPinCodeActivity.this,1);
        PinCodes.getInstance().Time(num);

        Times.getInstance().num=0;
        super.onRestart();
    }

    //点击空白区域隐藏键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch on any part of the layout that reaches the activity hides the soft keyboard,
        // using etIdcard's window token; the event is still passed on to the default handler.
        InputMethodManager imms = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imms.hideSoftInputFromWindow(etIdcard.getWindowToken(), 0); //隐藏键盘

        return super.onTouchEvent(event);

    }

    /**
     * Swaps each input's surrounding layout background between the highlighted and normal images
     * as focus enters or leaves that field.
     */
    public void Focused(){
        etIdcard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    rvIdcard.setBackgroundResource(R.mipmap.input_highlighted);
                }else{
                    rvIdcard.setBackgroundResource(R.mipmap.input_normal);
                }
            }
        });

        etPinCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    rvPinCode.setBackgroundResource(R.mipmap.input_highlighted);
                }else{
                    rvPinCode.setBackgroundResource(R.mipmap.input_normal);
                }
            }
        });
    }
}
