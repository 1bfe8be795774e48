/*
 * Lists the IM groups of the current user, filtered by the groupType extra when it is set, and
 * opens the group chat for a tapped row. onCreate binds the adapter to the groups list and then
 * asks the TIM group manager for the groups asynchronously, so the list starts empty. onSuccess
 * refills it in place and notifies the adapter. Every group returned, kept or filtered out, is
 * also recorded in the UserInfoManagerNew cache. The list view is found after super.onCreate, so
 * the inherited layout must already be set.
 */
package com.cyrezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.R;
import com.cyrezo.adapter.GroupChatAdapter;
import com.cyrezo.c2c.UserInfoManagerNew;
import com.cyrezo.contacts.GroupChatActivity;
import com.cyrezo.model.DBNewFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群聊：GroupChatActivity 的界面，列出当前用户 extra groupType 类型的 IM 群组，点击进入群聊。
 * 每个群组用一行 DBNewFriend 显示（userid = 群 ID，name = 群名，不保存）。
 */
public class GroupListActivity extends GroupChatActivity {
    private static final String TAG = GroupListActivity.class.getSimpleName();
    /**
     * The adapter holds this same list. Change it in place, then call notifyDataSetChanged.
     */
    private final ArrayList<DBNewFriend> groups = new ArrayList<DBNewFriend>();
    private GroupChatAdapter groupAdapter;
    private String groupType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null means no filter: all groups are shown.
        groupType = getIntent().getStringExtra("groupType");
        ListView listView = (ListView) findViewById(R.id.groupchatlistview);
        groupAdapter = new GroupChatAdapter(this, groups);
        listView.setAdapter(groupAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position equals the index in groups, since the adapter reads this list
                // directly.
                DBNewFriend group = groups.get(position);
                Intent intent = new Intent(GroupListActivity.this, ChatNewActivity.class);
                intent.putExtra("chatType", ChatNewActivity.CHATTYPE_GROUP);
                intent.putExtra("groupID", group.userid);
                intent.putExtra("groupName", group.name);
                intent.putExtra("groupType", groupType);
                // Read from the login.txt preferences. When nothing is stored, the literal default
                // "myphone" is sent.
                intent.putExtra("myphone", getSharedPreferences("login.txt", 0).getString("myphone", "myphone"));
                startActivity(intent);
            }
        });
        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onError(int code, String desc) {
                // On error the list keeps whatever it held, which is empty on first load.
                Log.e(TAG, "get group list failed: " + code + " " + desc);
                Toast.makeText(GroupListActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<TIMGroupBaseInfo> result) {
                // Cleared so a repeated success does not add each group twice.
                groups.clear();
                for (TIMGroupBaseInfo info : result) {
                    // Runs before the filter, so the cache receives every group.
                    UserInfoManagerNew.getInstance().UpdateGroupID2Name(info.getGroupId(), info.getGroupName(), info.getGroupType(), true);
                    // The match is exact and case-sensitive. Example: with groupType "Private", a
                    // group of type "Public" is cached but gets no row.
                    if (groupType == null || groupType.equals(info.getGroupType())) {
                        DBNewFriend group = new DBNewFriend();
                        group.userid = info.getGroupId();
                        group.name = info.getGroupName();
                        groups.add(group);
                    }
                }
                // Needed because the adapter sees the mutated list only after this notification.
                groupAdapter.notifyDataSetChanged();
            }
        });
    }
}
