/*
 * Listens for incoming instant messages from onCreate until onDestroy, posts a notification for
 * each batch, and opens AnswerVideoActivity when a message carries a call invitation. An
 * invitation is a custom element whose description is the video-call or audio-call marker. Its
 * data must be JSON with a numeric "roomID" and a "state" equal to AnswerVideoActivity.CALL_START,
 * and the message must come from another user. Subclasses must call through to onCreate and
 * onDestroy, because that is where the listener is added and removed.
 */
package com.cyrezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.cyrezo.utils.PushUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IMActivity extends AppCompatActivity {

    private static String TAG = IMActivity.class.getSimpleName();
    /**
     * Request code passed with the answer screen, so its result comes back to onActivityResult
     * tagged with 11.
     */
    public static final int FOR_ANSWER_DIRECT_VEDIO = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TIMManager.getInstance().addMessageListener(msgListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TIMManager.getInstance().removeMessageListener(msgListener);
    }

    private TIMMessageListener msgListener =  new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            // Only the first message of a batch is passed to PushNotify, so a batch of three
            // messages gives one call.
            if(list != null && list.size() > 0)
                PushUtil.PushNotify(list.get(0), IMActivity.this);

            for (TIMMessage msg : list) {
                for (int i = 0; i < msg.getElementCount(); ++i) {
                    if (msg.getElement(i).getType() == TIMElemType.Custom) {
                        TIMCustomElem e = (TIMCustomElem) msg.getElement(i);
                        // Custom elements with any other description are skipped; the same
                        // description later decides whether the call is audio-only.
                        if (!e.getDesc().contentEquals("[视频电话]") && !e.getDesc().contentEquals("[音频电话]"))
                            continue;
                        String userData = new String(e.getData());
                        Log.d(TAG ,"alchen a direct video call :" + userData);
                        // 判断是不是我们的有效命令
                        try {
                            // A payload that is not valid JSON, or whose roomID is not a number, is skipped
                            // without any action.
                            JSONObject jsonOBjs = new JSONObject(userData);
                            // 判断内容
                            int anserRoomID = Integer.parseInt(jsonOBjs.getString("roomID"));
                            //返回类型 1 发起命令
                            int state = jsonOBjs.getInt("state");
                            // Messages this account sent itself never open the answer screen, so a
                            // call placed from this device does not ring here.
                            if (state == AnswerVideoActivity.CALL_START && !msg.isSelf()) {
                                // 一定是发的别人的信息
                                Intent intent = new Intent(IMActivity.this, AnswerVideoActivity.class);
                                intent.putExtra("userid", msg.getSender());
                                intent.putExtra("roomid", anserRoomID);
                                // True only for the audio marker, so a video call passes false.
                                intent.putExtra("audioonly", e.getDesc().contentEquals("[音频电话]"));
                                startActivityForResult(intent, FOR_ANSWER_DIRECT_VEDIO);
                            }
                        } catch (JSONException | NumberFormatException ex) {

                        }
                    }
                }
            }
            return true;
        }
    };
}
