/*
 * Stand-in for the Tencent AV SDK's video call screen: shows the peer (extra identifier) and hangs
 * up. Hanging up tells the peer with the app's call message (state 5, room relationId) and closes.
 */
package com.tencent.avsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen shows only the peer's identifier and a hang-up button. Unlike the SDK's call screen,
 * it captures and renders no audio or video.
 */
public class AvActivity extends Activity {
    static final int CALL_HANGUP = 5;

    protected String peer;
    protected int roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        peer = getIntent().getStringExtra("identifier");
        roomId = getIntent().getIntExtra("relationId", 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView peerView = new TextView(this);
        peerView.setText(peer);
        root.addView(peerView);
        Button hangup = new Button(this);
        hangup.setText("挂断");
        hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
        root.addView(hangup);
        setContentView(root);
    }

    protected String callDesc() {
        return "[视频电话]";
    }

    void hangUp() {
        TIMCustomElem elem = new TIMCustomElem();
        JSONObject d = new JSONObject();
        try {
            d.put("conversation_type", 2);
            d.put("state", CALL_HANGUP);
            d.put("roomID", Integer.toString(roomId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        elem.setData(d.toString().getBytes());
        elem.setDesc(callDesc());
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).sendMessage(msg, null);
        finish();
    }
}
