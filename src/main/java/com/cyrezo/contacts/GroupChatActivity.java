/*
 * Lists group chats with GroupChatAdapter over DBNewFriend rows selected with the literal key
 * "userid". The list is loaded once in onCreate and never refreshed, and tapping an item does
 * nothing.
 */
package com.cyrezo.contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.adapter.GroupChatAdapter;
import com.cyrezo.model.DBNewFriend;
import com.cyrezo.ty.BaseActivity;

import java.util.ArrayList;

public class GroupChatActivity extends BaseActivity {
    private ArrayList<DBNewFriend> list;
    ListView groupchatlistview;
    private GroupChatAdapter madapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupchat);
        groupchatlistview = (ListView) findViewById(R.id.groupchatlistview);
        init();
        list = new ArrayList<>();
        list.addAll(DBNewFriend.Select("userid"));
        madapter = new GroupChatAdapter(this, list);
        groupchatlistview.setAdapter(madapter);
        groupchatlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Sets the header; it runs before the list is built.
     */
    public void init() {
        setHeaderTitle("我的群聊");
        setHeaderleftTurnBack("联系人");
    }
}
