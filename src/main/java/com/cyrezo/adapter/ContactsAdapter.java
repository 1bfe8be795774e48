/*
 * Shows contacts as rows with a round avatar and a name, plus a letter header on the first row of
 * each letter group. The header test compares a row's position with the first position of its
 * section. This assumes the list is sorted so equal letters are adjacent. Each sortletters must be
 * non-empty, because charAt(0) is read for every row.
 */
package com.cyrezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.custom.ImageLoad.LoadingImgUtil;
import com.cyrezo.model.DBContactsinfo;

import java.util.ArrayList;

//联系人列表的适配器：每组首字母上方显示字母，头像和名字
public class ContactsAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private ArrayList<DBContactsinfo> list = null;

    /**
     * The list is kept by reference: the caller refills it and calls notifyDataSetChanged.
     */
    public ContactsAdapter(Context mContext, ArrayList<DBContactsinfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return this.list == null ? 0 : this.list.size();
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
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder;
        // Rows are reused, so every field is set on each bind, including the header's visibility.
        final DBContactsinfo mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent; the list view attaches it.
            view = LayoutInflater.from(mContext).inflate(R.layout.list_contacts_item, null);
            viewHolder.imgHead = (ImageView) view.findViewById(R.id.img_head);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(getSectionForPosition(position))) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.sortletters);
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        LoadingImgUtil.loadimgAnimateOptionRound(mContent.pic, viewHolder.imgHead);
        viewHolder.tvName.setText(mContent.name);
        return view;
    }

    /**
     * Cached in the view's tag so reused rows skip the findViewById lookups.
     */
    final static class ViewHolder {
        ImageView imgHead;
        TextView tvLetter;//首字母索引
        TextView tvName;//用户名
    }

    //根据ListView的当前位置获取分类的首字母的Char ascii值
    public int getSectionForPosition(int position) {
        return list.get(position).sortletters.charAt(0);
    }

    //根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置，没有时为 -1
    public int getPositionForSection(int section) {
        // A linear scan from the top, so each getView call costs time that grows with the list.
        for (int i = 0; i < getCount(); i++) {
            char firstChar = list.get(i).sortletters.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
