/*
 * Binds recent conversations (RecentEntity) to message rows that show name, avatar, time, preview
 * text and an unread badge. Entries whose getXctype() is -100 carry a TIMMessage: their time is
 * formatted from its timestamp and their preview comes from getMsgContent. Other entries supply
 * ready-made time, text, name and icon URL. getMsgContent is static and can build the same
 * one-line preview for any TIMMessage.
 */
package com.cyrezo.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.qcloud.timchat.R;
import com.cyrezo.activity.AnswerVideoActivity;
import com.cyrezo.custom.ImageLoad.LoadingImgUtil;
import com.cyrezo.utils.DateHelper;
import com.cyrezo.utils.RecentEntity;
import com.cyrezo.utils.SyncUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentListAdapter extends BaseAdapter {

    private static final String TAG = RecentListAdapter.class.getSimpleName();
    private List<RecentEntity> listRecentMsg;
    private LayoutInflater inflater;
    private String myphone;

    private Context context;

    public RecentListAdapter(Context context, List<RecentEntity> list) {
        this.listRecentMsg = list;
        this.inflater = LayoutInflater.from(context);
        SharedPreferences login = context.getSharedPreferences("login.txt", Context.MODE_PRIVATE);
        myphone = login.getString("myphone", "myphone");
        this.context = context;
    }

    @Override
    public int getCount() {
        return listRecentMsg.size();
    }

    @Override
    public Object getItem(int position) {
        return listRecentMsg.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Callers use this after changing the shared list in place; the adapter keeps no copy of it.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_messages, null);
            holder = new ViewHolder();
            holder.userName = (TextView) convertView.findViewById(R.id.tv_message_name);
            holder.sendTime = (TextView) convertView.findViewById(R.id.tv_message_time);
            holder.message = (TextView) convertView.findViewById(R.id.tv_message_content);
            holder.unread_num = (TextView) convertView.findViewById(R.id.tv_message_unread_num);

            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecentEntity recentEntity = listRecentMsg.get(position);

        Log.v("boyhead","11>>>>"+recentEntity.getName());
        Log.v("boyhead","11>>>>"+recentEntity.getNick());
        // Entries of type -100 take time and preview from the IM message itself; all other entries
        // take the precomputed strings.
        if (recentEntity.getXctype() == -100) {
            holder.sendTime.setText((DateHelper.GetMessagesStringFormat(recentEntity.getMessage().timestamp())));
            holder.message.setText(getMsgContent(recentEntity.getMessage()));
        } else {
            holder.sendTime.setText(recentEntity.getTime());
            holder.message.setText(recentEntity.getMsg());
        }
        // Badge rules: 1–9 shows the number on the small background, 10–99 on the medium one, and
        // anything above 99 shows "99+"; e.g. 42 shows "42" on unread_message_big_2. Zero or a
        // negative count hides the badge but keeps its space.
        if (recentEntity.getCount() > 0) {
            holder.unread_num.setVisibility(View.VISIBLE);
            if (recentEntity.getCount() > 99)
            {
                holder.unread_num.setText("99+");
                holder.unread_num.setBackgroundResource(R.mipmap.unread_message_big_3);
            }
            else if ( (recentEntity.getCount() > 0) && (recentEntity.getCount() < 10) )
            {
                holder.unread_num.setText(""+recentEntity.getCount());
                holder.unread_num.setBackgroundResource(R.mipmap.unread_message_big_1);
            }
            else
            {
                holder.unread_num.setText(""+recentEntity.getCount());
                holder.unread_num.setBackgroundResource(R.mipmap.unread_message_big_2);
            }
        } else {
            holder.unread_num.setVisibility(View.INVISIBLE);
        }


        if (recentEntity.getXctype() == -100) {
            // Group chats show the nickname unless it is null or blank, in which case they show
            // the raw name, and always use the default group icon. One-to-one chats let SyncUtil
            // fill both name and avatar from the peer id.
            if (recentEntity.getIsGroupMsg()) {
                holder.userName.setText(recentEntity.getNick() == null || recentEntity.getNick().trim().equals("") ? recentEntity.getName() : recentEntity.getNick());
                holder.avatar.setImageResource(R.mipmap.default_message_group);
            } else {
                SyncUtil.syncNameAndPic(recentEntity.getName(), holder.userName, holder.avatar);
            }
        } else {
            holder.userName.setText(recentEntity.getXName());
            LoadingImgUtil.loadimgAnimateSmail(recentEntity.getIconurl(), holder.avatar);
        }
        return convertView;
    }

    /**
     * Scans the message's elements in order, and the first recognised type decides the preview.
     * Text, media, group tips and custom elements stop the scan. Any other type sets "[系统消息]" and
     * moves on, so that text is only kept when no recognised element follows. If the first element
     * is null, the result is an empty string.
     */
    public static String getMsgContent(TIMMessage msg) {
        String msgContent = new String();
        TIMElem firstelem = msg.getElement(0);
        if (firstelem == null) return "";
        long elemCount = msg.getElementCount();
        for (int i = 0; i < elemCount; ++i) {
            TIMElem elem = msg.getElement(i);
            if (elem.getType() == TIMElemType.Text) {
                TIMTextElem e = (TIMTextElem) elem;
                Log.d(TAG, "msg: " + e.getText());
                msgContent = e.getText();
                break;
            } else if (elem.getType() == TIMElemType.Image) {
                msgContent = "[图片]";
                break;
            } else if (elem.getType() == TIMElemType.File) {
                msgContent = "[文件]";
                break;
            } else if (elem.getType() == TIMElemType.Sound) {
                msgContent = "[语音]";
                break;
            } else if (elem.getType() == TIMElemType.GroupTips) {
                msgContent = "[群事件通知]";
                break;
            } else if (elem.getType() == TIMElemType.Video) {
                msgContent = "[小视频]";
                break;
            } else if (elem.getType() == TIMElemType.Custom) {
                // Generic preview for custom elements; the call and location descriptions below
                // replace it when their data parses.
                msgContent = "[自定义消息]";

                TIMCustomElem cElem = (TIMCustomElem) elem;

                // Call records build a verb from the JSON "state" plus the call kind; e.g. desc
                // "[视频电话]" with state CALL_ACCEPT gives "接受视频电话". If the JSON is malformed or the
                // state is unknown, the verb is empty and only the call kind remains.
                if (cElem.getDesc().contentEquals("[视频电话]") || cElem.getDesc().contentEquals("[音频电话]")) {
                    String s = new String(cElem.getData());
                    String txt = "";
                    String call = "";

                    if (cElem.getDesc().contentEquals("[视频电话]")) {
                        call = "视频电话";
                    }
                    if (cElem.getDesc().contentEquals("[音频电话]")) {
                        call = "音频电话";
                    }

                    JSONObject jsonOBjs;
                    try {
                        jsonOBjs = new JSONObject(s);
                        int state = jsonOBjs.getInt("state");
                        if (state == AnswerVideoActivity.CALL_START) {
                            txt = "发起";
                        } else if (state == AnswerVideoActivity.CALL_CANCEL) {
                            txt = "取消";
                        } else if (state == AnswerVideoActivity.CALL_ACCEPT) {
                            txt = "接受";
                        } else if (state == AnswerVideoActivity.CALL_REJECT) {
                            txt = "拒绝";
                        } else if (state == AnswerVideoActivity.CALL_HANGUP) {
                            txt = "挂断";
                        }
                    } catch (JSONException e) {
                        // malformed payload: keep the text without a state
                    }
                    msgContent = txt + call;
                }
                // A location element shows its name and address; if the JSON lacks either key the
                // generic custom text stays.
                if (cElem.getDesc().contentEquals("[位置]")) {
                    String s = new String(cElem.getData());
                    JSONObject jsonOBjs;
                    try {
                        jsonOBjs = new JSONObject(s);
                        String name = jsonOBjs.getString("name");
                        String address = jsonOBjs.getString("address");
                        msgContent = "[位置]" + name + " 我在" + address;
                    } catch (JSONException e) {
                        // malformed payload: keep the generic custom message text
                    }
                }
                break;
            }
            else {
                msgContent = "[系统消息]";
                continue;
            }
        }
        return msgContent;
    }

    /**
     * Holds one row's views in the convertView tag; userName and avatar are public for other code
     * that fills them.
     */
    public static class ViewHolder {
        public TextView userName;
        TextView sendTime;
        TextView message;
        TextView unread_num;

        public ImageView avatar;

    }
}
