package com.cyrezo.ty;

import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.model.DBWoinfo;

/**
 * 主页：foundation 主页加上当前账号与其用户信息，供定位与读卡的子类覆盖。
 */
public class DefaultMainActivity extends com.cyrezo.foundation.DefaultMainActivity {

    public String account() {
        return getSharedPreferences("login.txt", MODE_PRIVATE).getString("myphone", "");
    }

    public DBWoinfo DB_Info() {
        return FdtConfig.config().metadata().Selectphone(account());
    }
}
