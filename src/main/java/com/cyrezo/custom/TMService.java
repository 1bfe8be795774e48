package com.cyrezo.custom;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.cyrezo.foundation.BaseMainFragment;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.fragment.BaseNewsFragment;
import com.cyrezo.ty.BaseMainActivity;
import com.cyrezo.utils.SyncUtil;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;

/**
 * The IM link of the user logged in to the portal. On start it logs that user (login.txt myphone,
 * its DBWoinfo userid and usersig) in to IM, as SyncUtil.relogin does; new messages and a finished
 * login are announced with the NOTIFY_UNREAD_MESSAGE_NUMBER broadcast (new messages go to the news tab's
 * ProcessNewMsg first); the reTMlogin broadcast logs
 * in again; stopping the service logs out.
 */
public class TMService extends Service {
    private static final String TAG = TMService.class.getSimpleName();

    private TIMMessageListener msgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            // The Messages tab (when its view is up) takes each new message before the broadcast.
            for (BaseMainFragment page : FdtConfig.config().mainPageList()) {
                if (page instanceof BaseNewsFragment && page.getView() != null) {
                    for (TIMMessage msg : msgs) {
                        ((BaseNewsFragment) page).ProcessNewMsg(msg);
                    }
                }
            }
            sendBroadcast(new Intent(BaseMainActivity.RECEIVER_ACTION_NOTIFY_UNREAD_MESSAGE_NUMBER));
            // Other listeners (screens) still get the messages.
            return false;
        }
    };

    private BroadcastReceiver reloginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            login();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        TIMManager.getInstance().addMessageListener(msgListener);
        registerReceiver(reloginReceiver, new IntentFilter(BaseMainActivity.RECEIVER_ACTION_LOGIN_TO_IM_SERVER));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        login();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(reloginReceiver);
        TIMManager.getInstance().removeMessageListener(msgListener);
        TIMManager.getInstance().logout(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void login() {
        String myphone = getSharedPreferences("login.txt", MODE_PRIVATE).getString("myphone", "myphone");
        if (FdtConfig.config().metadata().Selectphone(myphone) == null) {
            Log.e(TAG, "no portal login stored for " + myphone);
            return;
        }
        SyncUtil.relogin(myphone);
        // The Messages tab reloads the conversations of the user now logged in.
        sendBroadcast(new Intent(BaseMainActivity.RECEIVER_ACTION_NOTIFY_UNREAD_MESSAGE_NUMBER));
    }
}
