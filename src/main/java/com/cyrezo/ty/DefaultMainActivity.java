/*
 * Adds to the foundation main screen its registration with ExitApplication, and gives subclasses
 * the logged-in account and its user record.
 */
package com.cyrezo.ty;

import android.os.Bundle;

import com.cyrezo.custom.ExitApplication;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.model.DBWoinfo;

/**
 * 主页：foundation 主页加上当前账号与其用户信息，供定位与读卡的子类覆盖。
 */
public class DefaultMainActivity extends com.cyrezo.foundation.DefaultMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 解锁界面连按两次返回时随其他界面一起关闭
        ExitApplication.getInstance().addActivity(this);
    }

    public String account() {
        // The login number from "login.txt"; an empty string when none is saved.
        return getSharedPreferences("login.txt", MODE_PRIVATE).getString("myphone", "");
    }

    public DBWoinfo DB_Info() {
        // Looked up anew on each call; nothing is cached.
        return FdtConfig.config().metadata().Selectphone(account());
    }
}
