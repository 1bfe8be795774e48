/*
 * Lists the user's recent conversations from the TIM SDK and filters them by display name as the
 * user types. loadRecentContent walks every conversation; system ones only update the
 * unread-system count, and each other one asynchronously asks for up to five messages and passes
 * the first non-deleted one to ProcessGroupMsg or ProcessC2CMsg. Those handlers build a
 * RecentEntity and drop any older row for the same peer, then addListItem keeps entitys ordered
 * newest first. The adapter is bound to entity, which Search refills from entitys on each
 * non-empty keystroke. Tapping a row opens ChatNewActivity for that group or user.
 */
package com.cyrezo.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.cyrezo.activity.ChatNewActivity;
import com.cyrezo.activity.MyBaseActivity;
import com.cyrezo.adapter.RecentListAdapter;
import com.cyrezo.c2c.UserInfo;
import com.cyrezo.c2c.UserInfoManagerNew;
import com.cyrezo.model.DBContactsinfo;
import com.cyrezo.utils.RecentEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchnameActivity extends MyBaseActivity implements View.OnClickListener{

        EditText etPhone;
        ImageButton imgWzxx;
        TextView tvCancel;
        LinearLayout lvClick;
        LinearLayout lvClicks;
        ListView searchlocallistview;

        private RecentListAdapter madapter;
        //最近联系人列表
        private List<RecentEntity> entity;
        /**
         * Holds the full set of recent rows, newest first, filled by the message callbacks; entity
         * keeps only the rows that match the search text and is what the adapter shows.
         */
        private List<RecentEntity> entitys;
        private String myphone;
        /**
         * Static, so every instance of this screen shares one count; it is rewritten at the start
         * of each loadRecentContent.
         */
        private static long conversation_num = 0;
        private static String TAG = "boyxx";
        /**
         * The list position that refreshList restores through setSelection; onActivityResult
         * updates it.
         */
        public int backPos = 0;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_searchlocal);


            initView();
            etPhone.setHint("输入查询联系人");
            myphone =getIntent().getStringExtra("myphone");
            Editmonitor();
            entitys = new ArrayList<RecentEntity>();
            entity = new ArrayList<RecentEntity>();
            madapter = new RecentListAdapter(this, entity);
            searchlocallistview.setAdapter(madapter);
            searchlocallistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The row comes from the adapter, which shows entity, so i is a position in
                    // the filtered list.
                    RecentEntity rowData = (RecentEntity)madapter.getItem(i);
                    Intent intent = new Intent(SearchnameActivity.this, ChatNewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Group rows carry the group ID as name and the group title as nick; C2C rows
                    // carry the peer's user name.
                    if (rowData.getIsGroupMsg()) {
                        intent.putExtra("chatType", ChatNewActivity.CHATTYPE_GROUP);
                        intent.putExtra("groupID", rowData.getName());
                        intent.putExtra("groupName",rowData.getNick());
                    }
                    else
                    {
                        intent.putExtra("chatType", ChatNewActivity.CHATTYPE_C2C);
                        intent.putExtra("userName", rowData.getName());
                        intent.putExtra("myphone",myphone);

                        // Looks up the contact under this owner first, then retries with an empty
                        // first argument; if neither lookup gives a name, an empty name extra is
                        // sent.
                        DBContactsinfo userInfo = DBContactsinfo.Selectuserid(myphone,rowData.getName());
                        if (userInfo ==null){
                            userInfo = DBContactsinfo.Selectuserid("",rowData.getName());
                        }
                        if (userInfo!=null&&userInfo.name!=null){
                            intent.putExtra("name",userInfo.name);
                        }else {
                            intent.putExtra("name","");
                        }

                    }
                    // The row position travels with the chat request; onActivityResult reads an
                    // itemPos extra from a returned result into backPos.
                    intent.putExtra("itemPos",i);
                    startActivityForResult(intent, 1);

                    finish();
                }
            });
            loadRecentContent();
        }

        private void initView() {
            etPhone=(EditText)findViewById(R.id.et_phone);
            imgWzxx=(ImageButton)findViewById(R.id.img_wzxx);
            tvCancel=(TextView)findViewById(R.id.tv_cancel);
            lvClick=(LinearLayout)findViewById(R.id.lv_click);
            lvClicks=(LinearLayout)findViewById(R.id.lv_clicks);
            searchlocallistview=(ListView)findViewById(R.id.searchlocallistview);
            findViewById(R.id.img_wzxx).setOnClickListener(this);
            findViewById(R.id.tv_cancel).setOnClickListener(this);
            findViewById(R.id.lv_click).setOnClickListener(this);
            findViewById(R.id.lv_clicks).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId()==R.id.img_wzxx){
                etPhone.setText("");
                imgWzxx.setVisibility(View.GONE);
            }else if (v.getId()==R.id.tv_cancel){
                Hidekeyboard();
                finish();
            }else if (v.getId()==R.id.lv_click){
                Hidekeyboard();
            }else if (v.getId()==R.id.lv_clicks){
                Hidekeyboard();
            }
        }

        /**
         * 监听EditText文字改变
         */
        public void Editmonitor() {
            etPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty input hides the clear button and both panels without calling Search.
                    if (s.length() == 0) {
                        imgWzxx.setVisibility(View.GONE);
                        lvClicks.setVisibility(View.GONE);
                        lvClick.setVisibility(View.GONE);
                    } else {
                        imgWzxx.setVisibility(View.VISIBLE);
                        Search();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        /**
         * 关闭输入键盘
         */
        public void Hidekeyboard() {
            InputMethodManager imms = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imms.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
        }

        /**
         * 根据输入框中的值来过滤数据并更新ListView
         */
        public void Search() {
            // Rebuilds entity from entitys, keeping a row when its nick contains the typed text
            // (case-sensitive); with empty text nothing is added.
            entity.clear();
            for (int i = 0; i < entitys.size(); i++) {
                if (etPhone.getText().toString().length()!=0){
                    if (entitys.get(i).getNick().indexOf(etPhone.getText().toString())!=-1)
                        entity.add(entitys.get(i));
                }
            }
            if (entity.size()==0){
                lvClicks.setVisibility(View.VISIBLE);
                lvClick.setVisibility(View.GONE);
            }else {
                lvClicks.setVisibility(View.GONE);
                lvClick.setVisibility(View.VISIBLE);
            }
            // entity was changed in place, so notifying the adapter built on it is enough to
            // redraw.
            madapter.notifyDataSetChanged();
        }

    public void loadRecentContent(){
        // The count is read once, so the loop visits indexes 0 to count-1 as they stood at that
        // moment.
        conversation_num = TIMManager.getInstance().getConversationCount();
        Log.v("boymessage","loadRecentContent begin:"+conversation_num);
        // Cleared here, but new rows arrive later from the async callbacks rather than inside this
        // loop.
        entitys.clear();
        for (long i =0;i<conversation_num;++i)
        {
            final TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);
            Log.d(TAG,"loadRecentContent:"+i+":"+conversation.getType()+":"+conversation.getUnreadMessageNum());
            // System conversations produce no row; only their unread count is forwarded.
            if (conversation.getType()== TIMConversationType.System)
            {
                //更新系统消息的未读条数
                UserInfoManagerNew.getInstance().setUnReadSystem(conversation.getUnreadMessageNum());
            Log.d(TAG,"setUnReadSystem:"+conversation.getUnreadMessageNum());
            }
            else {
                // Requests up to 5 messages asynchronously; the callback uses the captured
                // conversation to choose the row type once the fetch returns.
                conversation.getMessage(5, null, new TIMValueCallBack<List<TIMMessage>>() {
                    @Override
                    public void onError(int code, String desc) {
                        //错误码code和错误描述desc，可用于定位请求失败原因
                        Log.e(TAG,"get msgs failed");
                    }
                    @Override
                    public void onSuccess(List<TIMMessage> msgs) {
                        // Takes the first message, in the order returned, whose status is not
                        // HasDeleted; if every one is deleted, msg stays null and the handler
                        // returns at once.
                        if (msgs.size()>=1){
                            TIMMessage msg = null;
                            for (TIMMessage m: msgs) {
                                if (m.status() != TIMMessageStatus.HasDeleted){
                                    msg = m;
                                    break;
                                }
                            }

                            if (conversation.getType()==TIMConversationType.Group){
                                ProcessGroupMsg(msg);
                            }
                            else {
                                ProcessC2CMsg(msg);
                            }

                        }
                    }
                });

            }
        }
    }

    /**
     * Builds or replaces the row for one group conversation. If an existing row for the same group
     * has a timestamp at least as new, nothing changes: with a stored 100, an incoming 90 or 100
     * returns, while 120 removes the stored row and continues. When UserInfoManagerNew does not
     * know the group ID, the group list is fetched first and the row is added in that callback, so
     * it can arrive after rows for known groups.
     */
    private void ProcessGroupMsg(TIMMessage msg)
    {
        if (null == msg)
            return;

        final TIMMessage tmpMsg = msg;
        final TIMConversation conversation = msg.getConversation();
        final String strGroupID = conversation.getPeer();

        {
            for (int i = 0;i<entitys.size();++i)
            {
                if (entitys.get(i).getName().equals(strGroupID))
                {
                    if (entitys.get(i).getMessage().timestamp()>=tmpMsg.timestamp())
                        return;
                    else{
                        // At most one row per peer exists, so the loop stops once the stale row
                        // has been removed.
                        entitys.remove(i);
                        break;
                    }

                }
            }


            if (!UserInfoManagerNew.getInstance().getGroupID2Info().containsKey(strGroupID))
            {
                Log.d(TAG,"grp recent msg, no name,may be change "+strGroupID);
                TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
                    @Override
                    public void onError(int code, String desc) {
                        //错误码code和错误描述desc，可用于定位请求失败原因
                        Log.e(TAG,"get gruop list failed: "+code+" desc");
                    }

                    @Override
                    public void onSuccess(List<TIMGroupBaseInfo> arg0) {
                        // The four group maps are emptied and then refilled through
                        // UpdateGroupID2Name for each group the server returned.
                        UserInfoManagerNew.getInstance().getGroupID2Info().clear();
                        UserInfoManagerNew.getInstance().getPrivateGroupID2Name().clear();
                        UserInfoManagerNew.getInstance().getPublicGroupID2Name().clear();
                        UserInfoManagerNew.getInstance().getChatRoomID2Name().clear();
                        for(TIMGroupBaseInfo groupinfo : arg0){
                            UserInfoManagerNew.getInstance().UpdateGroupID2Name(groupinfo.getGroupId(),groupinfo.getGroupName(),groupinfo.getGroupType(),true);
                        }

                        RecentEntity rowData = new RecentEntity();
                        rowData.setMessage(tmpMsg);
                        rowData.setName(strGroupID);
                        rowData.setIsGroupMsg(true);

                        // The group may still be missing after the refresh; the row is then added
                        // with an empty nick instead of being dropped.
                        if (UserInfoManagerNew.getInstance().getGroupID2Info().containsKey(strGroupID)){
                            rowData.setNick(UserInfoManagerNew.getInstance().getGroupID2Info().get(strGroupID).getName());
                        }
                        else {
                            rowData.setNick("");
                            Log.e(TAG,"can't get group nmae"+strGroupID);
                        }
                        // conversation was captured before the async call, so the unread count is
                        // read when the callback runs.
                        rowData.setCount(conversation.getUnreadMessageNum());
                        addListItem(rowData);
                        refreshList();
                    }
                });
            }
            else {
                Log.d(TAG,"grp msg:"+ strGroupID+":" + UserInfoManagerNew.getInstance().getGroupID2Info().get(strGroupID) +
                        "|unreadNum:"+conversation.getUnreadMessageNum()+"|entitys size:"+entitys.size());
                RecentEntity rowData = new RecentEntity();
                rowData.setMessage(tmpMsg);
                rowData.setName(strGroupID);
                rowData.setIsGroupMsg(true);
                rowData.setNick(UserInfoManagerNew.getInstance().getGroupID2Info().get(strGroupID).getName());
                rowData.setCount(conversation.getUnreadMessageNum());
                addListItem(rowData);
                refreshList();

            }

        }
    }


    /**
     * Builds the row for one user-to-user conversation, naming it from the local contact table
     * with the same owner-first, then-fallback lookup as the click handler; the nick stays unset
     * when no name is found. The same newer-timestamp rule as ProcessGroupMsg decides whether an
     * existing row for the peer is replaced or the new one is dropped.
     */
    private void ProcessC2CMsg(TIMMessage msg)
    {
        if (null == msg)
            return;
        final TIMMessage tmpMsg = msg;
        final TIMConversation conversation = msg.getConversation();
        final String strUserName = conversation.getPeer();
        DBContactsinfo userInfo = DBContactsinfo.Selectuserid(myphone,strUserName);
        if (userInfo ==null){
            userInfo = DBContactsinfo.Selectuserid("",strUserName);
        }
        RecentEntity rowData = new RecentEntity();
        rowData.setMessage(tmpMsg);
        rowData.setName(strUserName);
        if (userInfo!=null&&userInfo.name!=null){
            rowData.setNick(userInfo.name);
        }
        rowData.setIsGroupMsg(false);
        UserInfo info = UserInfoManagerNew.getInstance().getContactsList().get(strUserName);

        rowData.setCount(conversation.getUnreadMessageNum());
        Log.d(TAG,"c2c msg:"+ strUserName+"|unreadNum:"+conversation.getUnreadMessageNum()+"|entitys size:"+entitys.size());
        {
            for (int i = 0;i<entitys.size();++i)
            {
                if (entitys.get(i).getName().equals(strUserName))
                {
                    if (entitys.get(i).getMessage().timestamp()>=tmpMsg.timestamp())
                        return;
                    else{
                        entitys.remove(i);
                        break;
                    }

                }
            }
        }
        rowData.setIsGroupMsg(false);
        addListItem(rowData);
        refreshList();
    }

    /**
     * Inserts before the first row with an older timestamp, keeping entitys newest first: with 30,
     * 20, 10 a new 25 goes to index 1, a new 20 ties and lands after the existing 20, and an older
     * row or an empty list appends at the end.
     */
    private void addListItem(RecentEntity entity){
        for (int i = 0;i<entitys.size();++i)
        {
            if (entity.getMessage().timestamp()>entitys.get(i).getMessage().timestamp())
            {
                entitys.add(i,entity);
                return;
            }
        }
        entitys.add(entity);
    }

    /**
     * Notifies the adapter bound to entity and scrolls to backPos; rows added to entitys appear
     * only after Search copies them into entity.
     */
    private void refreshList(){
        madapter.notifyDataSetChanged();
        searchlocallistview.setSelection(backPos);
    }

        @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 0 with non-null data updates backPos; if the itemPos extra is missing,
        // it becomes 2.
        if (resultCode == 0 && null != data) {
            backPos = data.getIntExtra("itemPos",2);
            Log.d(TAG,"onActivityResult:"+backPos);
        }
    }

}
