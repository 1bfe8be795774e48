/*
 * Lists DBMpsinfo entries, with a date, a title, the content and a clickable "all" label that is
 * coloured by the entry's read flag. Tapping the label opens MPSdetailActivity with the entry's
 * formatted time, title, content and qs, and marks the entry read in memory. The row is then
 * redrawn in the read colour. publishertime is treated as seconds and shown in the yyyy.MM.dd
 * format.
 */
package com.cyrezo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.activity.MPSdetailActivity;
import com.cyrezo.model.DBMpsinfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MPSmessageAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<DBMpsinfo> mps;
    /**
     * Shared field reassigned on every getView call, so it always holds the holder of the row
     * being bound last.
     */
    ViewHolder mHolder = null;
    SimpleDateFormat sdf;
    String listtime;

    public MPSmessageAdapter(Context context, ArrayList<DBMpsinfo> mps) {
        this.mContext = context;
        this.mps = mps;
    }

    @Override
    public int getCount() {
        // A null list gives an empty view.
        return mps == null ? 0 : mps.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns boxed 0 instead of an entry when the list is null.
        return mps==null? 0:mps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_mps_messages, null);
            mHolder = new ViewHolder(view);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        //判断日志是否是已读
        if (mps.get(i).read.equals("否")) {
            // A read value of "否" selects the unread colour; any other value selects the read
            // colour.
            mHolder.mpsAll.setTextColor(mContext.getResources().getColor(R.color.police_ckwz));
        } else {
            mHolder.mpsAll.setTextColor(mContext.getResources().getColor(R.color.shezhi_Lock));
        }
        // The click handler reads the row position back from this tag, so each recycled label
        // opens the entry it is currently bound to.
        mHolder.mpsAll.setTag(i + "");
        sdf = new SimpleDateFormat("yyyy.MM.dd");
        // Seconds times 1000L is computed as long; in int arithmetic, values above 2,147,483
        // seconds would overflow. For example, 86400 gives 86,400,000 ms, one day after the epoch,
        // formatted in the device time zone.
        listtime = sdf.format(new Date(mps.get(i).publishertime * 1000L));
        mHolder.mpsTime.setText(listtime);
        mHolder.mpsContent.setText(mps.get(i).content);
        mHolder.mpsTitile.setText(mps.get(i).title);
        //触发进入详细日志内容
        mHolder.mpsAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int po = Integer.valueOf(view.getTag().toString());
                Intent intent = new Intent(mContext, MPSdetailActivity.class);
                // Reuses the sdf field that the latest getView call assigned, and that field
                // always holds the same pattern.
                intent.putExtra("time", sdf.format(new Date(mps.get(po).publishertime * 1000L)));
                intent.putExtra("title", mps.get(po).title);
                intent.putExtra("content", mps.get(po).content);
                intent.putExtra("qs", mps.get(po).qs);
                // Changes only the in-memory object, and this adapter does not save it.
                // notifyDataSetChanged repaints the label in the read colour before the detail
                // screen opens.
                if (mps.get(po).read.equals("否")) {
                    mps.get(po).read = "是";
                    notifyDataSetChanged();
                }
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    static class ViewHolder {
        TextView mpsTime;
        TextView mpsTitile;
        TextView mpsContent;
        TextView mpsAll;

        ViewHolder(View view) {
            mpsTime = (TextView) view.findViewById(R.id.mps_time);
            mpsTitile = (TextView) view.findViewById(R.id.mps_titile);
            mpsContent = (TextView) view.findViewById(R.id.mps_content);
            mpsAll = (TextView) view.findViewById(R.id.mps_all);
        }
    }
}
