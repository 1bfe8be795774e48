/*
 * Gives main screens the tab fragments from FdtConfig's configuration and defines broadcast action
 * names for unread-count updates, IM re-login and jumping to messages.
 */
package com.cyrezo.ty;

import android.support.v7.app.AppCompatActivity;

import com.cyrezo.foundation.BaseMainFragment;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.fragment.BaseNewsFragment;

public class BaseMainActivity extends AppCompatActivity {

    protected BaseMainFragment workFragment(){
        return  FdtConfig.config().workFragment();
    }
    protected BaseNewsFragment newsFragment(){
        // The configured news fragment has to be a BaseNewsFragment; any other type fails this
        // cast.
        return  (BaseNewsFragment) FdtConfig.config().newsFragment();
    }
    protected BaseMainFragment meFragment(){
        return FdtConfig.config().meFragment();
    }



    // 未读消息数量
    public static final String RECEIVER_ACTION_NOTIFY_UNREAD_MESSAGE_NUMBER = "com.cyrezo.ty.BaseMainActivity.NOTIFY_UNREAD_MESSAGE_NUMBER";
    // 实时登陆IM服务器
    public static final String  RECEIVER_ACTION_LOGIN_TO_IM_SERVER="reTMlogin";
    // 跳转到消息页面
    public static final String  RECEIVER_ACTION_JUMP_TO_MESSAGE_PAGE="intentFilterJumpMessages";

}
