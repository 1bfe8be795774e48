/*
 * Backs a contact picker for starting a chat, shown as a letter-indexed list. type decides the row
 * layout and whether selection is drawn as a radio button, for ChatNewActivity.CHATTYPE_C2C, or as
 * a checkbox, for any other value. A row's letter header is shown only at the first position whose
 * first sort letter matches its own. getSectionForPosition and getPositionForSection supply this
 * lookup, and a fast-scroll index can use them too. Selection state is read from each contact's
 * singlechat field; this adapter does not change it.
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
import com.cyrezo.activity.ChatNewActivity;
import com.cyrezo.custom.ImageLoad.LoadingImgUtil;
import com.cyrezo.model.DBContactsinfo;

import java.util.ArrayList;

//新的联系人的列表适配器,extends BaseAdapter, SectionIndexer
public class NewChatAdapter extends BaseAdapter implements SectionIndexer {


    private Context mContext;
    private ArrayList<DBContactsinfo> list = null;
    private int type;

    /**
     * type is fixed for the adapter's lifetime, which keeps recycled rows compatible with the
     * layout they were inflated with.
     */
    public NewChatAdapter(Context mContext, ArrayList<DBContactsinfo> list, int type) {
        this.mContext = mContext;
        this.list = list;
        this.type = type;
    }

    //当ListView数据发生变化时,调用此方法来更新ListView
    public void updateListView(ArrayList<DBContactsinfo> list) {
        // Swaps in the new list reference without copying it, then redraws.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.list == null ? 0 : this.list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns boxed 0 instead of a contact when the list is null.
        return list == null ? 0 : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        final DBContactsinfo mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            // The layout is chosen only when inflating. Recycled views keep the layout they were
            // inflated with, which matches because type never changes.
            if (type == ChatNewActivity.CHATTYPE_C2C)
                view = LayoutInflater.from(mContext).inflate(R.layout.list_newchat_item, null);
            else
                view = LayoutInflater.from(mContext).inflate(R.layout.list_newchatgroup_item, null);
            viewHolder.imgClick = (ImageView) view.findViewById(R.id.img_click);
            viewHolder.imgHead = (ImageView) view.findViewById(R.id.img_head);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);

        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if(position == getPositionForSection(section)){
            // With sort letters "A", "A", "B", position 1 maps to section 65, whose first position
            // is 0, so its header is hidden. Position 2 maps to 66, first found at 2, so its
            // header is shown.
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.sortletters);
        }else{
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        // Only the exact value "no" draws the unselected icon; every other value draws the
        // selected one.
        if (mContent.singlechat.equals("no")) {
            if (type == ChatNewActivity.CHATTYPE_C2C)
                viewHolder.imgClick.setImageResource(R.mipmap.radio);
            else
                viewHolder.imgClick.setImageResource(R.mipmap.checkbox);

        } else {
            if (type == ChatNewActivity.CHATTYPE_C2C)
                viewHolder.imgClick.setImageResource(R.mipmap.radio_selected);
            else
                viewHolder.imgClick.setImageResource(R.mipmap.checkbox_selected);
        }
        LoadingImgUtil.loadimgAnimateOptionRound(mContent.pic,viewHolder.imgHead);
        viewHolder.tvName.setText(mContent.name);

        return view;

    }


    final static class ViewHolder {
        ImageView imgClick;
        ImageView imgHead;
        TextView tvLetter;//首字母索引
        TextView tvName;//用户名
    }

    //根据ListView的当前位置获取分类的首字母的Char ascii值
    public int getSectionForPosition(int position) {
        // Returns the character code of the first sort letter, for example 'A' gives 65.
        // sortletters must be non-empty.
        return list.get(position).sortletters.charAt(0);
    }

    //根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
    public int getPositionForSection(int section) {
        // Linear scan that returns the first index whose upper-cased first letter equals the
        // section, or -1 when none does.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).sortletters;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     *
     * @param str
     * @return
     */
    private String getAlpha(String str) {
        // Trims the string and upper-cases its first character. For example " bob" gives "B" and
        // "9abc" gives "#". A string that is empty after trimming throws.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }


    @Override
    public Object[] getSections() {
        // No section labels are supplied, so an index view has no letters to display from this
        // adapter.
        return null;
    }
}
