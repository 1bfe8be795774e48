/*
 * Drives the recent-messages screen: a pull-to-refresh swipe list whose rows are chat
 * conversations from the TIM messaging SDK, topped by a header holding a search box, a no-network
 * banner and a summary row for stored notices. loadRecentContent walks the SDK's conversations and
 * asks each one for its latest messages asynchronously. The newest undeleted message goes to
 * ProcessC2CMsg or ProcessGroupMsg, which replace any older row for the same peer, place the new
 * row by timestamp through addListItem, and then call refreshList. Notice counts and times live in
 * the "Xctb" preferences and are redrawn by initxcms. A receiver registered in onCreateView and
 * removed in onDestroyView routes notice changes, network changes and unread-count changes to
 * these methods.
 */
package com.cyrezo.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.R;
import com.cyrezo.GAService.GAConfigurationServiceExt;
import com.cyrezo.activity.ChatNewActivity;
import com.cyrezo.activity.NewChatActivity;
import com.cyrezo.activity.NewGroupChatActivity;
import com.cyrezo.activity.XctbActivity;
import com.cyrezo.adapter.RecentListAdapter;
import com.cyrezo.api.ApiClient;
import com.cyrezo.c2c.UserInfo;
import com.cyrezo.c2c.UserInfoManagerNew;
import com.cyrezo.contacts.AddFriendActivity;
import com.cyrezo.contacts.ScanQRcodeActivity;
import com.cyrezo.contacts.SearchnameActivity;
import com.cyrezo.custom.Internet;
import com.cyrezo.custom.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.cyrezo.custom.swipemenulistview.SwipeMenu;
import com.cyrezo.custom.swipemenulistview.SwipeMenuCreator;
import com.cyrezo.custom.swipemenulistview.SwipeMenuItem;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.model.COMDetailmessageResponse;
import com.cyrezo.model.DBContactsinfo;
import com.cyrezo.model.DBWoinfo;
import com.cyrezo.model.DBXctblistInfo;
import com.cyrezo.model.DBXctbtypeInfo;
import com.cyrezo.ty.BaseMainActivity;
import com.cyrezo.utils.Constant;
import com.cyrezo.utils.RecentEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("NewApi")
public class MessagesFragment extends BaseNewsFragment implements View.OnClickListener , PullToRefreshSwipeMenuListView.IXListViewListener{
    /**
     * Action that MessageReceiver filters on; that receiver is only registered through
     * registerMessageReceiver, not during onCreateView.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    private MessageReceiver mMessageReceiver;
    private static String TAG =MessagesFragment.class.getSimpleName();

    /**
     * Static, so the conversation count from the last loadRecentContent pass is shared by every
     * instance of this fragment and outlives any one of them.
     */
    private static long conversation_num = 0;
    private TextView Tv_footer;//底部ListView的间隔条目
    private RecentListAdapter adapter;
    /**
     * The adapter is built on this exact list object, so the code only clears, removes from and
     * inserts into it and never assigns a new list once one exists.
     */
    private List<RecentEntity> entitys =null;//最近信息的实体类
    TextView xc_name,xc_time,xc_count,xc_content;
    ImageView xc_pic;
    LinearLayout xc;

    private LinearLayout lv_Search;//搜索
    public PullToRefreshSwipeMenuListView recentList;//消息记录的list
    /**
     * Mirrors the last onHiddenChanged value; while it is true, onResume skips reloading the list.
     */
    private boolean mHidden =false;

    private boolean fromChatActivity =false;
    /**
     * List position that refreshList scrolls to; it is set from the itemPos extra that comes back
     * from the chat screen.
     */
    public int backPos =0;
    View hearderViewLayout ;//listview的headview使用到的布局
    View footViewLayout; //listview的footview使用到的布局
    View v;
    /**
     * Recomputed on every reload pass: true when at least one system conversation has unread
     * messages.
     */
    private boolean haveNewMessage = false;

    LinearLayout net;
    /**
     * Row count recorded by the last refreshList; when offline, loadRecentContent rebuilds only if
     * entitys still has this many rows.
     */
    private int size = 0;

    /**
     * Read in onCreateView from the "login.txt" preferences, with the literal "myphone" as the
     * fallback; used for contact lookups and passed on to the search and chat screens.
     */
    private String myphone;
    ImageView ivScan;//扫描二维码的图片
    TextView tvXian;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_messages, container,false);


        // Order matters here. getChatList inflates the header and binds the xc_* views that
        // initxcms fills. PopuWindow creates the popup that onResume dismisses. The receiver is
        // registered last because its handlers call initxcms and onRefresh, which need those views
        // and the adapter.
        initView(view);

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences readlogsp = getActivity().getSharedPreferences("login.txt", 0);
        myphone = readlogsp.getString("myphone", "myphone");
        getChatList(view);
        PopuWindow();

        initxcms();
        initReceiver();
        return view;
    }

    private void initView(View view) {
        ivScan = (ImageView) view.findViewById(R.id.iv_scan);
        // ivMore is not declared in this class and so comes from the superclass; its icon switches
        // between add and add_selected as the popup opens and closes.
        ivMore = (ImageView) view.findViewById(R.id.iv_more);
        tvXian = (TextView) view.findViewById(R.id.tv_xian);
        view.findViewById(R.id.iv_scan).setOnClickListener(this);
        view.findViewById(R.id.iv_more).setOnClickListener(this);

    }

    /**
     * First rewrites the "Xctb" preferences from DBXctblistInfo: the unread total, a fixed name
     * and icon, and the time of the latest unread notice. It then reads those values back to draw
     * the notice row. Because "name" is written non-empty just before the check, the drawing
     * branch runs on every call. The time is only overwritten when an unread notice exists;
     * otherwise the previously stored time stays.
     */
    public void initxcms(){
        //存储"向程通知"的信息，以供信息展示
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("Xctb", 0).edit();
        editor.putInt("count", DBXctblistInfo.getAllUnreadnum());
        editor.putString("Msg", "喵喵喵");
        if(DBXctblistInfo.getLatestUnread()!=null){
            //去掉时间中小数点之后的部分
            String publishedAt = DBXctblistInfo.getLatestUnread().publishedAt;
            // Example: "10:20:30.45" is stored as "10:20:30"; a value with no dot is stored whole.
            int dot = publishedAt.indexOf(".");
            editor.putString("time", dot >= 0 ? publishedAt.substring(0, dot) : publishedAt);
        }
        editor.putString("name","通知消息");
        editor.putString("icon", "www.baidu.com");
        // commit() returns only after the write, so the values read back below are the ones just
        // stored.
        editor.commit();

        SharedPreferences sxc = getActivity().getSharedPreferences("Xctb",0);
        if(!sxc.getString("name","").equals("")){//名称不为空时显示通知信息
            xc.setVisibility(View.VISIBLE);
            // Badge rules: a count above 99 shows "99+" on big_3; 1 to 9 show the number on big_1;
            // 10 to 99 fall to the last branch with big_2. For example, 42 shows "42" on big_2.
            // Zero or below hides the badge with INVISIBLE, which keeps its space in the layout.
            if(sxc.getInt("count", 0)>0){//未读消息有多少条的显示
                xc_count.setVisibility(View.VISIBLE);
                if(sxc.getInt("count", 0)>99){
                    xc_count.setText("99+");
                    xc_count.setBackgroundResource(R.mipmap.unread_message_big_3);
                }else if(sxc.getInt("count", 0)>0&&sxc.getInt("count", 0)<10){
                    xc_count.setText(sxc.getInt("count", 0)+"");
                    xc_count.setBackgroundResource(R.mipmap.unread_message_big_1);
                }else{
                    xc_count.setText(sxc.getInt("count", 0)+"");
                    xc_count.setBackgroundResource(R.mipmap.unread_message_big_2);
                }
            }else{
                xc_count.setVisibility(View.INVISIBLE);
            }
            // The content line is always hidden for the notice row; only the name, time and badge
            // are shown.
            xc_content.setVisibility(View.GONE);
            xc_time.setText(sxc.getString("time",""));
            xc_name.setText(sxc.getString("name",""));
            xc.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), XctbActivity.class);
                    startActivity(intent);
                }

            });
        }
    }

    /**
     * Listens for notice-storage changes, notice pushes, "net_change" and the unread-number
     * notification. onDestroyView unregisters the same receiver object.
     */
    private void initReceiver(){
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction(Constant.XcBroadcast);
        myFilter.addAction(Constant.XcPushBroadcast);
        myFilter.addAction("net_change");
        myFilter.addAction("com.cyrezo.ty.BaseMainActivity.NOTIFY_UNREAD_MESSAGE_NUMBER");
        getActivity().registerReceiver(mBroadcastReceiver, myFilter);///注册广播接收消息（“向程通知”消息存储发生变化）
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {// 每当向程通知消息存储发生变化，更新ui
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored. Each action runs one handler: notice changes
            // redraw the notice row, pushes go to GAConfigurationServiceExt, network changes
            // toggle the banner, and unread-count changes reload the list.
            if (!TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals(Constant.XcBroadcast)) {
                    initxcms();
                }else if(intent.getAction().equals(Constant.XcPushBroadcast)){
                    GAConfigurationServiceExt.getInstance().getMessageClass(getActivity());
                } else if (intent.getAction().equals("net_change")) {
                    // A missing net_type extra defaults to 0, which is treated as no network and
                    // shows the banner.
                    int net_type = intent.getIntExtra("net_type", 0);
                    if (net_type == 0) {//没有网络
                        net.setVisibility(View.VISIBLE);
                    } else {//有网络
                        net.setVisibility(View.GONE);
                    }
                }else if(intent.getAction().equals("com.cyrezo.ty.BaseMainActivity.NOTIFY_UNREAD_MESSAGE_NUMBER")){
                    onRefresh();//这个页面的刷新
                }
            }
        }
    };

    /**
     * Builds the list view: pull-to-refresh on, pull-to-load off, and this fragment as the refresh
     * listener. It binds the adapter to entitys and adds the search/notice header. It also wires
     * search, row taps and the swipe-delete menu.
     */
    public void getChatList(View view){//获取聊天列表的所有数据
        recentList= (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_messages);
        recentList.setPullRefreshEnable(true);
        recentList.setPullLoadEnable(false);//false标识禁用上拉加载。
        recentList.setXListViewListener(this);

        // If the view is recreated while this fragment instance lives, rows already in entitys are
        // reused rather than lost.
        if (entitys == null) {//初始化recentEntity
            entitys = new ArrayList<RecentEntity>();
        }
        adapter = new RecentListAdapter(getActivity(), entitys);
        recentList.setAdapter(adapter);
        recentList.setVisibility(View.VISIBLE);

        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        hearderViewLayout= inflater1.inflate(R.layout.search_head, null);//获取布局对象里面的输入框，即顶部的搜索对话框

        lv_Search=(LinearLayout) hearderViewLayout.findViewById(R.id.lv_search);//顶部的搜索对话框
        net= (LinearLayout) hearderViewLayout.findViewById(R.id.netc);
        xc_pic = (ImageView) hearderViewLayout.findViewById(R.id.iv_avatar);//向程头像
        xc_name = (TextView) hearderViewLayout.findViewById(R.id.tv_message_name);//向程名称
        xc_time = (TextView) hearderViewLayout.findViewById(R.id.tv_message_time);//时间
        xc_count = (TextView) hearderViewLayout.findViewById(R.id.tv_message_unread_num);
        xc_content = (TextView) hearderViewLayout.findViewById(R.id.tv_message_content);

        xc = (LinearLayout) hearderViewLayout.findViewById(R.id.xc_layout);
        //显示“向程通知”相关信息（头像，名称，时间等）
        SharedPreferences sxc = getActivity().getSharedPreferences("Xctb",0);
        if(!sxc.getString("name","").equals("")){//名称不为空时显示通知信息
            if(sxc.getInt("count", 0)>0){//未读消息有多少条的显示
                xc_count.setVisibility(View.VISIBLE);
                if(sxc.getInt("count", 0)>99){
                    xc_count.setText("99+");
                    xc_count.setBackgroundResource(R.mipmap.unread_message_big_3);
                }else if(sxc.getInt("count", 0)>0&&sxc.getInt("count", 0)<10){
                    xc_count.setText(sxc.getInt("count", 0)+"");
                    xc_count.setBackgroundResource(R.mipmap.unread_message_big_1);
                }else{
                    xc_count.setText(sxc.getInt("count", 0)+"");
                    xc_count.setBackgroundResource(R.mipmap.unread_message_big_2);
                }
            }else{
                xc_count.setVisibility(View.INVISIBLE);
            }
            xc_content.setVisibility(View.GONE);
            xc_time.setText(sxc.getString("time",""));
            xc_name.setText(sxc.getString("name",""));
            xc.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), XctbActivity.class);
                    startActivity(intent);
                }

            });
            xc.setVisibility(View.VISIBLE);
        }

        recentList.addHeaderView(hearderViewLayout);//设置这是头布局，这个头布局里面有搜索框
        lv_Search.setOnClickListener(new View.OnClickListener(){//点击查找控件打开搜索页面
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getActivity(),SearchnameActivity.class);
                i.putExtra("myphone",myphone);
                startActivity(i);
            }
        });

        //该监听器实现点击整个条目都可获得响应；目前实现的是点击这类消息的条目获取点击响应，然后把bundle信息传给聊天activity，展示聊天消息页面
        recentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The code treats positions 0 and 1 as header rows, so a tap at position p maps to
                // entry p-2. With 3 entries, taps at 2, 3 and 4 open entries 0, 1 and 2; taps at
                // 0, 1 or beyond the last entry are ignored.
                if(position >1&&position< entitys.size()+2){
                    RecentEntity entity=(RecentEntity) adapter.getItem(position-2);
                    Intent intent = new Intent();
                    // Rows whose Xctype is -100 are conversations and open ChatNewActivity; any
                    // other value opens the notice list in XctbActivity.
                    if(entity.getXctype()==-100){
                        intent.setClass(getActivity(), ChatNewActivity.class);
                        // CLEAR_TOP: if a ChatNewActivity is already in the task, the activities
                        // above it are closed instead of a new copy being stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if(entity.getIsGroupMsg()) {//如果是群聊
                            intent.putExtra("chatType", ChatNewActivity.CHATTYPE_GROUP);
                            // For group rows, the entity name holds the group ID and the nick
                            // holds the group name. groupType is null when the cached group map
                            // has no entry for that ID.
                            intent.putExtra("groupID", entity.getName());
                            intent.putExtra("groupName", entity.getNick());
                            intent.putExtra("groupType",UserInfoManagerNew.getInstance().getGroupID2Info().containsKey(entity.getName()) ? UserInfoManagerNew.getInstance().getGroupID2Info().get(entity.getName()).getType() : null);
                        }else {//私聊
                            intent.putExtra("chatType", ChatNewActivity.CHATTYPE_C2C);
                            intent.putExtra("userName", entity.getName());
                            intent.putExtra("myphone", myphone);
                            Log.d(TAG,"alchen entity.getName()):"+ entity.getName());
                            // The lookup tries the current phone first and then an empty phone. If
                            // both miss, or the name is null, an empty display name is sent.
                            DBContactsinfo cc = DBContactsinfo.Selectuserid(myphone, entity.getName());//通过用户名，查找这个用户的信息
                            if (cc == null) {
                                cc = DBContactsinfo.Selectuserid("", entity.getName());//没有的话再用空号码查找
                            }
                            if (cc != null && cc.name != null) {
                                intent.putExtra("name", cc.name);
                            } else {//用户没有设置自己的昵称
                                intent.putExtra("name", "");
                            }
                        }
                        // The raw list position, including the two header slots, goes to the chat
                        // screen and returns as backPos. Request code 1 is not checked in
                        // onActivityResult, which only looks at resultCode.
                        intent.putExtra("itemPos", position);
                        startActivityForResult(intent, 1);
                    }else {
                        intent.setClass(getActivity(), XctbActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        Sideslip();//设置ListView的侧滑

        // Stops the pull indicator 1.5 s after setup, whether or not any loading has finished.
        new Handler().postDelayed(new Runnable() {//延时1500ms后停止刷新
            public void run() {
                recentList.stopRefresh();
            }
        }, 1500);
    }


    /**
     * Downloads notice details for send within the session of the account whose number is in
     * "ljdj.txt", and saves each item as an unread DBXctblistInfo. On success it broadcasts
     * XcBroadcast, which makes mBroadcastReceiver redraw the notice row, and calls
     * DBXctbtypeInfo.UpdateCount(type). A failed call stores nothing.
     */
    public void GetDetail(String send,final int type){//获取消息详情
        SharedPreferences local_login_info = getActivity().getSharedPreferences("ljdj.txt",0);
        // This local myphone hides the field and comes from a different preferences file than the
        // one onCreateView reads.
        String myphone = local_login_info.getString("ljdj", "ljdj");
        final DBWoinfo wInfo=FdtConfig.config().metadata().Selectphone(myphone);
        // Captured before the asynchronous call, so the broadcast in onResponse does not depend on
        // getActivity(), which returns null once the fragment is detached.
        final Context context = getActivity().getApplicationContext();
        Call<COMDetailmessageResponse> call = ApiClient.getApiClient().Meassagelist("http://192.168.0.234/picasso-wan/practitioner-api/v1/sessions/"+wInfo.session_id+"/messages/"+send+".json");
        call.enqueue(new Callback<COMDetailmessageResponse>() {
            @Override
            public void onResponse(Call<COMDetailmessageResponse> call, Response<COMDetailmessageResponse> response) {
                // Only a successful HTTP status together with a true success flag in the body
                // leads to anything being stored.
                if(response.isSuccessful() && response.body().success == true){
                    for(int i=0;i<response.body().collection.size();i++) {

                        DBXctblistInfo detail = new DBXctblistInfo();
                        detail.userid=wInfo.userid;// userid
                        detail.senderName = response.body().collection.get(i).publishUnitName;// 发送者名称
                        detail.title = response.body().collection.get(i).bizMessage.title;// 消息标题
                        detail.type = response.body().collection.get(i).bizMessage.messageType;// 消息类别
                        detail.publishedAt = response.body().collection.get(i).bizMessage.publishedAt;// 发布时间
                        detail.remark = response.body().collection.get(i).bizMessage.content;// 消息内容

                        // Every saved notice starts unread, so initxcms counts it through
                        // getAllUnreadnum.
                        detail.isRead = false;// 是否已读false
                        detail.firstPhotoUrl ="http://img06.tooopen.com/images/20160712/tooopen_sy_170083325566.jpg";// 发送者头像
                        detail.save();
                    }
                    Log.e("=========",""+response.body().collection.size());
                    Intent i = new Intent();
                    i.setAction(Constant.XcBroadcast);
                    context.sendBroadcast(i);
                    // sendBroadcast is asynchronous, so UpdateCount normally runs before the
                    // receiver redraws the notice row.
                    DBXctbtypeInfo.UpdateCount(type);
                }

            }

            @Override
            public void onFailure(Call<COMDetailmessageResponse> call, Throwable t) {


            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 0 is Activity.RESULT_CANCELED, which is also the result when the chat screen finishes
        // without calling setResult, for example after Back.
        if (resultCode == 0) {//从聊天activity返回到该activity
            if (data != null) {
                // If the extra is missing, 2 selects the first data row below the two header
                // positions.
                backPos = data.getIntExtra("itemPos", 2);//backPos的默认值是2
                Log.d(TAG,"onActivityResult:"+backPos );
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mHidden = hidden;
        // Reloads each time the fragment becomes visible again after being hidden by a fragment
        // transaction.
        if (!mHidden ) {
            Log.v("boymessage","进来了来了");
            loadRecentContent();
            adapter.notifyDataSetChanged();
        }
        Log.v("boymessage","来了");
        Log.v("boymessage",">>>"+TAG);
    }
    // 相应生命周期
    @Override
    public void onResume() {
        // The popup is closed and the icon and show flag are reset before super.onResume.
        // mPopupWindow is created in PopuWindow during onCreateView, so this requires the view to
        // have been built.
        mPopupWindow.dismiss();
        ivMore.setImageResource(R.mipmap.add);
        show = false;
        super.onResume();
        // While hidden, the reload is skipped; onHiddenChanged does it once the fragment becomes
        // visible.
        if (!mHidden) {
            Log.v("boymessage", "activity resume ,refresh list:" + backPos);
            loadRecentContent();
            adapter.notifyDataSetChanged();
        }
    }
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 puts this receiver ahead of lower-priority receivers when the action is
        // sent as an ordered broadcast.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        getActivity().registerReceiver(mMessageReceiver, filter);
    }

    public boolean isHaveNewMessage() {
        return haveNewMessage;
    }

    public class MessageReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(MESSAGE_RECEIVED_ACTION.equals(intent.getAction())){//这里是监听推送事件，这里不需要。
                String order = intent.getStringExtra("order");
                if(order.equals("yes")){
                }
            }

        }
    }

    /**
     * Sums the unread counts of the rows in entitys. For example, counts 2, 0 and 5 give 7; a null
     * or empty list gives 0. System conversations never become rows, so they are not included.
     */
    public long getUnreadMessageTotal() {//获取未读消息总条数
        long count = 0;
        if (entitys != null) {
            for (RecentEntity re : entitys) {
                count += re.getCount();
            }
        }
        return count;
    }

    @Override
    public void loadRecentContent() {
        if (entitys == null) {//初始化recentEntity
            entitys = new ArrayList<RecentEntity>();
        }
        if(Internet.getInstance().isOpenNetwork(getActivity())) {
            conversation_num = TIMManager.getInstance().getConversationCount();
            Log.v("boymessage", "loadRecentContent begin:" + conversation_num);
            //这里有一个问题，就是我把最新信息的数据先清空，如果没获取，就显示不了，这是正常
            entitys.clear();

            // Reset on each pass and then set by the first system conversation found with unread
            // messages.
            haveNewMessage = false;
            for (long i = 0; i < conversation_num; ++i) {
                final TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);
                Log.d(TAG,"loadRecentContent:"+i+":"+conversation.getType()+":"+conversation.getUnreadMessageNum());
                if(!haveNewMessage){
                    //如果会话列表中系统通知有未读消息，小红点要显示出来
                    if(conversation.getUnreadMessageNum() != 0 && conversation.getType() == TIMConversationType.System){
                        haveNewMessage = true;
                    }
                }
                //如果是系统消息，因为数据量很小，且不好生成快照，只设置未读计数
                if(conversation.getType() == TIMConversationType.System){
                    UserInfoManagerNew.getInstance().setUnReadSystem(conversation.getUnreadMessageNum());
                    Log.d(TAG,"setUnReadSystem:"+conversation.getUnreadMessageNum());
                }else {
                    //获取最后5条消息对话，如果有未被删除的消息，生成预览
                    conversation.getMessage(5, null, new TIMValueCallBack<List<TIMMessage>>() {
                        @Override
                        public void onError(int code, String desc) {//接口返回了错误码 code 和错误描述 desc，可用于定位请求失败原因
                            Log.e(TAG, "get msgs failed");
                        }
                        @Override
                        public void onSuccess(List<TIMMessage> msgs) {
                            if(msgs.size()<1)
                                return;

                            TIMMessage msg0 = null;//取出未被删除的消息
                            // Takes the first message in the returned list that is not HasDeleted.
                            // If all of them are deleted, msg0 stays null and the Process methods
                            // return without adding a row.
                            for (TIMMessage msg:msgs){
                                if(msg.status() != TIMMessageStatus.HasDeleted){
                                    msg0 = msg;
                                    break;
                                }
                            }
                            //保存历史消息到本地数据结构
                            if(conversation.getType() == TIMConversationType.Group){
                                ProcessGroupMsg(msg0);
                            }else {
                                ProcessC2CMsg(msg0);
                            }
                        }
                    });
                }
            }

        }else {
            // Offline, this rebuild runs only when no row has been added or removed since the last
            // refreshList.
            if(entitys.size() == size) {
                conversation_num = TIMManager.getInstance().getConversationCount();
                Log.v("boymessage", "loadRecentContent begin:" + conversation_num);
                //这里有一个问题，就是我把最新信息的数据先清空，如果没获取，就显示不了，这是正常
                entitys.clear();

                haveNewMessage = false;
                for (long i = 0; i < conversation_num; ++i) {
                    final TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);
                    Log.d(TAG,"loadRecentContent:"+i+":"+conversation.getType()+":"+conversation.getUnreadMessageNum());
                    if(!haveNewMessage){
                        //如果会话列表中系统通知有未读消息，小红点要显示出来
                        if(conversation.getUnreadMessageNum() != 0 && conversation.getType() == TIMConversationType.System){
                            haveNewMessage = true;
                        }
                    }
                    //如果是系统消息，因为数据量很小，且不好生成快照，只设置未读计数
                    if(conversation.getType() == TIMConversationType.System){
                        UserInfoManagerNew.getInstance().setUnReadSystem(conversation.getUnreadMessageNum());
                        Log.d(TAG,"setUnReadSystem:"+conversation.getUnreadMessageNum());
                    }else {
                        //获取最后5条消息对话，如果有未被删除的消息，生成预览
                        conversation.getMessage(5, null, new TIMValueCallBack<List<TIMMessage>>() {
                            @Override
                            public void onError(int code, String desc) {//接口返回了错误码 code 和错误描述 desc，可用于定位请求失败原因
                                Log.e(TAG, "get msgs failed");
                            }

                            @Override
                            public void onSuccess(List<TIMMessage> msgs) {
                                if(msgs.size()<1)
                                    return;

                                TIMMessage msg0 = null;//取出未被删除的消息
                                for (TIMMessage msg:msgs){
                                    if(msg.status() != TIMMessageStatus.HasDeleted){
                                        msg0 = msg;
                                        break;
                                    }
                                }
                                //保存历史消息到本地数据结构
                                if(conversation.getType() == TIMConversationType.Group){
                                    ProcessGroupMsg(msg0);
                                }else {
                                    ProcessC2CMsg(msg0);
                                }
                            }
                        });
                    }
                }
            }


        }
    }
    /**
     * Records the current row count in size, redraws, and scrolls to backPos. It is called after
     * each row insert, so a reload of N conversations can call it up to N times.
     */
    private void refreshList(){//刷新Listview

        recentList.setVisibility(View.VISIBLE);
        size = entitys.size();
        adapter.notifyDataSetChanged();
        recentList.setSelection(backPos);
    }



    @Override
    public void ProcessNewMsg(TIMMessage timMessage) {
        if(timMessage.status() != TIMMessageStatus.HasDeleted){
            if(timMessage.getConversation().getType() == TIMConversationType.Group){
                ProcessGroupMsg(timMessage);
            }else {
                ProcessC2CMsg(timMessage);
            }
        }
    }

    /**
     * A null message, for example when every fetched message was deleted, adds nothing. The row
     * name is the peer's user name; the nick comes from contacts, trying the current phone and
     * then an empty phone. The row's count is the conversation's unread number.
     */
    private void ProcessC2CMsg(TIMMessage timMessage){
        if(timMessage == null)
            return;

        TIMMessage tmpMsg = timMessage;
        boolean bNew = true;
        TIMConversation conversation = timMessage.getConversation();
        String strUserName = conversation.getPeer();
        DBContactsinfo cc = DBContactsinfo.Selectuserid(myphone, strUserName);//通过用户名，查找这个用户的信息
        if(cc == null){
            cc = DBContactsinfo.Selectuserid("",strUserName );
        }
        RecentEntity c2centity = new RecentEntity();
        c2centity.setMessage(tmpMsg);
        c2centity.setName(strUserName);
        if(cc != null&&cc.name !=null){
            c2centity.setNick(cc.name);
            Log.v("11name",">>>"+cc.name);
        }
        c2centity.setIsGroupMsg(false);

        UserInfo senderInfo = UserInfoManagerNew.getInstance().getContactsList().get(strUserName);
        c2centity.setCount(conversation.getUnreadMessageNum());

        Log.d(TAG,"c2c msg:"+strUserName+"|unreadNum:"+conversation.getUnreadMessageNum()+"|entitys size:"+entitys.size());
        // Looks for an existing row with the same name. If that row's message is as new or newer
        // (equal timestamps count as old), the new message is ignored. Otherwise the old row is
        // removed so it can be put back at its new place. Example: a row at 100 and a new message
        // at 120 means remove and reinsert; a new message at 100 is ignored.
        for (int i = 0; i < entitys.size(); i++) {
            RecentEntity entity2 = entitys.get(i);
            if (entity2.getName().equals(strUserName)) {
                long msgTime = entitys.get(i).getMessage().timestamp();
                if(msgTime >= tmpMsg.timestamp()){
                    //老数据无操作
                    bNew = false;

                }else {
                    entitys.remove(i);
                    //放入顺序有改变，所以要重新加入
                }
                break;
            }

        }
        if(bNew){
            c2centity.setIsGroupMsg(false);
            addListItem(c2centity);
            refreshList();
        }

    }
    /**
     * Inserts the row before the first conversation row (Xctype -100) whose timestamp is strictly
     * older, keeping rows newest first. Rows with any other Xctype are passed over. With no older
     * row, it appends. Example: timestamps 300, 200, 100 and a new 250 give an insert at index 1,
     * so 300, 250, 200, 100; a new 200 goes after the existing 200.
     */
    private void addListItem(RecentEntity c2centity){
        for (int i = 0; i < entitys.size(); i++) {
            RecentEntity entity2 = entitys.get(i);
            if(entity2.getXctype()==-100){
                if (c2centity.getMessage().timestamp() > entitys.get(i).getMessage().timestamp()) {
                    entitys.add(i, c2centity);
                    return;
                }
            }

        }
        entitys.add(c2centity);
    }
    /**
     * Uses the same replace rule as ProcessC2CMsg but returns at once for a stale message. When
     * the group ID is missing from the cached map, it reloads the joined-group list first and
     * builds the row in that callback. The old row has already been removed by then, so the group
     * has no row until onSuccess runs, and none is added if the call fails.
     */
    private void ProcessGroupMsg(TIMMessage timMessage){
        if(timMessage == null)
            return;
        final TIMMessage tmpMsg = timMessage;
        final TIMConversation conversation = timMessage.getConversation();
        final String strGroupID = conversation.getPeer();
        for (int i = 0; i < entitys.size(); i++) {
            RecentEntity entity = entitys.get(i);
            if (entity.getName().equals(strGroupID)) {
                long msgTime = entitys.get(i).getMessage().timestamp();
                if(msgTime >= tmpMsg.timestamp()){
                    //老数据无操作
                    return;
                }else {
                    entitys.remove(i);
                    //放入顺序有改变，所以要重新加入
                }
                break;
            }
        }
        if(!UserInfoManagerNew.getInstance().getGroupID2Info().containsKey(strGroupID)){
            //如果没名字，再拉一次群信息
            Log.d(TAG,"grp recent msg, no name,may be change "+strGroupID);
            TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
                @Override
                public void onError(int code, String desc) {//接口返回了错误码code和错误描述desc，可用于定位请求失败原因
                    //错误码code列表请参见错误码表
                    Log.e(TAG, "get gruop list failed: " + code + " desc");
                }

                @Override
                public void onSuccess(List<TIMGroupBaseInfo> result) {//获取自己加入的群组列表成功
                    // All four caches are emptied before refilling, so groups missing from the
                    // result drop out of them.
                    UserInfoManagerNew.getInstance().getGroupID2Info().clear();
                    UserInfoManagerNew.getInstance().getPrivateGroupID2Name().clear();
                    UserInfoManagerNew.getInstance().getPublicGroupID2Name().clear();
                    UserInfoManagerNew.getInstance().getChatRoomID2Name().clear();
                    for (TIMGroupBaseInfo info : result) {
                        UserInfoManagerNew.getInstance().UpdateGroupID2Name(info.getGroupId(), info.getGroupName(), info.getGroupType(), true);
                    }
                    RecentEntity groupEntity = new RecentEntity();
                    groupEntity.setMessage(tmpMsg);
                    //群消息name字段是群ID
                    groupEntity.setName(strGroupID);
                    groupEntity.setIsGroupMsg(true);
                    // The name can still be missing after the refresh, in which case the row shows
                    // an empty nick.
                    if(UserInfoManagerNew.getInstance().getGroupID2Info().containsKey(strGroupID)){
                        groupEntity.setNick(UserInfoManagerNew.getInstance().getGroupID2Info().get(strGroupID).getName());
                    }else {
                        groupEntity.setNick("");
                        Log.e(TAG,"can't get group nmae" + strGroupID);
                    }
                    groupEntity.setCount(conversation.getUnreadMessageNum());
                    addListItem(groupEntity);
                    refreshList();
                }
            });
        }else {
            Log.d(TAG,"grp msg:"+strGroupID+":"+String.valueOf(UserInfoManagerNew.getInstance().getGroupID2Info().get(strGroupID))+"|unreadNum:"+conversation.getUnreadMessageNum()+"|entitys size:"+entitys.size());
            // Cached path: the row is built and inserted at once, without a network call.
            RecentEntity groupEntity = new RecentEntity();
            groupEntity.setMessage(tmpMsg);
            groupEntity.setName(strGroupID);
            groupEntity.setIsGroupMsg(true);
            groupEntity.setNick(UserInfoManagerNew.getInstance().getGroupID2Info().get(strGroupID).getName());
            groupEntity.setCount(conversation.getUnreadMessageNum());
            addListItem(groupEntity);
            refreshList();
        }
    }


    @Override
    public void onDestroyView() {//在这里注销我们的注册的广播接收者实例。
        // Pairs with initReceiver from onCreateView. After this the header views are gone, so
        // broadcasts must no longer reach initxcms.
        super.onDestroyView();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        // One handler serves both toolbar icons and the popup rows, because PopuWindow registers
        // this fragment as their listener.
        if (v.getId() == R.id.iv_scan) {
            Intent i = new Intent(getActivity(), ScanQRcodeActivity.class);
            i.putExtra("number", 1);
            startActivity(i);
        }else if (v.getId() == R.id.iv_more) {
            // show tracks the icon state; lv_all and onResume reset it together with the popup.
            showpopu();
            if (show){
                ivMore.setImageResource(R.mipmap.add);
                show = false;
            }else {
                ivMore.setImageResource(R.mipmap.add_selected);
                show = true;
            }
        }else if (v.getId() ==R.id.lv_all){
            // lv_all only closes the popup. The three actions below leave it open, and onResume
            // dismisses it when this screen comes back.
            mPopupWindow.dismiss();
            ivMore.setImageResource(R.mipmap.add);
            show = false;
        }else if (v.getId() ==R.id.lv_chat){
            Intent i=new Intent(getActivity(),NewChatActivity.class);
            startActivity(i);
        }else if (v.getId() ==R.id.lv_add){
            Intent i=new Intent(getActivity(),AddFriendActivity.class);
            i.putExtra("number", 2);
            startActivity(i);
        }else if (v.getId() ==R.id.lv_group){
            Intent i=new Intent(getActivity(), NewGroupChatActivity.class);
            startActivity(i);
        }
    }

    /**
     * Builds the popup at full width and height and routes its four rows to onClick. It must run
     * before showpopu or onResume use mPopupWindow.
     */
    public void PopuWindow() {
        v = LayoutInflater.from(getActivity()).inflate(R.layout.popu_messages, null);
        mPopupWindow = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout lv_all = (LinearLayout) v.findViewById(R.id.lv_all);
        LinearLayout lv_chat = (LinearLayout) v.findViewById(R.id.lv_chat);
        LinearLayout lv_add = (LinearLayout) v.findViewById(R.id.lv_add);
        LinearLayout lv_group = (LinearLayout) v.findViewById(R.id.lv_group);
        lv_all.setOnClickListener(this);
        lv_chat.setOnClickListener(this);
        lv_add.setOnClickListener(this);
        lv_group.setOnClickListener(this);
    }
    public void showpopu(){
        if(mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }else {
            // Shown directly below tvXian with no offset.
            mPopupWindow.showAsDropDown(tvXian, 0, 0);
        }
    }


    /**
     * Milliseconds before a pull refresh's indicator is stopped.
     */
    private final static int LOAD_REFRESH_DELAY_TIME = 2000;
    @Override
    public void onRefresh() {
        // Does nothing until getChatList has created the adapter.
        if (adapter != null) {

            loadRecentContent();

            adapter.notifyDataSetChanged();

            // The indicator stops after a fixed 2 s, regardless of whether the asynchronous loads
            // have finished.
            new Handler().postDelayed(new Runnable() {

                public void run() {
                    recentList.stopRefresh();// 停止刷新
                }
            }, LOAD_REFRESH_DELAY_TIME);
        }
    }
    @Override
    public void onLoadMore() {

        // Pull-to-load is disabled in getChatList, so any load request is simply stopped.
        recentList.stopLoadMore();

    }
    /**
     * Each row is assumed to be 100 px. The margin subtracted depends on the screen height band:
     * 700 at 1300 or more, 500 from 1000, 300 from 800, 200 from 320, and 100 below that. Example:
     * a 1920 px screen, a 200 px header and 3 rows give 1920-700-200-300 = 720. The header height
     * is 0 until the header has been laid out.
     */
    public void FooterHeight(){//根据listview中数据的条目数量，自动设置最后一条的高度。
        Log.v("boyss",">>>"+entitys.size());
        WindowManager wm1 = getActivity().getWindowManager();
        Display display1 = wm1.getDefaultDisplay();
        int screenHeight =  display1.getHeight();
        int ssheight = hearderViewLayout.getHeight();
        int listheight=entitys.size()*100;
        int footerheight;
        if(screenHeight>=1300){
            footerheight = screenHeight-700-ssheight-listheight;
        }else if( screenHeight >= 1000 && screenHeight <1300){
            footerheight = screenHeight-500-ssheight-listheight;
        }else if( screenHeight >= 800&& screenHeight <1000){
            footerheight = screenHeight-300-ssheight-listheight;
        }else if( screenHeight >= 320&& screenHeight <800){
            footerheight = screenHeight-200-ssheight-listheight;
        }else{
            footerheight = screenHeight-100-ssheight-listheight;
        }
        Tv_footer.setHeight(footerheight);

    }
    /**
     * Adds one red delete button, 70 dp wide, at menu index 0. Online, it deletes the conversation
     * through the SDK and rebuilds the list; offline, it removes only the local row.
     */
    public void Sideslip() {//侧滑的实现，先定义，再通过“recentList.setMenuCreator(creator)”使用生效。
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // 简单的删除 实现
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(70));
                // set item title
                deleteItem.setTitle("删除");

                deleteItem.setTitleSize(16);

                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        recentList.setMenuCreator(creator);

        // 设置ListView的滑动删除的监听
        recentList.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the button's position within the swipe menu; only index 0 exists.
                switch (index) {
                    case 0://当用户点击删除按钮的时候
                        if(Internet.getInstance().isOpenNetwork(getActivity())){
                        // Online, only conversation rows (Xctype -100) are deleted, using the
                        // conversation type and peer of the row's message; other rows do nothing.
                        // On success the list is rebuilt and the unread-number broadcast goes out
                        // so listeners update their totals.
                        if(entitys.get(position).getXctype()==-100){
                            RecentEntity entity=(RecentEntity) adapter.getItem(position);
                            boolean deletesuc = TIMManager.getInstance().deleteConversation(entity.getMessage().getConversation().getType(),entity.getMessage().getConversation().getPeer());
                            Log.d(TAG,"delete result:"+deletesuc);
                            if(deletesuc) {
                                loadRecentContent();
                                adapter.notifyDataSetChanged();
                                getActivity().sendBroadcast(new Intent(BaseMainActivity.RECEIVER_ACTION_NOTIFY_UNREAD_MESSAGE_NUMBER));
                            }
                        }}
                        else {
                            // The conversation still exists in the SDK. refreshList is not called
                            // here, so size keeps the old count and an offline reload will not
                            // restore the row.
                            entitys.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Example: 70 dp at density 3.0 gives 210 px; the cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
