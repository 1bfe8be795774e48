/*
 * Chat settings screen for one contact or group. init reads chatType, myphone and userID from the
 * launching intent, looks the contact up in the local table and fills in name, phone, sex icon and
 * avatar; it closes at once if no contact is found. The clear row asks for confirmation, then
 * deletes the conversation and its local messages, wipes the local chat table and returns
 * RESULT_OK to the caller. onCreate must bind views in initView before init writes to them.
 */
package com.cyrezo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.qcloud.timchat.R;
import com.cyrezo.custom.ImageLoad.LoadingImgUtil;
import com.cyrezo.model.DBChatinfo;
import com.cyrezo.model.DBContactsinfo;
import com.cyrezo.ty.BaseActivity;

public class UserInfoActivity extends BaseActivity {

    private static final String TAG = UserInfoActivity.class.getSimpleName();
    ImageView imgHead,imgSex;
    TextView tvName,tvPhone;
    LinearLayout lvClear;
    private String myphone,userid;
    private int mChatType;
    /**
     * These are the values expected in the chatType extra. Any other value skips the conversation
     * deletion but still clears the chat table.
     */
    public static int CHATTYPE_C2C = 0;
    public static int CHATTYPE_GROUP = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfoxq);
        initView();
        init();
    }

    private void initView() {
        imgHead = (ImageView)findViewById(R.id.img_head);
        tvName = (TextView)findViewById(R.id.tv_name);
        imgSex = (ImageView)findViewById(R.id.img_sex);
        tvPhone = (TextView)findViewById(R.id.tv_phone);
        lvClear = (LinearLayout)findViewById(R.id.lv_clear);

        findViewById(R.id.lv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm action is attached through setNegativeButton and the do-nothing
                // cancel through setPositiveButton. The button labels, not the button roles, tell
                // which is which.
                Dialog alertDialog = new AlertDialog.Builder(UserInfoActivity.this).
                        setTitle("确定删除？").
                        setMessage("确定批量删除所有消息吗？").
                        setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mChatType == CHATTYPE_C2C) {
                                    // userid serves as the peer id for C2C chats and as the group
                                    // id for group chats.
                                    TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, userid);
                                } else if (mChatType == CHATTYPE_GROUP) {
                                    TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, userid);
                                }
                                // Runs after either branch, and for unknown chat types as well; it
                                // receives no id.
                                DBChatinfo.Deleteall();
                                Intent intent = new Intent();
                                // RESULT_OK with an empty intent tells the caller that the clear
                                // went through.
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                        }).
                        setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                alertDialog.show();
            }
        });

    }

    public void init(){

        // A missing chatType falls back to one-to-one chat.
        mChatType = getIntent().getIntExtra("chatType",CHATTYPE_C2C);
        myphone = getIntent().getStringExtra("myphone");
        userid = getIntent().getStringExtra("userID");

        setHeaderleftTurnBack("返回");
        setHeaderTitle("聊天设置");

        DBContactsinfo contactsinfo = DBContactsinfo.Selectuserid(myphone,userid);

        // finish only schedules the close, so the else branch is what keeps a null contact from
        // being read.
        if(contactsinfo==null){

            Toast.makeText(this,"已不是好友!!!",Toast.LENGTH_SHORT).show();
            finish();

        }else{
            Log.v("wangge",">>>"+contactsinfo.message);

            tvName.setText(contactsinfo.name);
            tvPhone.setText("电话号码："+contactsinfo.phone);
            // Only the exact string 男 selects the male icon; any other value shows the female one.
            if(contactsinfo.sex.equals("男")){
                imgSex.setImageResource(R.mipmap.man);
            }else{
                imgSex.setImageResource(R.mipmap.woman);
            }
            LoadingImgUtil.loadimgAnimateOptionRound(contactsinfo.pic,imgHead);
        }
    }
}
