/*
 * Shows the current user's name, phone and round head image, and opens the card, QR code and
 * settings screens. The user is found by reading "myphone" from the "login.txt" preferences and
 * passing it to Selectphone on the FdtConfig metadata. That lookup runs again on every resume and
 * every click, so changes made on other screens show on return. When it finds no record, the views
 * keep their previous content and the card and QR code taps do nothing; settings still opens.
 */
package com.cyrezo.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.activity.ErWeiMaActivity;
import com.cyrezo.activity.ShezhiActivity;
import com.cyrezo.contacts.ContactsxqActivity;
import com.cyrezo.custom.ImageLoad.LoadingImgUtil;
import com.cyrezo.foundation.BaseMainFragment;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.model.DBWoinfo;

/**
 * 我：当前用户的姓名与头像，进入我的名片、我的二维码与设置。
 */
public class MyFragment extends BaseMainFragment implements View.OnClickListener {

    private TextView tvName;
    private TextView tvPhone;
    private ImageView imgHead;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        tvName = (TextView) view.findViewById(R.id.my_name);
        tvPhone = (TextView) view.findViewById(R.id.my_phone);
        imgHead = (ImageView) view.findViewById(R.id.my_head);
        view.findViewById(R.id.my_card).setOnClickListener(this);
        view.findViewById(R.id.my_qrcode).setOnClickListener(this);
        view.findViewById(R.id.my_settings).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume rather than once in onCreateView, so edits made on the card or
        // settings screens appear after coming back.
        DBWoinfo info = me();
        if (info != null) {
            tvName.setText(info.name);
            tvPhone.setText(info.phonenumber);
            LoadingImgUtil.loadimgAnimateOptionRound(info.pic, imgHead);
        }
    }

    private String myphone() {
        SharedPreferences sp = getActivity().getSharedPreferences("login.txt", 0);
        // With no saved login, the literal "myphone" is returned and looked up like a real number.
        return sp.getString("myphone", "myphone");
    }

    private DBWoinfo me() {
        return FdtConfig.config().metadata().Selectphone(myphone());
    }

    @Override
    public void onClick(View v) {
        DBWoinfo info = me();
        if (v.getId() == R.id.my_card && info != null) {
            Intent intent = new Intent(getActivity(), ContactsxqActivity.class);
            // The user's own phone goes in both "phone" and "myphone", so the detail screen
            // receives the same number for the contact shown and for the current user.
            intent.putExtra("number", 6);
            intent.putExtra("phone", myphone());
            intent.putExtra("myphone", myphone());
            startActivity(intent);
        } else if (v.getId() == R.id.my_qrcode && info != null) {
            Intent intent = new Intent(getActivity(), ErWeiMaActivity.class);
            intent.putExtra("code", info.userid);
            startActivity(intent);
        } else if (v.getId() == R.id.my_settings) {
            startActivity(new Intent(getActivity(), ShezhiActivity.class));
        }
    }
}
