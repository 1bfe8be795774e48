/*
 * Shows contact search results as rows with a round avatar and a name, reusing views.
 * updateListView replaces the held list and redraws.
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
import com.cyrezo.model.DBContactsinfo;

import java.util.ArrayList;

//本地联系人搜索结果的适配器：头像和名字
public class SearchNameAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<DBContactsinfo> list;

    public SearchNameAdapter(Context mContext, ArrayList<DBContactsinfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    //当搜索结果变化时,调用此方法来更新ListView
    public void updateListView(ArrayList<DBContactsinfo> list) {
        // Keeps the given reference, so later changes to that list appear after the next notify.
        this.list = list;
        notifyDataSetChanged();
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
        DBContactsinfo contact = list.get(position);
        // Every pic goes to the image loader as is; there is no default-icon branch here.
        LoadingImgUtil.loadimgAnimateOptionRound(contact.pic, (ImageView) view.findViewById(R.id.img_head));
        ((TextView) view.findViewById(R.id.tv_name)).setText(contact.name);
        return view;
    }
}
