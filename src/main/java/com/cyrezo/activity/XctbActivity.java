/*
 * Notification-category list. init loads all rows from DBXctbtypeInfo into list, shows them
 * through RecentListAdapter, and opens XctblistActivity with the tapped category's type and name.
 * A receiver that init registers for Constant.XcBroadcast reloads list and rebuilds the adapter,
 * and onDestroy unregisters it. Pull-to-refresh waits two seconds, asks the configuration service
 * extension for message classes, then ends the refresh animation; load-more is turned off.
 */
package com.cyrezo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.GAService.GAConfigurationServiceExt;
import com.cyrezo.adapter.RecentListAdapter;
import com.cyrezo.custom.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.cyrezo.model.DBXctbtypeInfo;
import com.cyrezo.ty.BaseActivity;
import com.cyrezo.utils.Constant;
import com.cyrezo.utils.RecentEntity;

import java.util.ArrayList;

public class XctbActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener{

    PullToRefreshSwipeMenuListView xcListview;
    RecentListAdapter adapter;
    /**
     * Shared by init, the receiver and the click handler. The receiver replaces the reference, and
     * the click handler reads whichever list is current at tap time.
     */
    ArrayList<RecentEntity> list = new ArrayList<RecentEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xctb);
        xcListview = (PullToRefreshSwipeMenuListView)findViewById(R.id.xc_listview);
        init();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing empties the old list that the current adapter still holds, before a fresh
            // list and adapter replace them.
            list.clear();
            list = DBXctbtypeInfo.getAll();
            adapter = new RecentListAdapter(XctbActivity.this,list);
            xcListview.setAdapter(adapter);
        }
    };

    public void initBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.XcBroadcast);
        registerReceiver(receiver, intentFilter);
    }

    public void init(){

        setHeaderleftTurnBack("返回");
        setHeaderTitle("通知消息");

        xcListview.setPullRefreshEnable(true);
        xcListview.setPullLoadEnable(false);
        xcListview.setXListViewListener(this);

        list = DBXctbtypeInfo.getAll();
        adapter = new RecentListAdapter(this,list);
        xcListview.setAdapter(adapter);

        xcListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(XctbActivity.this,XctblistActivity.class);
                // Entries start at position 1, so position-1 is the index into list; tapping the
                // first entry reads list.get(0).
                intent.putExtra("type",list.get(position-1).getXctype());
                intent.putExtra("name",list.get(position-1).getXName());
                startActivity(intent);
            }
        });

        initBroadcast();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration made in init; both happen once per activity instance.
        unregisterReceiver(receiver);
    }

    @Override
    public void onRefresh() {

        // The Handler posts to the looper of the thread that called onRefresh. stopRefresh runs as
        // soon as getMessageClass returns, without waiting on any later broadcast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                GAConfigurationServiceExt.getInstance().getMessageClass(XctbActivity.this);

                xcListview.stopRefresh();

            }
        }, 2000);

    }

    @Override
    public void onLoadMore() {
        // Load-more is disabled in init, so this only resets the footer if it is ever triggered.
        xcListview.stopLoadMore();
    }
}
