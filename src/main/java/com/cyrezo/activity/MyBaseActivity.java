/*
 * After IMActivity's onCreate, adds every screen built on this base to ExitApplication's activity
 * registry.
 */
package com.cyrezo.activity;

import android.os.Bundle;

import com.cyrezo.custom.ExitApplication;

/*
 * 无标题栏的基类（搜索、扫一扫、二维码界面），与 ty.BaseActivity 一样收听来电消息
 * */
public class MyBaseActivity extends IMActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
    }
}
