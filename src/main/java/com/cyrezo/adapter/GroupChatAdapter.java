/*
 * Binds group rows to list_name_item views, reusing old views and looking up children on each
 * bind. The list is held by reference: its owner edits it and calls notifyDataSetChanged.
 */
package com.cyrezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.custom.ImageLoad.LoadingImgUtil;
import com.cyrezo.model.DBNewFriend;

import java.util.ArrayList;

//我的群聊列表的适配器：头像（没有时为群聊图标）和名字
public class GroupChatAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<DBNewFriend> list;

    public GroupChatAdapter(Context mContext, ArrayList<DBNewFriend> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_name_item, null);
        }
        // Position indexes the shared list directly.
        DBNewFriend item = list.get(position);
        ImageView imgHead = (ImageView) view.findViewById(R.id.img_head);
        // Both branches set the image, so a reused row never keeps the previous group's picture. A
        // null or empty pic falls back to the default group icon.
        if (item.pic == null || item.pic.equals("")) {
            imgHead.setImageResource(R.mipmap.default_message_group);
        } else {
            LoadingImgUtil.loadimgAnimateOptionRound(item.pic, imgHead);
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(item.name);
        return view;
    }
}
