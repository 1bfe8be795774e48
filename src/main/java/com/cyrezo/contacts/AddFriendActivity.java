/*
 * Shows the add-friend screen and sends the user either to network search or to QR-code scanning.
 * The caller's "number" extra picks the back-button label. The same value is passed on unchanged
 * to whichever screen opens next.
 */
package com.cyrezo.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.ty.BaseActivity;

/**
 * 添加好友界面
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Entry code from the launching Intent, or -1 when the extra is absent.
     */
    private int number;
    TextView tvSearch;
    LinearLayout lvSearch;
    RelativeLayout relativeFrienderweima;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addfriend);
        initView();
        // initView runs first so the views and click listeners exist. init then reads the extra
        // and sets the header.
        init();
    }

    private void initView() {
        tvSearch = (TextView) findViewById(R.id.tv_search);
        lvSearch = (LinearLayout) findViewById(R.id.lv_search);
        relativeFrienderweima = (RelativeLayout) findViewById(R.id.relative_frienderweima);
        findViewById(R.id.lv_search).setOnClickListener(this);
        findViewById(R.id.relative_frienderweima).setOnClickListener(this);
    }

    public void init() {
        number = getIntent().getIntExtra("number",-1);
        // A value of 2 labels the back button "消息" and 3 labels it "联系人". Any other value,
        // including -1, sets no back label here.
        if(number == 2){
            setHeaderleftTurnBack("消息");
        }else if(number == 3){
            setHeaderleftTurnBack("联系人");
        }
        setHeaderTitle("添加好友");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lv_search) {
            Intent intent=new Intent(this, SearchnetworkActivity.class);
            intent.putExtra("number",number);
            startActivity(intent);

        } else if (view.getId() == R.id.relative_frienderweima) {
            Intent intent=new Intent(this, ScanQRcodeActivity.class);
            intent.putExtra("number",number);
            startActivity(intent);

        }
    }
}
