/*
 * Looks up a user by the phone number typed in and opens the screen that fits the match. A text
 * watcher shows the clear button and the search row only while there is input. A search starts
 * from that row or from the keyboard's search action. Search hides the keyboard, queries findusers
 * with the practitioner profile from the stored DBMtadatainfo, and passes the first match to open.
 * open picks a screen and finishes this one. HTTP errors, failed calls, a false success flag and
 * an empty result each show a toast, and the screen stays open.
 */
package com.cyrezo.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.activity.MyBaseActivity;
import com.cyrezo.api.ApiClient;
import com.cyrezo.model.COMFindusersResponse;
import com.cyrezo.model.DBContactsinfo;
import com.cyrezo.model.DBMtadatainfo;
import com.cyrezo.utils.Constant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 按手机号在网络上查找用户（extra number：2 从消息界面，3 从联系人界面）：自己打开我的名片，好友打开联系人详情，
 * 其他用户打开添加好友详情。
 */
public class SearchnetworkActivity extends MyBaseActivity implements View.OnClickListener {
    EditText etPhone;
    ImageButton imgWzxx;
    LinearLayout lvSearchphone;
    TextView tvSearchphone;
    /**
     * Taken from the extra, -1 when absent. Forwarded unchanged to the next screen, except for a
     * search for oneself.
     */
    private int number;
    private String myphone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchnetwork);
        number = getIntent().getIntExtra("number", -1);
        SharedPreferences login = getSharedPreferences("login.txt", 0);
        // Holds the literal "myphone" when nothing is stored under login.txt.
        myphone = login.getString("myphone", "myphone");
        etPhone = (EditText) findViewById(R.id.et_phone);
        imgWzxx = (ImageButton) findViewById(R.id.img_wzxx);
        lvSearchphone = (LinearLayout) findViewById(R.id.lv_searchphone);
        tvSearchphone = (TextView) findViewById(R.id.tv_searchphone);
        imgWzxx.setOnClickListener(this);
        lvSearchphone.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 有输入时显示"搜索：号码"一行
                if (s.length() == 0) {
                    imgWzxx.setVisibility(View.GONE);
                    lvSearchphone.setVisibility(View.GONE);
                } else {
                    imgWzxx.setVisibility(View.VISIBLE);
                    lvSearchphone.setVisibility(View.VISIBLE);
                    tvSearchphone.setText("搜索：" + s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action on empty input returns false and is left to the default
                // handling. Non-empty input is consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && etPhone.length() > 0) {
                    Search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_wzxx) {
            // Clearing the text triggers onTextChanged, which hides the button and the search row.
            etPhone.setText("");
        } else if (v.getId() == R.id.tv_cancel) {
            Hidekeyboard();
            finish();
        } else if (v.getId() == R.id.lv_searchphone) {
            // The row is visible only while there is input, so a tap here always searches with
            // text.
            Search();
        }
    }

    /**
     * 关闭输入键盘
     */
    public void Hidekeyboard() {
        InputMethodManager imms = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imms.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
    }

    /**
     * 用输入的手机号查找用户，找到一个时按是否自己、是否好友打开对应界面。
     */
    public void Search() {
        Hidekeyboard();
        // The stored metadata is used without a null check, so it must be saved before this screen
        // opens.
        DBMtadatainfo mtadatainfo = DBMtadatainfo.Select();
        // Sends the raw field text, untrimmed, as the phone query.
        Call<COMFindusersResponse> call = ApiClient.getApiClient()
                .findusers(mtadatainfo.practitioner_profile, etPhone.getText().toString(), null, 1, 1000);
        call.enqueue(new Callback<COMFindusersResponse>() {
            @Override
            public void onResponse(Call<COMFindusersResponse> call, Response<COMFindusersResponse> findusersResponse) {
                // Non-2xx responses give the network toast. A false success flag shows the
                // server's message. A null or empty collection means no user has this number.
                if (findusersResponse.isSuccessful()) {
                    if (findusersResponse.body().success) {
                        if (findusersResponse.body().collection == null || findusersResponse.body().collection.size() == 0) {
                            Toast.makeText(SearchnetworkActivity.this, "该用户未登录过系统！", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only the first match is used, even if several come back.
                            open(findusersResponse.body().collection.get(0));
                        }
                    } else {
                        Toast.makeText(SearchnetworkActivity.this, findusersResponse.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SearchnetworkActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<COMFindusersResponse> call, Throwable throwable) {
                Toast.makeText(SearchnetworkActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void open(COMFindusersResponse.Collections userinfo) {
        Intent intent;
        // Self-detection compares the result's practitionerId with Constant.userid, so
        // practitionerId must be non-null.
        if (userinfo.practitionerId.equals(Constant.userid)) {//自己：我的名片
            intent = new Intent(this, ContactsxqActivity.class);
            intent.putExtra("phone", myphone);
            intent.putExtra("myphone", myphone);
            // 6 replaces the caller's number only for this own-card case.
            intent.putExtra("number", 6);
        } else {
            // Friendship is judged from the local contacts stored for the current phone, not from
            // the server.
            DBContactsinfo contactsinfo = DBContactsinfo.Selectuserid(myphone, userinfo.practitionerId);
            if (contactsinfo != null) {//是好友
                intent = new Intent(this, ContactsxqActivity.class);
                intent.putExtra("phone", contactsinfo.phone);
                intent.putExtra("myphone", myphone);
            } else {//不是好友
                intent = new Intent(this, AddfriendxqActivity.class);
                intent.putExtra("userid", userinfo.practitionerId);
            }
            // Both non-self branches forward the caller's number.
            intent.putExtra("number", number);
        }
        startActivity(intent);
        // Finishing means back from the opened screen skips this search screen.
        finish();
    }
}
