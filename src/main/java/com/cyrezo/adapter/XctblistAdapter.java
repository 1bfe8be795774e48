/*
 * Binds a list of DBXctblistInfo messages to rows showing an image, title, remark, publish time
 * and sender. Tapping a row opens XctbWebActivity on a URL built from the current account's
 * configuration. updateListView swaps in a new list and redraws.
 */
package com.cyrezo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.activity.XctbWebActivity;
import com.cyrezo.custom.ImageLoad.LoadingImgUtil;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.model.DBWoinfo;
import com.cyrezo.model.DBXctblistInfo;

import java.util.ArrayList;

public class XctblistAdapter extends BaseAdapter {

    Context mContext=null;
    /**
     * Shared across binds; it always refers to the row getView is currently filling.
     */
    ViewHolder mHolder = null;
    ArrayList<DBXctblistInfo> list;
    public XctblistAdapter (Context context, ArrayList<DBXctblistInfo> list){

        this.list=list;
        this.mContext=context;
    }
    @Override
    public int getCount() {
        return list == null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        // With no list this returns an autoboxed Integer 0 instead of an item.
        return list == null?0:list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference rather than copying, so later edits by the caller show up on the
     * next redraw.
     */
    public void updateListView(ArrayList<DBXctblistInfo> list){
        this.list=list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView == null){

            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_xctblist,null);

            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }


        LoadingImgUtil.loadimgAnimateSmail(list.get(position).firstPhotoUrl, mHolder.imgHead);

        mHolder.title.setText(list.get(position).title);
        mHolder.content.setText(list.get(position).remark);
        // drop the fractional seconds, if any
        int dot = list.get(position).publishedAt.indexOf(".");
        mHolder.time.setText(dot >= 0 ? list.get(position).publishedAt.substring(0, dot) : list.get(position).publishedAt);
        mHolder.name.setText("发送者 "+list.get(position).senderName);

        // The click listener below captures the final position directly rather than reading this
        // tag back.
        mHolder.layout.setTag(position);

        mHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The account key is read from the "ljdj.txt" preferences, defaulting to the
                // literal "ljdj", and selects the DBWoinfo holding the web URL template.
                SharedPreferences ljdj = mContext.getSharedPreferences("ljdj.txt", Context.MODE_PRIVATE);
                final String myphone = ljdj.getString("ljdj", "ljdj");
                DBWoinfo dbWoinfo= FdtConfig.config().metadata().Selectphone(myphone);

                Intent i = new Intent(mContext, XctbWebActivity.class);
                // Fills the "{id}" placeholder in the template with this row's messageId, e.g. a
                // template ending "?id={id}" and id "42" gives "?id=42"; a template without the
                // placeholder is used unchanged.
                String url = dbWoinfo.webview_message.replace("{id}",list.get(position).messageId);

                i.putExtra("url", url);
                mContext.startActivity(i);
            }
        });



        return convertView;
    }

    static class ViewHolder {
        ImageView imgHead;
        TextView title, content,time,name;
        LinearLayout layout;

        ViewHolder(View view) {
            imgHead = (ImageView) view.findViewById(R.id.xcitem_img);
            title = (TextView) view.findViewById(R.id.xcitem_title);
            content = (TextView) view.findViewById(R.id.xcitem_content);
            time = (TextView) view.findViewById(R.id.xcitem_time);
            name = (TextView) view.findViewById(R.id.xcitem_name);

            // The whole row's container receives the click, not just the text or image.
            layout = (LinearLayout) view.findViewById(R.id.url_layout);
        }
    }

}
