/*
 * Shows the members of one group in a grid: onCreate binds the grid view, then init reads the
 * member list and group ID from the launching intent and hands both to GroupMemberAdapter.
 */
package com.cyrezo.activity;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.adapter.GroupMemberAdapter;
import com.cyrezo.ty.BaseActivity;
import com.cyrezo.view.MyGridView;

import java.util.ArrayList;

public class AllGroupMemberActivity extends BaseActivity {
    MyGridView gvMembers;
    public GroupMemberAdapter mAdapter;
    private ArrayList<String> mListMember;
    private String mStrGroupID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allgroupmember);
        gvMembers = (MyGridView) findViewById(R.id.gv_members);
        // init sets the adapter on gvMembers, so it has to run after the grid is looked up above.
        init();
    }

    public void init() {
        setHeaderTitle("所有群成员");
        setHeaderleftTurnBack("");

        Intent intent = getIntent();
        // The member list arrives under the extra key "me". If that extra is absent, the value is
        // null and is passed to the adapter as is.
        mListMember = intent.getStringArrayListExtra("me");
        mStrGroupID = intent.getStringExtra("groupID");
        mAdapter = new GroupMemberAdapter(this, mStrGroupID, mListMember);
        gvMembers.setAdapter(mAdapter);
    }
}
