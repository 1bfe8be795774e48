/*
 * Supplies one row per group member identifier for a member list. Two reserved identifiers,
 * system_invite_friend_to_group and system_delete_group_member, show the add or delete icon with
 * an empty name. Any other identifier has its name and avatar filled in by
 * SyncUtil.syncNameAndPic. The adapter reads from the list it was given and never changes it.
 */
package com.cyrezo.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.utils.SyncUtil;

import java.util.List;

/**
 * 群组成员适配器
 *
 */
public class GroupMemberAdapter extends BaseAdapter{
    private static final String TAG = GroupMemberAdapter.class.getSimpleName();
    List<String> list;
    SparseIntArray positionOfSection;
    SparseIntArray sectionOfPosition;

    private List<String> listMemeber;
    private LayoutInflater inflater;
    private String myphone;
    private String groupId;

    /**
     * Keeps the caller's list itself, so the caller's changes to it show after
     * notifyDataSetChanged; myphone falls back to "myphone" when no login value is stored.
     */
    public GroupMemberAdapter(Context cxt, String groupId, List<String> res) {
        myphone = cxt.getSharedPreferences("login.txt", Activity.MODE_PRIVATE).getString("myphone", "myphone");
        this.groupId = groupId;
        listMemeber = res;
        inflater = LayoutInflater.from(cxt);
    }

    @Override
    public int getCount() {
        return listMemeber.size();
    }

    @Override
    public Object getItem(int i) {
        return listMemeber.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates and caches the two child views only for a new row; recycled rows reuse the
        // holder kept in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_group_member, null);
            holder = new ViewHolder();
            holder.userName = (TextView) view.findViewById(R.id.tv_username);
            holder.avatar = (ImageView) view.findViewById(R.id.im_avatar);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String identify = listMemeber.get(i);
        Log.d(TAG, "String name = listMemeber.get(position); is " + identify);
        // The literal is compared first, so a null identifier falls through to the member branch
        // instead of throwing here.
        if ("system_invite_friend_to_group".equals(identify)) {
            holder.avatar.setImageResource(R.mipmap.add_friends);
            holder.userName.setText("");
        }
        else if("system_delete_group_member".equals(identify)){
            holder.avatar.setImageResource(R.mipmap.delete_friends);
            holder.userName.setText("");
        }
        else {

            holder.userName.setVisibility(View.VISIBLE);
            holder.avatar = (ImageView) view.findViewById(R.id.im_avatar);

            // Name and picture are set by SyncUtil for this identifier; the adapter itself does no
            // loading.
            SyncUtil.syncNameAndPic(identify, holder.userName, holder.avatar);
        }
        Log.d(TAG, "end show groupinfo view");
        return view;
    }

    private static class ViewHolder {
        TextView userName;
        ImageView avatar;
    }

}
