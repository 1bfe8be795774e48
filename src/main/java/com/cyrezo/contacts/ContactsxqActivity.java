/*
 * Shows one contact's details and lets the user open a one-to-one chat with them or delete the
 * friendship. The launching intent supplies a mode number, the owner's phone and the contact's
 * phone. init uses the mode to pick the back label and which buttons show, then fills the view. In
 * mode 6 it reads the profile from FdtConfig metadata; otherwise it reads the DBContactsinfo row
 * keyed by both phones and closes at once if that row is missing. Delete goes through a
 * confirmation dialog, then Deletecontacts removes the conversation and the friend through the TIM
 * SDK and detaches the local row.
 */
package com.cyrezo.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMConversationType;
import com.tencent.TIMDelFriendType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.R;
import com.cyrezo.activity.ChatNewActivity;
import com.cyrezo.custom.ImageLoad.LoadingImgUtil;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.model.DBContactsinfo;
import com.cyrezo.model.DBWoinfo;
import com.cyrezo.ty.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactsxqActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ContactsxqActivity.class.getSimpleName();
    ImageView imgHead;
    TextView tvName;
    ImageView imgSex;
    TextView tvPhone;
    Button btnChat;
    Button btnDelete;
    private DBContactsinfo contactsinfo;
    private String phone;
    /**
     * Mode from the launching intent, -1 when absent. Values 1 to 6 change the back label; mode 4
     * also renames the chat button and mode 6 hides both buttons.
     */
    private int number;
    private String myphone;
    /**
     * Set only in onClick from the freshly looked-up row, and read later by Deletecontacts and its
     * callbacks, so a delete always uses the id from the click that opened the dialog.
     */
    private String userID;
    /**
     * Kept as a field so the dialog's button listeners, created before the dialog itself, can
     * dismiss it when clicked.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactsxq);
        initView();
        init();
    }

    private void initView() {
        imgHead = (ImageView) findViewById(R.id.img_head);
        tvName = (TextView) findViewById(R.id.tv_name);
        imgSex = (ImageView) findViewById(R.id.img_sex);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        btnChat = (Button) findViewById(R.id.btn_chat);
        btnDelete = (Button) findViewById(R.id.btn_delete);
        findViewById(R.id.btn_chat).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    public void init() {
        myphone = getIntent().getStringExtra("myphone");
        phone = getIntent().getStringExtra("phone");
        number = getIntent().getIntExtra("number", -1);                   //分辨我的页面跳转过来的
        setHeaderTitle("联系人");
        // Modes 2, 3 and 6 share the same back label; an unknown mode such as -1 changes nothing
        // here but still goes through the friend-row branch below.
        if (number == 1) {
            setHeaderleftTurnBack("消息");
        } else if (number == 2) {
            setHeaderleftTurnBack("添加好友");

        } else if (number == 3) {
            setHeaderleftTurnBack("添加好友");

        } else if (number == 4) {
            setHeaderleftTurnBack("新的朋友");
            btnChat.setText("发起聊天");

        } else if (number == 5) {
            setHeaderleftTurnBack("联系人");
        } else if (number == 6) {
            setHeaderleftTurnBack("添加好友");
            btnChat.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
        }

        // Mode 6 looks up the profile by phone alone through FdtConfig metadata; every other mode
        // needs a friend row for the pair (myphone, phone).
        if (number == 6) {//我的界面进入
            DBWoinfo dbWoinfo = FdtConfig.config().metadata().Selectphone(phone);
            tvName.setText(dbWoinfo.name);
            tvPhone.setText("电话号码：" + dbWoinfo.phonenumber);
            // Any sex value other than exactly "男" shows the female icon.
            if (dbWoinfo.sex.equals("男")) {
                imgSex.setImageResource(R.mipmap.man);
            } else {
                imgSex.setImageResource(R.mipmap.woman);
            }
            LoadingImgUtil.loadimgAnimateOptionRound(dbWoinfo.pic, imgHead);
        } else {//列表界面进入
            Log.v("devlog", ">>>" + myphone + phone);
            contactsinfo = DBContactsinfo.Selectphone(myphone, phone);
            // A missing row means the friendship no longer exists, so the screen toasts and
            // closes, and the return keeps the fields below from being read.
            if (contactsinfo == null) {
                Toast.makeText(this, "已不是好友!!!", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            tvName.setText(contactsinfo.name);
            tvPhone.setText("电话号码：" + contactsinfo.phone);
            if (contactsinfo.sex.equals("男")) {
                imgSex.setImageResource(R.mipmap.man);
            } else {
                imgSex.setImageResource(R.mipmap.woman);
            }
            LoadingImgUtil.loadimgAnimateOptionRound(contactsinfo.pic, imgHead);
        }
    }

    @Override
    public void onClick(View v) {
        // myphone is re-read from the login preferences instead of the intent, defaulting to the
        // literal "myphone". The row is fetched again so a friend removed since init is caught
        // before any action.
        SharedPreferences sp = getSharedPreferences("login.txt", 0);
        myphone = sp.getString("myphone", "myphone");
        contactsinfo = DBContactsinfo.Selectphone(myphone, phone);
        if (contactsinfo == null) {
            Toast.makeText(this, "已不是好友!!!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else {
            userID = contactsinfo.userid;
            if (v.getId() == R.id.btn_chat) {
                Intent chat = new Intent(this, ChatNewActivity.class);
                // The chat screen gets the contact's user id as userName, plus the display name
                // for its header.
                chat.putExtra("chatType", ChatNewActivity.CHATTYPE_C2C);
                chat.putExtra("userName", userID);
                chat.putExtra("myphone", myphone);
                chat.putExtra("name", contactsinfo.name);
                startActivity(chat);
            } else if (v.getId() == R.id.btn_delete) {
                // Delete only opens the confirmation dialog; nothing is removed until its confirm
                // button is pressed.
                showProgress(this);
            }
        }

    }

    /**
     * Builds a full-size dialog from dialog_base that cannot be dismissed by back or by an outside
     * tap. Cancel only dismisses it; confirm dismisses it and runs Deletecontacts. The context
     * argument is used only to construct the Dialog.
     */
    public void showProgress(Context context) {
        View bgView = getLayoutInflater().inflate(R.layout.dialog_base, null);
        Button dialog_bt_sure = (Button) bgView.findViewById(R.id.dialog_bt_sure);
        TextView dialog_titlename = (TextView) bgView.findViewById(R.id.dialog_titlename);
        TextView dialog_tips = (TextView) bgView.findViewById(R.id.dialog_tips);
        ImageView dialog_bgimg = (ImageView) bgView.findViewById(R.id.dialog_bgimg);
        Button dialog_bt_cl = (Button) bgView.findViewById(R.id.dialog_bt_cl);
        dialog_bt_cl.setVisibility(View.VISIBLE);
        dialog_bgimg.setBackgroundResource(R.mipmap.ask);
        dialog_titlename.setText("确定删除好友吗?");
        dialog_titlename.setTextColor(getResources().getColor(R.color.dialog_tss));
        dialog_tips.setText("删除后数据将全部清空");
        dialog_bt_cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The listeners above read the dialog field only when clicked, so assigning it here still
        // reaches them.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(bgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCanceledOnTouchOutside(false);// 设置除外层不能点
        dialog.setCancelable(false);// 设置不能取消
        dialog_bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button dismisses the dialog; both delete callbacks then finish the
                // activity.
                dialog.dismiss();
                Deletecontacts();
            }
        });

        dialog.show();
    }

    /**
     * Removes the C2C conversation and its local messages first, then asks TIMFriendshipManager to
     * delete this one identifier on both sides. On error the screen just closes. On success the
     * conversation is deleted again, and the local row found by user id keeps its data but gets an
     * empty myphone, so owner-keyed lookups no longer find it.
     */
    private void Deletecontacts() {
        Log.d(TAG, "delete friend" + userID);
        TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, userID);
        List<TIMAddFriendRequest> users = new ArrayList();
        TIMAddFriendRequest req = new TIMAddFriendRequest();
        req.setIdentifier(userID);
        users.add(req);
        TIMFriendshipManager.getInstance().delFriend(TIMDelFriendType.TIM_FRIEND_DEL_BOTH, users, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "delFriend error:" + i + ":" + s);
                finish();
            }

            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                Log.d(TAG, "delFriend succ");
                // The result is only logged; the flow continues either way.
                boolean result = TIMManager.getInstance().deleteConversation(TIMConversationType.C2C, userID);
                Log.d(TAG, "delete conversition result:" + result);
                contactsinfo = DBContactsinfo.Selectuserid(myphone, userID);
                if (contactsinfo == null) {
                    Toast.makeText(ContactsxqActivity.this, "已不是好友!!!", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                } else {
                    contactsinfo.myphone = "";
                    contactsinfo.save();
                    finish();
                }

            }
        });

    }
}
