/*
 * Lets the user change the login password. The button handler checks the typed old password
 * against the one stored in ljdj.txt and checks that the two new entries are non-empty and equal.
 * It then sends a change request built from the stored phone and fixed login type, industry code
 * and owner type, authorised with the password of the DBMtadatainfo.Select record. While the call
 * runs, the button is disabled and the loading dialog from init is shown, and either callback
 * restores both. On success, Tuichu logs out, stops services and push, and returns to
 * StartActivity.
 */
package com.cyrezo.shezhi;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.avsdk.control.QavsdkControl;
import com.tencent.qcloud.timchat.R;
import com.tencent.qcloud.timchat.TIMApplication;
import com.cyrezo.GAService.GAConfigurationService;
import com.cyrezo.GAService.GALocationservice;
import com.cyrezo.api.ApiClient;
import com.cyrezo.custom.Internet;
import com.cyrezo.custom.OutputStream;
import com.cyrezo.custom.ProgressDialogs;
import com.cyrezo.custom.TMService;
import com.cyrezo.model.COMNormalsResponse;
import com.cyrezo.model.ChangePasswordInfo;
import com.cyrezo.model.DBMtadatainfo;
import com.cyrezo.ty.BaseActivity;
import com.cyrezo.ty.StartActivity;
import com.cyrezo.utils.Constant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class XgmmActivity extends BaseActivity
{
    EditText xgmmPa1, xgmmPa2, xgmmPa3;
    Button xgmmBt;
    /**
     * Created in init, which runs after initView, so the dialog exists before any click can reach
     * the handler.
     */
    private Dialog mDialog;
    int number;
    private SharedPreferences login;
    String myphone;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xgmm);
        initView();
        init();
    }

    private void initView()
    {
        xgmmPa1 = (EditText) findViewById(R.id.xgmm_pa1);
        xgmmPa2 = (EditText) findViewById(R.id.xgmm_pa2);
        xgmmPa3 = (EditText) findViewById(R.id.xgmm_pa3);
        xgmmBt = (Button) findViewById(R.id.xgmm_bt);

        findViewById(R.id.xgmm_bt).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The old password is checked against this locally stored copy, not the server,
                // and an empty stored value stops here.
                SharedPreferences preferences = getSharedPreferences("ljdj.txt", MODE_PRIVATE);
                String pass = preferences.getString("pass", "");

                // Checks run in order, and the first failure shows its toast and returns, so the
                // request is sent only when all four pass.
                if (pass == null || pass.equals(""))
                {
                    Toast.makeText(XgmmActivity.this, "无法找到原密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!pass.equals(xgmmPa1.getText().toString()))
                {
                    //原密码不正确
                    Toast.makeText(XgmmActivity.this, "原密码输入不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (xgmmPa2.getText().toString().equals("") || xgmmPa3.getText().toString().equals(""))
                {
                    Toast.makeText(XgmmActivity.this, "密码不能空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!xgmmPa2.getText().toString().equals(xgmmPa3.getText().toString()))
                {
                    //密码不一致
                    Toast.makeText(XgmmActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                //信息一致

                SharedPreferences sp = getSharedPreferences("login.txt", MODE_PRIVATE);
                // If no phone was saved, the literal default myphone is sent as login_name.
                myphone = sp.getString("myphone", "myphone");

                DBMtadatainfo metadatainfo = DBMtadatainfo.Select();

                // Disabling the button prevents a second request while this one is pending.
                xgmmBt.setClickable(false);
                mDialog.show();
                ChangePasswordInfo passwordinfo = new ChangePasswordInfo();
                passwordinfo.login_name = myphone;
                passwordinfo.login_type = "1";
                passwordinfo.industry_code = Constant.Industry_code;
                passwordinfo.ownerType = Constant.OwnerType;
                // At this point the stored value equals what was typed in the first field, so
                // either could be sent.
                passwordinfo.old_password = pass;
                passwordinfo.password = xgmmPa2.getText().toString();

                // enqueue is asynchronous, so the handler returns at once and the callbacks run
                // when the call completes.
                Call<COMNormalsResponse> call = ApiClient.getApiClient().changepassword(metadatainfo.password, passwordinfo);
                call.enqueue(new Callback<COMNormalsResponse>()
                {
                    @Override
                    public void onResponse(Call<COMNormalsResponse> call, Response<COMNormalsResponse> response)
                    {
                        mDialog.dismiss();
                        xgmmBt.setClickable(true);
                        // A 2xx response whose body reports success false shows the server's message
                        // and leaves the user here. Non-2xx responses go to OutputStream.Fail.
                        if (response.isSuccessful())
                        {
                            if (response.body().success)
                            {
                                Toast.makeText(XgmmActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                                // A successful change ends the session, so the user has to sign in
                                // again with the new password.
                                Tuichu();
                            }
                            else
                            {
                                Toast.makeText(XgmmActivity.this, response.body().message, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            OutputStream.getInstance().Fail(response, XgmmActivity.this,"all");
                        }

                    }

                    @Override
                    public void onFailure(Call<COMNormalsResponse> call, Throwable t)
                    {
                        xgmmBt.setClickable(true);
                        mDialog.dismiss();
                        // This covers calls that never got a response; the user stays on the page
                        // with the typed fields kept.
                        Toast.makeText(XgmmActivity.this, "密码修改失败,请检查网络连接~", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public void init()
    {
        setHeaderleftTurnBack("设置");
        setHeaderTitle("修改密码");
        mDialog = ProgressDialogs.getInstance().createLoadingDialog(XgmmActivity.this, "密码信息修改中...", 1);

    }

    public void Tuichu()
    {
        // Logout runs first, before the start screen is opened and the services are stopped.
        GAConfigurationService.getInstance().Logout(this);
        try
        {
            // 关闭AvSDK
            QavsdkControl mQavsdkControl = TIMApplication.getInstance().getQavsdkControl();
            // A null control surfaces as NullPointerException, which is caught and printed so the
            // remaining logout steps still run.
            mQavsdkControl.stopContext();
        }
        catch (NullPointerException npe)
        {
            npe.printStackTrace();
        }
        Intent tuichuIntent = new Intent(this, StartActivity.class);
        startActivity(tuichuIntent);
        // finish only marks this page to close; the method continues, so the stops below still
        // execute.
        finish();
        GALocationservice.getInstance(this).stop();

        // The stop intent is sent only when the Internet helper reports TMService as running.
        if (Internet.getInstance().isWorked("com.cyrezo.custom.TMService",XgmmActivity.this))
        {
            Intent stopIntent = new Intent(this, TMService.class);
            stopService(stopIntent);
        }
        // Push registration is dropped as the last step of the logout sequence.
        XGPushManager.unregisterPush(this);
    }
}
