/*
 * Entry screen for users who are not logged in, offering register and login. Either button first
 * loads a list of service links from the configured portals address, showing a loading dialog
 * meanwhile. It writes the links by their rel names into the record returned by
 * DBMtadatainfo.Select, creating one if none is returned. Only after a successful response and
 * save does it open RegisterPinCodeActivity or LoginActivity; a failed call or an unsuccessful
 * body shows a toast instead. Back returns to SplashActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.cyrezo.ty;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyrezo.api.ApiMtadata;
import com.cyrezo.custom.ExitApplication;
import com.cyrezo.custom.ProgressDialogs;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.foundation.R;
import com.cyrezo.login.LoginActivity;
import com.cyrezo.login.RegisterPinCodeActivity;
import com.cyrezo.model.COMMtadataResponse;
import com.cyrezo.model.DBMtadatainfo;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartActivity extends Activity implements View.OnClickListener {

    Button btnRegister;//注册
    Button btnLogin;//登录
    /**
     * Loading dialog of the latest request. The callbacks dismiss whatever this field holds when
     * they run.
     */
    private Dialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_start);
        initView();

    }
    private void initView(){
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnLogin = (Button) findViewById(R.id.btn_login);
        ImageView ivLogo = (ImageView) findViewById(R.id.iv_logo);
        ivLogo.setImageResource(FdtConfig.config().logoIcon());

        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        //跳转至注册页面
        if (view.getId() == R.id.btn_register){
            // Mtadata opens the register screen for 1 and the login screen for any other number.
            Mtadata(1);
        }
        //跳转至登录页面
        else if(view.getId() == R.id.btn_login){
            Mtadata(2);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(StartActivity.this, SplashActivity.class);
        // CLEAR_TOP lets the existing splash see the flag in onNewIntent and finish, and this
        // screen finishes too.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    private void Mtadata(final int num){

        ProgressDialogs  pr=  ProgressDialogs.getInstance();
        // Dismissed in onFailure, on a non-2xx response or a body with success false, and after the
        // next screen is started.
        mDialog = pr.createLoadingDialog(this, "", 1);
        mDialog.show();

        Call<COMMtadataResponse> call = ApiMtadata.getApiClient().portals(FdtConfig.config().portalsUrl());
        // On Android, Retrofit runs the request in the background and delivers these callbacks on
        // the main thread, so the dialog and toasts are touched directly.
        call.enqueue(new Callback<COMMtadataResponse>() {
            @Override
            public void onResponse(Call<COMMtadataResponse> call, Response<COMMtadataResponse> mtadataResponse) {
                // isSuccessful covers HTTP 2xx codes, and the body is read only in that case.
                if(mtadataResponse.isSuccessful()){
                    if(mtadataResponse.body().success==true){


                        //  confirmation;confirmation_code;password;password_recovery;password_recovery_code;session;app_release;password_recovery_confirmation;;

                        ArrayList<COMMtadataResponse.Links> collection = new ArrayList();
                        // Only the links of the first collection entry are read.
                        collection = mtadataResponse.body().collection.get(0).links;

                        // Select yields the stored record or null. On null, a new record is
                        // filled.
                        final DBMtadatainfo select = DBMtadatainfo.Select();
                        if(select==null){

                            DBMtadatainfo info = new DBMtadatainfo();
                            for(int i=0;i<collection.size();i++){
                                String  url = collection.get(i).href;
                                // Each link is matched by its exact rel: rel dosser/create/session
                                // with href X sets session to X. Unknown rels are skipped, and a
                                // repeated rel keeps its last href.
                                // dosser/load/password_recovery_code fills
                                // password_recovery_confirmation.
                                if(collection.get(i).rel.equals("dosser/create/confirmation")){
                                    info.confirmation = url;
                                }else if(collection.get(i).rel.equals("dosser/create/confirmation_code")){
                                    info.confirmation_code = url;
                                }else if(collection.get(i).rel.equals("dosser/create/password")){
                                    info.password = url;
                                }else if(collection.get(i).rel.equals("dosser/create/password_recovery")){
                                    info.password_recovery = url;
                                }else if(collection.get(i).rel.equals("dosser/create/password_recovery_code")){
                                    info.password_recovery_code = url;

                                }else if(collection.get(i).rel.equals("dosser/create/session")){
                                    info.session = url;

                                }else if(collection.get(i).rel.equals("dosser/load/app_release")){
                                    info.app_release = url;

                                }else if(collection.get(i).rel.equals("dosser/load/password_recovery_code")){
                                    info.password_recovery_confirmation = url;
                                }
                            }
                            // The new record is saved only on this path; the else branch saves the
                            // updated one instead.
                            info.save();
                            Log.v("devtag","infoo"+info.session);
                        }else {

                            // The stored record is read again and changed in place, so any field
                            // whose rel is missing from this response keeps its earlier value.
                            final DBMtadatainfo update = DBMtadatainfo.Select();
                            for(int i=0;i<collection.size();i++){
                                String  url = collection.get(i).href;
                                if(collection.get(i).rel.equals("dosser/create/confirmation")){

                                    update.confirmation = url;
                                }else if(collection.get(i).rel.equals("dosser/create/confirmation_code")){
                                    update.confirmation_code = url;
                                }else if(collection.get(i).rel.equals("dosser/create/password")){
                                    update.password = url;
                                }else if(collection.get(i).rel.equals("dosser/create/password_recovery")){
                                    update.password_recovery = url;
                                }else if(collection.get(i).rel.equals("dosser/create/password_recovery_code")){
                                    update.password_recovery_code = url;

                                }else if(collection.get(i).rel.equals("dosser/create/session")){
                                    update.session = url;

                                }else if(collection.get(i).rel.equals("dosser/load/app_release")){
                                    update.app_release = url;

                                }else if(collection.get(i).rel.equals("dosser/load/password_recovery_code")){
                                    update.password_recovery_confirmation = url;
                                }
                            }
                            update.save();

                        }
                        // The next screen starts only after the record is saved, and this screen
                        // stays open beneath it.
                        if(num==1){
                            Intent register = new Intent(StartActivity.this, RegisterPinCodeActivity.class);
                            StartActivity.this.startActivity(register);
                        }else{
                            Intent intentts = new Intent(StartActivity.this, LoginActivity.class);
                            StartActivity.this.startActivity(intentts);
                        }
                        mDialog.dismiss();
                    }else {
                        mDialog.dismiss();
                        // Concatenation with an empty string shows the server's message as text,
                        // or "null" when it is absent.
                        Toast.makeText(StartActivity.this, ""+mtadataResponse.body().message, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    mDialog.dismiss();
                    Toast.makeText(StartActivity.this, "网络错误，请检查网络设置", Toast.LENGTH_SHORT).show();
                    return;
                }

            }

            @Override
            public void onFailure(Call<COMMtadataResponse> call, Throwable t) {
                // Called when no response arrived, for example on a connection error, or when the
                // body could not be converted.
                mDialog.dismiss();
                Toast.makeText(StartActivity.this, "网络错误，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });

    }

}
