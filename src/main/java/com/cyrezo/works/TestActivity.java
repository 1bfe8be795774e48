/*
 * Deprecated test screen: a button click builds a WebDataModel from two text fields plus the
 * stored user's session id, returns it as a RESULT_OK extra "plugin_info_extra" and closes the
 * screen.
 */
package com.cyrezo.works;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import cn.com.cyrezo.scSCDT.androidphone.R;

import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.model.DBWoinfo;
import com.cyrezo.works.model.WebDataModel;

@Deprecated

public class TestActivity extends AppCompatActivity {

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ac_test);

    // The button id is taken from the chat library's R class, so the ac_test layout must contain a
    // view with that id.
    findViewById(com.tencent.qcloud.timchat.R.id.btn_login).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("plugin_info_extra", transmit()));
        finish();
      }
    });
  }

  private String result() {
    return "{\"name\":\"" + ((EditText) findViewById(R.id.et_user)).getText().toString() + "\",\"password\":\"" + ((EditText) findViewById(R.id.et_pwd)).getText().toString() + "\"}";
  }

  /**
   * The user field fills id_photo_url and the password field fills scene_photo_url.
   */
  private WebDataModel transmit() {
    WebDataModel model = new WebDataModel();
    model.id_photo_url = ((EditText) findViewById(R.id.et_user)).getText().toString();
    model.scene_photo_url = ((EditText) findViewById(R.id.et_pwd)).getText().toString();

    SharedPreferences sp = getSharedPreferences("login.txt", MODE_PRIVATE);
    // With no saved "myphone" entry the lookup uses the literal "myphone"; when no user is found,
    // session_id stays unset.
    DBWoinfo theUser = FdtConfig.config().metadata().Selectphone(sp.getString("myphone", "myphone"));
    if(theUser != null) {
      model.session_id = theUser.session_id;
    }

    return model;
  }
}
