/*
 * Shows the stored notices of one type, taken from the "type" extra, in a pull-to-refresh list and
 * pulls newer or older notices from the server into the local database and the on-screen list.
 * init loads the stored rows and marks them read. It then posts a delayed broadcast that this
 * activity's own receiver answers by calling ReXcMessage, which appends new rows at the bottom. A
 * pull calls getXcMessage with the next page and inserts rows at the top. Both fetches save each
 * unseen message locally as read and report it to the server through markRead. The list, adapter,
 * type and page fields are shared by all of these callbacks.
 */
package com.cyrezo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.adapter.XctblistAdapter;
import com.cyrezo.api.ApiClient;
import com.cyrezo.custom.OutputStream;
import com.cyrezo.custom.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.model.COMLoadmessageResponse;
import com.cyrezo.model.COMNormalsResponse;
import com.cyrezo.model.DBWoinfo;
import com.cyrezo.model.DBXctblistInfo;
import com.cyrezo.model.DBXctbtypeInfo;
import com.cyrezo.ty.BaseActivity;
import com.cyrezo.utils.Constant;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class XctblistActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    /**
     * Wraps the same list object that both fetch callbacks add to, so notifyDataSetChanged on it
     * shows their rows.
     */
    XctblistAdapter adapter;
    ArrayList<DBXctblistInfo> list;
    PullToRefreshSwipeMenuListView xcListview;
    /**
     * -100 is also the default passed to getIntExtra, so a missing extra leaves this value
     * unchanged.
     */
    int type=-100;
    /**
     * Page index for pull-to-refresh; onRefresh increments it before requesting, so the first pull
     * asks for page 2.
     */
    int page=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xctblist);
            xcListview = (PullToRefreshSwipeMenuListView) findViewById(R.id.xclist_listview);
        init();
    }
    public void initBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.XcBroadcast);
        registerReceiver(receiver, intentFilter);
    }

    public void init()
    {
        setHeaderleftTurnBack("返回");
        setHeaderTitle("消息");
        Intent intent=getIntent();
        setHeaderTitle(intent.getStringExtra("name"));
        // Only pull-down is wired to a fetch; pull-up loading is disabled and onLoadMore merely
        // stops the indicator.
        xcListview.setPullRefreshEnable(true);
        xcListview.setPullLoadEnable(false);
        xcListview.setXListViewListener(this);
        type=intent.getIntExtra("type",-100);
        // Copies the stored rows into a fresh ArrayList, so rows added later by the fetches change
        // only this list and not whatever getList returned.
        list=new ArrayList<>(DBXctblistInfo.getList(type));

        // Only when unread rows exist: mark them all read and update the type's count. The
        // broadcast is sent on every open.
        if(DBXctblistInfo.getUnreadnum(type)>0)
        {
            DBXctblistInfo.setRead(type);
            DBXctbtypeInfo.UpdateCount(type);
        }
        // The runnable runs a second later on this thread, after initBroadcast below has
        // registered the receiver, so this broadcast reaches it and triggers ReXcMessage on every
        // open.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Constant.XcBroadcast);
                sendBroadcast(intent);
            }
        }, 1000);
        adapter=new XctblistAdapter(XctblistActivity.this,list);
        xcListview.setAdapter(adapter);

        xcListview.SetHeadRefreshText("下拉加载","松开加载","加载中");

        initBroadcast();

        // Positions the list at its end, where the newest appended rows sit.
        xcListview.setSelection(list.size());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in initBroadcast; this must stay because init always
        // registers.
        unregisterReceiver(receiver);
    }
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
               // Any XcBroadcast, whether sent by init or by another sender, refetches for the
               // type this screen shows.
               ReXcMessage(type);
        }
    };

    @Override
    public void onRefresh() {
        // The request starts two seconds after the pull, and the refresh indicator stays until a
        // callback calls stopRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                getXcMessage(type);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        xcListview.stopLoadMore();
    }
    /**
     * Requests the current page of up to 20 items with no time bound. Each message not yet stored
     * is inserted at the top of the list, one after another. For a response [m1, m2, m3], the top
     * becomes m3, m2, m1 above the old rows.
     */
    public void getXcMessage(final int type)
    {
        // The logged-in phone is read from preferences and used to look up the account row, whose
        // loadmessage link and userid the request and saved rows need.
        SharedPreferences locals = getSharedPreferences("ljdj.txt", Activity.MODE_PRIVATE);
        String myphone = locals.getString("ljdj", "ljdj");
        final DBWoinfo dbWoinfo=FdtConfig.config().metadata().Selectphone(myphone);
        Log.e("=========","" + dbWoinfo.loadmessage);
        // With no stored loadmessage link, nothing is requested and the pull indicator is never
        // stopped.
        if (dbWoinfo.loadmessage!= null&&!dbWoinfo.loadmessage.contentEquals("")) {
            Boolean flag = false;
            String time = "";
            Log.e("=========","123333333333");
            Call<COMLoadmessageResponse> call= ApiClient.getApiClient().Loadmessage(dbWoinfo.loadmessage,flag,type,time,page,20);
            call.enqueue(new Callback<COMLoadmessageResponse>() {
                @Override
                public void onResponse(Call<COMLoadmessageResponse> call, Response<COMLoadmessageResponse> response) {
                    xcListview.stopRefresh();
                    Log.e("=========","123333333333444");
                    if(response.isSuccessful())
                    {
                        Log.e("=========","12333333332222222");
                        if (response.body().success) {
                            Log.e("=========", response.body().collection.size()+"");
                            for (int i = 0; i < response.body().collection.size(); i++) {
                                // A null from UpdateInfo is taken to mean the messageId is not
                                // stored yet, so existing messages are skipped and a repeated page
                                // adds no duplicates.
                                if(DBXctblistInfo.UpdateInfo(response.body().collection.get(i).messageId)==null) {
                                    DBXctblistInfo info = new DBXctblistInfo();
                                    info.userid = dbWoinfo.userid;
                                        info.messageId = response.body().collection.get(i).messageId;
                                    info.senderName = response.body().collection.get(i).senderName;
                                    Log.e("=========", info.senderName + "");
                                    info.title = response.body().collection.get(i).title;
                                    info.type = type;
                                    info.publishedAt = response.body().collection.get(i).publishedAt;
                                    info.remark = response.body().collection.get(i).remark;
                                    // Saved as already read, because the user is viewing them on
                                    // this screen.
                                    info.isRead = true;
                                    info.firstPhotoUrl = response.body().collection.get(i).firstPhotoUrl;
                                    info.save();
                                    markRead(dbWoinfo, info.messageId);
                                    list.add(0, info);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            if(response.body().collection.size()>0) {
                                // Uses the response size, not the number actually inserted. With 3
                                // returned items the selection is position 2, the lowest of the
                                // three rows inserted at the top when all are new.
                                xcListview.setSelection(response.body().collection.size() - 1);
                            }
                        }
                    }
                    else
                    {
                        // Rolls back the increment from onRefresh so a failed page is asked for
                        // again on the next pull; page never drops below 1.
                        if(page>1)
                            page--;
                        OutputStream.getInstance().Fail(response,XctblistActivity.this,"all");
                    }
                }
                @Override
                public void onFailure(Call<COMLoadmessageResponse> call, Throwable t) {
                    if(page>1)
                        page--;
                    xcListview.stopRefresh();
                    Log.e("=========",t.toString());
                }
            });
        }
    }
    /**
     * Tells the portal, through the stored message_reading link, that this notice has been read.
     */
    private void markRead(DBWoinfo dbWoinfo, String messageId)
    {
        // The result is only logged, so a failed call leaves the local row marked read all the
        // same.
        ApiClient.getApiClient().Readmessage(dbWoinfo.message_reading,messageId).enqueue(new Callback<COMNormalsResponse>() {
            @Override
            public void onResponse(Call<COMNormalsResponse> call, Response<COMNormalsResponse> response) {
                Log.e("=========","read "+response.code());
            }
            @Override
            public void onFailure(Call<COMNormalsResponse> call, Throwable t) {
                Log.e("=========",t.toString());
            }
        });
    }
    /**
     * Requests page 1 (20 items) for this type. The time bound is the publishedAt of the type's
     * first stored row, used only when this type has a stored row.
     */
    public void ReXcMessage(final int type)
    {
        SharedPreferences locals = getSharedPreferences("ljdj.txt", Activity.MODE_PRIVATE);
        String myphone = locals.getString("ljdj", "ljdj");
        final DBWoinfo dbWoinfo=FdtConfig.config().metadata().Selectphone(myphone);
        Log.e("=========","" + dbWoinfo.loadmessage);
        if (dbWoinfo.loadmessage!= null&&!dbWoinfo.loadmessage.contentEquals("")) {
            Boolean flag = false;
            String time = "";
            if (DBXctblistInfo.getList(type).size() == 0) {
                flag = false;
            } else {
                flag = true;
                time = DBXctblistInfo.getList(type).get(0).publishedAt;
                Log.e("=========",time);
            }
            Log.e("=========","123333333333");
            Call<COMLoadmessageResponse> call= ApiClient.getApiClient().Loadmessage(dbWoinfo.loadmessage,flag,type,time,1,20);
            call.enqueue(new Callback<COMLoadmessageResponse>() {
                @Override
                public void onResponse(Call<COMLoadmessageResponse> call, Response<COMLoadmessageResponse> response) {
                    Log.e("=========","123333333333444");
                    if(response.isSuccessful())
                    {
                        Log.e("=========","12333333332222222");
                        if (response.body().success) {
                            Log.e("=========", response.body().collection.size()+"");
                            // Walks the collection from last to first: for a size of 3, indices 2,
                            // 1 and 0 are visited, so the last item returned is appended first.
                            for (int i = response.body().collection.size(); i>0; i--) {
                                // The same stored-message check as in getXcMessage keeps messages
                                // already on screen from being appended twice.
                                if(DBXctblistInfo.UpdateInfo(response.body().collection.get(i-1).messageId)==null) {
                                    DBXctblistInfo info = new DBXctblistInfo();
                                    info.userid = dbWoinfo.userid;
                                    info.messageId = response.body().collection.get(i-1).messageId;
                                    info.senderName = response.body().collection.get(i-1).senderName;
                                    Log.e("=========", info.senderName + "");
                                    info.title = response.body().collection.get(i-1).title;
                                    info.type = type;
                                    info.publishedAt = response.body().collection.get(i-1).publishedAt;
                                    info.remark = response.body().collection.get(i-1).remark;
                                    info.isRead = true;
                                    info.firstPhotoUrl = response.body().collection.get(i-1).firstPhotoUrl;
                                    info.save();
                                    markRead(dbWoinfo, info.messageId);
                                    // Appended after the current last row: [a, b, c] plus x gives
                                    // [a, b, c, x].
                                    list.add(info);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        // Unlike getXcMessage there is no page to roll back, since this always
                        // asks for page 1.
                        OutputStream.getInstance().Fail(response,XctblistActivity.this,"all");
                    }
                }
                @Override
                public void onFailure(Call<COMLoadmessageResponse> call, Throwable t) {
                Log.e("=========",t.toString());
                }
            });
        }
    }
}
