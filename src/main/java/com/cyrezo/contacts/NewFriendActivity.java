/*
 * Shows the friend requests stored for the logged-in owner and opens the matching detail screen
 * when one is tapped. getDBNewFriendList first brings each request's state in line with the
 * contact table, then re-reads the list. init, onResume and updateNewFirends each rebuild the
 * adapter from that result, so returning to this screen shows states changed elsewhere. Pending
 * requests open AddfriendxqActivity and added ones open ContactsxqActivity, both in mode 4.
 */
package com.cyrezo.contacts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.adapter.NewFriendAdapter;
import com.cyrezo.model.DBContactsinfo;
import com.cyrezo.model.DBNewFriend;
import com.cyrezo.ty.BaseActivity;

import java.util.ArrayList;

public class NewFriendActivity extends BaseActivity {
    private static String TAG = NewFriendActivity.class.getSimpleName();
    ListView newfriendlistview;
    private ArrayList<DBNewFriend> list;
    private NewFriendAdapter madapter;
    private String myphone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newfriend);
        newfriendlistview = (ListView) findViewById(R.id.newfriendlistview);
        init();
    }

    public void init() {
        setHeaderleftTurnBack("联系人");
        setHeaderTitle("新的朋友");
        SharedPreferences sp = getSharedPreferences("login.txt", 0);
        // Owner phone from the login preferences; when nothing is stored, the literal "myphone"
        // keys every query below.
        myphone = sp.getString("myphone", "myphone");

        //更新好友信息与列表不一致的问题，例如好友信息已经删除，但是在新的朋友列表中状态信息还是已添加
        list = getDBNewFriendList();
        Log.d(TAG, "dev new firend requests size is  " + list.size());

        madapter = new NewFriendAdapter(this, list);
        newfriendlistview.setAdapter(madapter);
        newfriendlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only pending "待处理" and added "已添加" rows react to a tap, so a "已删除" row is
                // ignored. The list field is read at click time, so taps follow whatever list
                // onResume last swapped in.
                if (list.get(position).state.equals("待处理")) {
                    Intent intent = new Intent(NewFriendActivity.this, AddfriendxqActivity.class);
                    intent.putExtra("number", 4);
                    intent.putExtra("myphone", myphone);
                    intent.putExtra("userid", list.get(position).userid);
                    intent.putExtra("phone", list.get(position).phone);
                    startActivity(intent);
                } else if (list.get(position).state.equals("已添加")) {
                    Intent intent = new Intent(NewFriendActivity.this, ContactsxqActivity.class);
                    intent.putExtra("number", 4);
                    intent.putExtra("myphone", myphone);
                    intent.putExtra("phone", list.get(position).phone);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        list = getDBNewFriendList();
        // the adapter still holds the old list, so give it the new one
        madapter = new NewFriendAdapter(this, list);
        newfriendlistview.setAdapter(madapter);
    }

    /**
     * Two-way sync: an "已添加" request with no contact row for its userid becomes "已删除", and an
     * "已删除" request whose contact row exists again becomes "已添加"; pending rows keep their state.
     * Every row is saved even when unchanged, then the list is selected again so callers see the
     * stored states. The casts require Select to return an ArrayList.
     */
    private ArrayList<DBNewFriend> getDBNewFriendList() {
        //更新好友信息与列表不一致的问题，例如好友信息已经删除，但是在新的朋友列表中状态信息还是已添加
        ArrayList<DBNewFriend> listDBNewFriend = (ArrayList<DBNewFriend>) DBNewFriend.Select(myphone);
        ArrayList<DBNewFriend> backList = new ArrayList<>();
        for (DBNewFriend dBNewFriend : listDBNewFriend) {
            DBContactsinfo dBContactsinfo = DBContactsinfo.Selectuserid(myphone, dBNewFriend.userid);
            if (dBContactsinfo == null && dBNewFriend.state.contentEquals("已添加")) {
                dBNewFriend.state = "已删除";
            }
            if (dBContactsinfo != null && dBNewFriend.state.contentEquals("已删除")) {
                dBNewFriend.state = "已添加";
            }
            dBNewFriend.save();
        }
        listDBNewFriend = (ArrayList<DBNewFriend>) DBNewFriend.Select(myphone);
        return listDBNewFriend;
    }

    /**
     * Same rebuild as onResume plus a size log; it is public so it can be called from outside this
     * activity.
     */
    public void updateNewFirends() {
        list = getDBNewFriendList();
        Log.d(TAG, "dev new firend requests size is  " + list.size());
        madapter = new NewFriendAdapter(this, list);
        newfriendlistview.setAdapter(madapter);
    }

}
