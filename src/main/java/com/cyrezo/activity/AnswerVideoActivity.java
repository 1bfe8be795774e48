/*
 * Shows the incoming-call screen for a call from another user and lets the callee answer or
 * decline. init reads the caller, the room number and the audio-only flag from the intent. It also
 * starts a 30-second auto-close timer and registers a message listener and a broadcast receiver,
 * which onDestroy removes again. Answering asks QavsdkControl to enter the room and arms a
 * 5-second timeout; the room-created broadcast then either opens the audio or video call screen or
 * stops the audio service. Declining sends a CALL_REJECT custom message to the caller, and a
 * CALL_CANCEL from the caller for the same room closes the screen.
 */
package com.cyrezo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMValueCallBack;
import com.tencent.avsdk.Util;
import com.tencent.avsdk.activity.AudioActivity;
import com.tencent.avsdk.activity.AvActivity;
import com.tencent.avsdk.control.QavsdkControl;
import com.tencent.qcloud.timchat.R;
import com.tencent.qcloud.timchat.TIMApplication;
import com.cyrezo.utils.CommonHelper;
import com.cyrezo.utils.SyncUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerVideoActivity extends Activity implements View.OnClickListener {
    protected static final String TAG = AnswerVideoActivity.class.getSimpleName();
    /**
     * Call states, carried in the "state" field of the custom call message and also used as this
     * activity's result codes. This screen sends CALL_REJECT and reacts to CALL_CANCEL from the
     * peer.
     */
    public static final int CALL_START = 1;
    public static final int CALL_CANCEL = 2;
    public static final int CALL_ACCEPT = 3;
    public static final int CALL_REJECT = 4;
    public static final int CALL_HANGUP = 5;
    /**
     * Milliseconds to wait for the room-created broadcast after enterRoom before handlerAV reports
     * failure.
     */
    public static final int MAX_TIMEOUT = 5000;
    /**
     * Request code for the audio or video call screen that is started once the room exists.
     */
    public static final int FOR_START_AV = 1;

    /**
     * What value of the delayed message posted to handlerAV; the receiver removes the pending
     * message by this value when the room is created.
     */
    public static final int MSG_CREATEROOM_TIMEOUT = 1;
    /**
     * Error code from the last room-created broadcast; 0 means the room was entered and the call
     * screen is opened.
     */
    private int mCreateRoomErrorCode = 0;
    private int mCloseRoomErrorCode = 0;

    /**
     * Login identifier of this user, passed to the call screen as selfIdentifier.
     */
    private String mSelfIdentifier = "";
    private String peerUserId = "";//对端用户ID
    private int peerRoomId = 0; //房间号
    private boolean audioonly = false; //视频音频电话

    private Timer mTimer;//定时器
    private TimerTask mTimerTask;//计时任务

    private QavsdkControl mQavsdkControl;

    //界面初始化设置
    ImageView head_pic;
    TextView name;
    TextView request;

    private void initView() {
        head_pic = (ImageView) findViewById(R.id.iv_head);
        name = (TextView) findViewById(R.id.tv_callname);
        request = (TextView) findViewById(R.id.tv_request);
        findViewById(R.id.lv_answer).setOnClickListener(this);
        findViewById(R.id.lv_hangup).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_video);
        initView();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mBroadcastReceiver);
        TIMManager.getInstance().removeMessageListener(msgListener);
    }

    /**
     * init registers the message listener and the receiver that onDestroy unregisters, so it must
     * run from onCreate before the activity can be destroyed.
     */
    public void init() {
        //默认30秒无操作自动挂断对话
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Intent resultIntent = new Intent();
                // The TimerTask runs on the Timer's own thread, not the UI thread. An unanswered
                // call reports CALL_ACCEPT.
                setResult(CALL_ACCEPT, resultIntent);
                finish();
            }
        };
        // 30000 ms after launch, the task sets the result and finishes the screen unless something
        // else closed it first.
        mTimer.schedule(mTimerTask, 30000);
        peerUserId = getIntent().getStringExtra("userid");
        // A missing roomid extra leaves 0, and enterRoom treats 0 as no room and does nothing.
        peerRoomId = getIntent().getIntExtra("roomid", 0);
        audioonly = getIntent().getBooleanExtra("audioonly", false);
        mSelfIdentifier = TIMManager.getInstance().getLoginUser();

        // Fills the caller's name, request text and avatar into the views bound in initView, so
        // initView must run first, as onCreate does.
        SyncUtil.syncCallAnswerNameAndPic(
                peerUserId, name, request, head_pic, false, audioonly);

        SetMessageListener();//监听

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE");
        intentFilter.addAction("com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE");
        registerReceiver(mBroadcastReceiver, intentFilter);
        // enterRoom and both handlers read this shared controller.
        mQavsdkControl = TIMApplication.getInstance().getQavsdkControl();
    }

    private void SetMessageListener() {
        TIMManager.getInstance().addMessageListener(msgListener);
    }

    private void enterRoom() {
        Util.auth_bits = -1L;
        // Without a network, only a toast is shown; no room is entered and no timeout is armed.
        if (Util.isNetworkAvailable(getApplicationContext())) {
            final String roomRoleValue = "2";
            if (peerRoomId != 0) {
                // The audio service is started only when the whole controller chain exists. The
                // receiver stops it again if room creation reports an error.
                if (mQavsdkControl != null && mQavsdkControl.getAVContext() != null &&
                        mQavsdkControl.getAVContext().getAudioCtrl() != null) {
                    mQavsdkControl.getAVContext().getAudioCtrl().startTRAEService();
                }

                Log.d(TAG, "alchen before enterroom");
                mQavsdkControl.enterRoom(peerRoomId, roomRoleValue);
                Log.d(TAG, "alchen after enterroom");

                // Arms the 5000 ms timeout. If ACTION_ROOM_CREATE_COMPLETE arrives first, the
                // receiver removes this message; otherwise handlerAV clears the room status.
                handlerAV.sendEmptyMessageDelayed(MSG_CREATEROOM_TIMEOUT, MAX_TIMEOUT);
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.notify_no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created together with the activity on the main thread and bound to that thread's looper, so
     * the timeout toast can be shown directly.
     */
    private Handler handlerAV = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CREATEROOM_TIMEOUT:
                    // On timeout, the create and close status flags on the controller are both
                    // cleared and a failure toast is shown. The screen stays open, so the user can
                    // tap answer again or hang up.
                    if (mQavsdkControl != null) {
                        mQavsdkControl.setCreateRoomStatus(false);
                        mQavsdkControl.setCloseRoomStatus(false);

                        Toast.makeText(AnswerVideoActivity.this.getApplicationContext(),
                                "创建对话房间失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "WL_DEBUG onReceive action = " + action);

            // Any create-complete broadcast cancels the pending timeout, whether it reports
            // success or an error.
            if (action.equals("com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE")) {
                handlerAV.removeMessages(MSG_CREATEROOM_TIMEOUT);
                mCreateRoomErrorCode = intent.getIntExtra("av_error_result", 0);
                if (mCreateRoomErrorCode == 0) {
                    Log.d(TAG, "alchen before start  AvActivity" + action);
                    // Both branches pass sender=false plus the room number, the caller's
                    // identifier and the own identifier; only the target screen differs, chosen by
                    // the audio-only extra.
                    if(audioonly){
                        AnswerVideoActivity.this.startActivityForResult(new Intent(AnswerVideoActivity.this,
                                        AudioActivity.class).putExtra("sender", false)
                                        .putExtra("relationId", peerRoomId).putExtra("identifier",
                                                peerUserId).putExtra("selfIdentifier",
                                                mSelfIdentifier),
                                FOR_START_AV);
                    }
                    else
                    {
                        AnswerVideoActivity.this.startActivityForResult(new Intent(AnswerVideoActivity.this,
                                        AvActivity.class).putExtra("sender", false)
                                        .putExtra("relationId", peerRoomId).putExtra("identifier",
                                                peerUserId).putExtra("selfIdentifier",
                                                mSelfIdentifier),
                                FOR_START_AV);
                    }

                    // This screen closes as soon as the call screen has been launched.
                    finish();
                } else {
                    // A failed creation undoes the startTRAEService call made in enterRoom, behind
                    // the same null checks.
                    if (mQavsdkControl != null &&
                            mQavsdkControl.getAVContext() != null &&
                            mQavsdkControl.getAVContext().getAudioCtrl() != null) {
                        mQavsdkControl.getAVContext().getAudioCtrl().stopTRAEService();
                    }
                }
            } else if (action.equals("com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE")) {
            }
        }
    };

    private TIMMessageListener msgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> arg0) {
            Log.d(TAG, "new messge listnener:" + arg0.size());
            for (TIMMessage msg : arg0) {
                //如果不是来自对端用户该消息就被丢掉
                if (peerUserId.equals(msg.getConversation().getPeer()) == false) {
                    continue;
                }
                for (int i = 0; i < msg.getElementCount(); ++i) {
                    TIMElem elem = msg.getElement(i);
                    //获取当前元素的类型
                    TIMElemType elemType = elem.getType();

                    //自定义消息(电话回复消息)
                    if (elemType == TIMElemType.Custom) {
                        TIMCustomElem tIMCustomElem = (TIMCustomElem) elem;
                        // Only custom elements labelled with one of the two call descriptions that
                        // sendOutIMForCall also writes are parsed.
                        if (tIMCustomElem.getDesc().contentEquals("[视频电话]") ||
                                tIMCustomElem.getDesc().contentEquals("[音频电话]")) {
                            String s = new String(tIMCustomElem.getData());
                            Log.d(TAG, "alchen a direct video call :" + s);
                            // Malformed JSON, a missing key or a non-numeric roomID lands in the
                            // empty catch, so that element is ignored.
                            try {
                                JSONObject jsonOBjs = new JSONObject(s);
                                // roomID arrives as a string, matching sendOutIMForCall, which
                                // writes Integer.toString(peerRoomId). For example, "1234" parses
                                // to 1234 and is compared with the room number from the intent.
                                int otherPeerRoomId = Integer.parseInt(jsonOBjs.getString("roomID"));
                                int state = jsonOBjs.getInt("state");

                                // Only a cancel sent by the peer for this same room closes the
                                // screen; own messages and other states are ignored.
                                if (otherPeerRoomId == peerRoomId && msg.isSelf() == false) {
                                    if (state == CALL_CANCEL) {
                                        finish();
                                    }
                                }
                            } catch (JSONException | NumberFormatException e) {
                            }
                        }
                    }
                }
            }
            return false;
        }
    };

    /**
     * 向对端发送语音通信所需要的相关信息
     */
    private void sendOutIMForCall(int i) {
        // Builds one custom element whose data is the JSON {conversation_type: 2, state: i,
        // roomID: room as a string} and whose description marks the call as audio or video. For
        // example, declining video room 1234 sends state 4, roomID "1234" under "[视频电话]".
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        JSONObject d = new JSONObject();
        try {
            d.put("conversation_type", 2);
            d.put("state", i);
            d.put("roomID", Integer.toString(peerRoomId));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "alchen sendout custom mesg: " + d.toString());
        elem.setData(d.toString().getBytes());
        if (audioonly)
            elem.setDesc("[音频电话]");
        else
            elem.setDesc("[视频电话]");

        // A non-zero return from addElement means the element was not added, so nothing is sent.
        if (msg.addElement(elem) != 0) {
            Log.d(TAG, "addElement failed");
            return;
        } else {
            sendMsgContent(msg);
        }
    }

    /**
     * 发送对应的消息内容
     */
    private void sendMsgContent(final TIMMessage msg) {
        Log.d(TAG, "ready send  msg");
        // When the device is offline, sending is skipped with a toast, so the caller gets no
        // reply.
        if (!CommonHelper.GetNetWorkStatus(getBaseContext())) {
            Toast.makeText(getBaseContext(), "网络不可用，请检查网络设置!", Toast.LENGTH_LONG).show();
            return;
        }
        //向对端发送消息
        TIMConversation conversation = TIMManager.getInstance().getConversation(
                TIMConversationType.C2C, //单聊
                peerUserId);
        // Sent in the one-to-one conversation with the caller. Both callbacks only log, so a
        // failed send is neither retried nor shown to the user.
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
            @Override
            public void onError(int code, String desc) {//发送消息失败
                //错误码code和错误描述desc，可用于定位请求失败原因
                Log.e(TAG, "send message failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess(TIMMessage arg0) {//发送消息成功
                Log.e(TAG, "Send text Msg ok");
            }

        });
    }

    @Override
    public void onClick(View v) {
        Intent resultIntent = new Intent();
        // Answering does not finish the screen. It closes only on a successful room-created
        // broadcast, a cancel from the peer, or the timer.
        if (v.getId() == R.id.lv_answer) {
            //加入房间接听电话
            enterRoom();
        } else if (v.getId() == R.id.lv_hangup) {
            //发消息给发起聊天者：拒绝接听
            sendOutIMForCall(CALL_REJECT);
            // Declining sends CALL_REJECT to the caller and reports it as the activity result.
            setResult(CALL_REJECT, resultIntent);
            finish();
        }
    }
}
