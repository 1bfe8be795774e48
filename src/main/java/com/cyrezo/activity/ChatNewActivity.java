/*
 * Shows one instant-messaging conversation, either one-to-one or a group, chosen by the chatType
 * extra. onCreate reads the peer and title from the extras, registers chatListener and calls
 * loadMessages, which opens the conversation and fills messages oldest first. The messages list is
 * shared by the adapter, the item click handler, the listener and sendText; every change to it
 * ends in showLast, which redraws and scrolls to the end. The settings button opens
 * UserInfoActivity for one-to-one chats or the member list for groups, and a RESULT_OK from
 * settings reloads everything.
 */
package com.cyrezo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.R;
import com.cyrezo.adapter.RecentListAdapter;
import com.cyrezo.custom.Internet;
import com.cyrezo.ty.BaseActivity;
import com.cyrezo.ty.BaseMainActivity;
import com.cyrezo.utils.DateHelper;
import com.cyrezo.utils.SyncUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面：单聊（chatType CHATTYPE_C2C，extras userName、name、myphone）或群聊（CHATTYPE_GROUP，extras
 * groupID、groupName、groupType）。消息从旧到新显示，发送文字，收到的消息即时显示并置为已读。
 * 离开时以 RESULT_CANCELED 带回 extra itemPos。
 */
public class ChatNewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ChatNewActivity.class.getSimpleName();
    /**
     * 与 UserInfoActivity.CHATTYPE_C2C / CHATTYPE_GROUP 的取值相同。
     */
    public static final int CHATTYPE_C2C = 0;
    public static final int CHATTYPE_GROUP = 1;
    /**
     * Request code for the one-to-one settings screen, matched in onActivityResult.
     */
    private static final int FOR_CHAT_SETTING = 1;
    /** 打开会话时读取的消息条数 */
    private static final int MESSAGE_COUNT = 100;

    private int chatType;
    /**
     * The other user's ID for one-to-one chats, the group ID for groups; used to open the
     * conversation and to filter incoming messages.
     */
    private String peer;
    private String myphone;
    /**
     * Null until loadMessages runs; chatListener and sendText use it afterwards.
     */
    private TIMConversation conversation;
    /**
     * Oldest first; an index here is the adapter and list position, which the item click handler
     * relies on.
     */
    private final List<TIMMessage> messages = new ArrayList<TIMMessage>();
    private ChatAdapter adapter;
    private ListView lvChat;
    private EditText etInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatnew);
        lvChat = (ListView) findViewById(R.id.lv_chat);
        etInput = (EditText) findViewById(R.id.et_chat_input);
        findViewById(R.id.btn_chat_send).setOnClickListener(this);
        findViewById(R.id.iv_chat_setting).setOnClickListener(this);

        Intent intent = getIntent();
        // A missing chatType opens a one-to-one chat.
        chatType = intent.getIntExtra("chatType", CHATTYPE_C2C);
        myphone = intent.getStringExtra("myphone");
        if (myphone == null) {//群聊的调用者不带 myphone
            SharedPreferences login = getSharedPreferences("login.txt", 0);
            // Without a stored phone the value is the literal string "myphone".
            myphone = login.getString("myphone", "myphone");
        }
        String title;
        if (chatType == CHATTYPE_GROUP) {
            peer = intent.getStringExtra("groupID");
            title = intent.getStringExtra("groupName");
        } else {
            peer = intent.getStringExtra("userName");
            title = intent.getStringExtra("name");
        }
        // A missing or empty title falls back to the peer ID.
        setHeaderTitle(TextUtils.isEmpty(title) ? peer : title);
        setHeaderleftTurnBack("返回");
        // 返回消息列表时带回条目位置
        setResult(RESULT_CANCELED, new Intent().putExtra("itemPos", intent.getIntExtra("itemPos", 0)));

        adapter = new ChatAdapter();
        lvChat.setAdapter(adapter);
        lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes messages directly; only location messages react to
                // a click.
                JSONObject location = getLocation(messages.get(position));
                if (location != null) {//位置消息打开地图
                    Intent map = new Intent(ChatNewActivity.this, BaiduMapActivity.class);
                    // Missing coordinates are passed as 0.
                    map.putExtra("latitude", location.optDouble("latitude", 0));
                    map.putExtra("longitude", location.optDouble("longitude", 0));
                    map.putExtra("address", location.optString("address"));
                    startActivity(map);
                }
            }
        });

        // 在 IMActivity 的监听之后注册，所以先收到消息
        TIMManager.getInstance().addMessageListener(chatListener);
        // Loaded after the listener is registered, so messages arriving during the load are still
        // shown.
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        // Removed so messages are no longer added to a finished screen.
        TIMManager.getInstance().removeMessageListener(chatListener);
        super.onDestroy();
    }

    /**
     * 重新读取会话的消息（从新到旧返回，按从旧到新显示），并置为已读。
     */
    private void loadMessages() {
        // The conversation type follows chatType, with peer as the user or group ID.
        conversation = TIMManager.getInstance().getConversation(
                chatType == CHATTYPE_GROUP ? TIMConversationType.Group : TIMConversationType.C2C, peer);
        conversation.getMessage(MESSAGE_COUNT, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "get msgs failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> msgs) {
                // Cleared first so a reload after the settings screen does not duplicate messages.
                messages.clear();
                // Walks the reply backwards: [m3, m2, m1] becomes [m1, m2, m3]; messages whose
                // status is HasDeleted are skipped.
                for (int i = msgs.size() - 1; i >= 0; i--) {
                    if (msgs.get(i).status() != TIMMessageStatus.HasDeleted) {
                        messages.add(msgs.get(i));
                    }
                }
                // Marks everything read and broadcasts so the main screen's unread count updates.
                conversation.setReadMessage();
                sendBroadcast(new Intent(BaseMainActivity.RECEIVER_ACTION_NOTIFY_UNREAD_MESSAGE_NUMBER));
                showLast();
            }
        });
    }

    private void showLast() {
        adapter.notifyDataSetChanged();
        lvChat.setSelection(messages.size() - 1);
    }

    /**
     * 本会话的消息在这里显示并结束回调链；其他会话的消息和电话消息交给后面的监听（通知、来电）。
     */
    private TIMMessageListener chatListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            boolean here = false;
            boolean call = false;
            for (TIMMessage msg : list) {
                TIMConversation c = msg.getConversation();
                // A message belongs here only if both its conversation type and peer match;
                // messages of other conversations are not added.
                if (c != null && c.getType() == conversation.getType() && peer.equals(c.getPeer())) {
                    messages.add(msg);
                    here = true;
                    call |= isCall(msg);
                }
            }
            if (!here) {
                // Returns false when nothing in the batch belongs here, so later listeners handle
                // it.
                return false;
            }
            conversation.setReadMessage();
            sendBroadcast(new Intent(BaseMainActivity.RECEIVER_ACTION_NOTIFY_UNREAD_MESSAGE_NUMBER));
            showLast();
            // Returns true to stop later listeners, except when a call message came in, which
            // returns false so the call listener still receives it: a batch with one text and one
            // video call for this peer returns false.
            return !call;
        }
    };

    @Override
    public void onClick(View v) {
        // Both the send button and the settings icon route through this one handler by view ID.
        if (v.getId() == R.id.btn_chat_send) {
            sendText();
        } else if (v.getId() == R.id.iv_chat_setting) {
            if (chatType == CHATTYPE_GROUP) {
                showGroupMembers();
            } else {
                // One-to-one settings open for a result, so clearing the messages there triggers a
                // reload.
                Intent intent = new Intent(this, UserInfoActivity.class);
                intent.putExtra("chatType", chatType);
                intent.putExtra("myphone", myphone);
                intent.putExtra("userID", peer);
                startActivityForResult(intent, FOR_CHAT_SETTING);
            }
        }
    }

    private void sendText() {
        String text = etInput.getText().toString();
        if (text.trim().equals("")) {//空消息不发送
            return;
        }
        // Checked before sending; without a network the text stays in the input.
        if (!Internet.getInstance().isOpenNetwork(this)) {
            Toast.makeText(this, "无可用网络，请检查网络！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The untrimmed text is sent; only an all-whitespace text is refused above.
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "send message failed: " + code + " " + desc);
                Toast.makeText(ChatNewActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                // The input is cleared and the message added only after the server confirms it, so
                // on failure the text remains for another try.
                etInput.setText("");
                messages.add(timMessage);
                showLast();
            }
        });
    }

    /**
     * 群聊设置：取群成员，打开所有群成员界面。
     */
    private void showGroupMembers() {
        TIMGroupManager.getInstance().getGroupMembers(peer, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "get group members failed: " + code + " " + desc);
                Toast.makeText(ChatNewActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> members) {
                // The member user IDs go to AllGroupMemberActivity as the "me" extra, together
                // with the group ID.
                ArrayList<String> me = new ArrayList<String>();
                for (TIMGroupMemberInfo member : members) {
                    me.add(member.getUser());
                }
                Intent intent = new Intent(ChatNewActivity.this, AllGroupMemberActivity.class);
                intent.putStringArrayListExtra("me", me);
                intent.putExtra("groupID", peer);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK：聊天设置里清空了消息
        if (requestCode == FOR_CHAT_SETTING && resultCode == RESULT_OK) {
            // Reloads from the conversation, so the cleared messages disappear.
            loadMessages();
        }
    }

    /**
     * 视频、音频电话的消息（desc "[视频电话]" 或 "[音频电话]"）。
     */
    private static boolean isCall(TIMMessage msg) {
        // Only the first element is checked; a message with a custom first element whose desc is
        // one of the two call labels counts as a call.
        TIMElem elem = msg.getElement(0);
        if (elem == null || elem.getType() != TIMElemType.Custom) {
            return false;
        }
        String desc = ((TIMCustomElem) elem).getDesc();
        return desc.contentEquals("[视频电话]") || desc.contentEquals("[音频电话]");
    }

    /**
     * 位置消息（desc "[位置]"）的内容，其他消息为 null。
     */
    private static JSONObject getLocation(TIMMessage msg) {
        TIMElem elem = msg.getElement(0);
        if (elem != null && elem.getType() == TIMElemType.Custom
                && ((TIMCustomElem) elem).getDesc().contentEquals("[位置]")) {
            try {
                // The custom data is read as JSON; malformed data gives null, and then the click
                // opens nothing.
                return new JSONObject(new String(((TIMCustomElem) elem).getData()));
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Reads messages directly, so any change to the list must be followed by notifyDataSetChanged,
     * as showLast does.
     */
    private class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and reused, so each branch below sets gravity, visibility and
            // background both ways to clear a recycled row's previous state.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatNewActivity.this).inflate(R.layout.item_chat_message, null);
            }
            TIMMessage msg = messages.get(position);
            LinearLayout row = (LinearLayout) convertView.findViewById(R.id.lv_chat_row);
            ImageView head = (ImageView) convertView.findViewById(R.id.img_chat_head);
            TextView name = (TextView) convertView.findViewById(R.id.tv_chat_name);
            TextView time = (TextView) convertView.findViewById(R.id.tv_chat_time);
            TextView content = (TextView) convertView.findViewById(R.id.tv_chat_content);
            // The time comes from the message timestamp, the text from
            // RecentListAdapter.getMsgContent.
            time.setText(DateHelper.GetMessagesStringFormat(msg.timestamp()));
            content.setText(RecentListAdapter.getMsgContent(msg));
            if (msg.isSelf()) {//自己的消息靠右，不显示头像和名字
                row.setGravity(Gravity.RIGHT);
                head.setVisibility(View.GONE);
                name.setVisibility(View.GONE);
                content.setBackgroundResource(R.color.chat_self_bg);
            } else {
                row.setGravity(Gravity.LEFT);
                head.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
                content.setBackgroundResource(R.color.chat_other_bg);
                // The name is set to the sender ID first, then passed with the name and head views
                // to SyncUtil.syncNameAndPic, so a recycled row never keeps the previous sender's
                // name.
                name.setText(msg.getSender());
                SyncUtil.syncNameAndPic(msg.getSender(), name, head);
            }
            return convertView;
        }
    }
}
