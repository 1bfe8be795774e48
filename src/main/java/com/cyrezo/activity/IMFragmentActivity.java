/*
 * Base activity that, while an instance exists, listens for incoming IM messages through the
 * TIMManager singleton and opens AnswerVideoActivity when another user sends a video or audio call
 * invitation. For each non-empty batch, the first message is handed to PushUtil for a
 * notification. Then every custom element in every message is checked: one whose description is a
 * call label carries JSON with a room id and a state. The listener is added in onCreate and
 * removed in onDestroy. It also handles permission results for request code 1 and starts an APK
 * download once all requested permissions are granted.
 */
package com.cyrezo.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.cyrezo.GAService.UpdateUtils;
import com.cyrezo.utils.Constant;
import com.cyrezo.utils.PushUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监听IM消息，收到视频/音频电话邀请时打开接听界面
 */

public class IMFragmentActivity  extends FragmentActivity{

    private static String TAG=IMFragmentActivity.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult when the answer screen is opened from the
     * listener below.
     */
    public static final int FOR_ANSWER_DIRECT_VEDIO = 11;
    /**
     * Held in a field so the same object can be passed to both addMessageListener and
     * removeMessageListener.
     */
    private TIMMessageListener msgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {

            if(null!=msgs && msgs.size()>0) {
                // Only the first message of a batch is passed to PushUtil, so a batch of three
                // messages produces one notify call.
                PushUtil.PushNotify(msgs.get(0),IMFragmentActivity.this);
            }

            // Elements are scanned one by one, so a message carrying two call elements can open
            // the answer screen twice.
            for(TIMMessage  msg : msgs) {

                for(int i =0; i < msg.getElementCount(); ++i) {
                    if (msg.getElement(i).getType() == TIMElemType.Custom) {
                        TIMCustomElem e = (TIMCustomElem) msg.getElement(i);

                        // contentEquals compares the whole description, so a label with extra text
                        // around it does not match.
                        if (  e.getDesc().contentEquals("[视频电话]")
                            ||e.getDesc().contentEquals("[音频电话]")) {

                            // The payload bytes are decoded with the platform default charset. The
                            // JSON must hold roomID as a string of digits and state as an int,
                            // e.g. {"roomID":"1234","state":...} yields room 1234.
                            String videoCall = new String(e.getData());
                            Log.d(TAG, "jdoe a direct video call :" +videoCall);
                            // A malformed payload or a non-numeric roomID throws, is caught below,
                            // and the element is skipped without opening anything.
                            try {
                                JSONObject jsonOBjs = new JSONObject(videoCall);
                                int anserRoomID = Integer.parseInt(jsonOBjs.getString("roomID"));
                                int state = jsonOBjs.getInt("state");
                                // state 1：对方发起邀请
                                if (state== AnswerVideoActivity.CALL_START && (!msg.isSelf())) {
                                    // Invitations sent by this account (isSelf) are skipped. The
                                    // answer screen gets the sender id, the parsed room id, and
                                    // audioonly true only for the audio label.
                                    Intent intent = new Intent(IMFragmentActivity.this, AnswerVideoActivity.class);
                                    intent.putExtra("userid",msg.getSender());
                                    intent.putExtra("roomid", anserRoomID);
                                    intent.putExtra("audioonly",e.getDesc().contentEquals("[音频电话]"));
                                    startActivityForResult(intent, FOR_ANSWER_DIRECT_VEDIO);
                                }

                            }catch (JSONException | NumberFormatException e1){

                            }

                        }
                    }
                }
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be paired with the removal in onDestroy so the listener does not outlive this
        // activity.
        TIMManager.getInstance().addMessageListener(msgListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        TIMManager.getInstance().removeMessageListener(msgListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled, and other codes fall through untouched.
        switch (requestCode) {
            case 1:
                List<String> deniedPermissions = new ArrayList<>();
                // permissions and grantResults are parallel arrays, so index i names the
                // permission whose result is grantResults[i]; e.g. two requests with one refused
                // leave one entry in deniedPermissions.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }
                // The download runs only when no permission was refused; the file is saved as
                // appname plus ".apk" from Constant.appUpdateurl.
                if (deniedPermissions.size()>0){

                }else {
                    //授权成功，下载apk
                    UpdateUtils.getInstance(this).downloadAPK(Constant.appUpdateurl,Constant.appname+ ".apk",Constant.appname);

                }



                break;
        }
    }
}
