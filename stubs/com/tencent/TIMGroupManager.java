/*
 * Stand-in for the Tencent IM SDK: groups. The current user creates a group with itself and the
 * given users as members; members carry name cards; a message to the group reaches every member.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Groups live only in the in-process IMStore, and createGroup makes the id from a store counter
 * instead of getting it from the SDK's server. Members join at once with an empty name card.
 */
public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    private TIMGroupManager() {
    }

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /** Answers the new group's id. */
    public void createGroup(String type, List<String> members, String name, TIMValueCallBack<String> cb) {
        IMStore.User me = IMStore.currentUser();
        if (me == null) {
            IMStore.error(cb, IMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        IMStore.Group g = new IMStore.Group("group_" + IMStore.nextSeq(), type, name);
        g.members.put(me.id, "");
        for (String member : members) {
            if (member != null && !g.members.containsKey(member)) {
                g.members.put(member, "");
            }
        }
        IMStore.groups.put(g.id, g);
        IMStore.success(cb, g.id);
    }

    public void modifyGroupMemberInfoSetNameCard(String groupId, String identifier, String nameCard, TIMCallBack cb) {
        IMStore.User me = IMStore.currentUser();
        if (me == null) {
            IMStore.error(cb, IMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        IMStore.Group g = IMStore.groups.get(groupId);
        if (g == null) {
            IMStore.error(cb, IMStore.ERR_GROUP_NOT_FOUND, "group not found");
            return;
        }
        if (!g.members.containsKey(me.id) || !g.members.containsKey(identifier)) {
            IMStore.error(cb, IMStore.ERR_NOT_GROUP_MEMBER, "not a group member");
            return;
        }
        g.members.put(identifier, nameCard);
        IMStore.success(cb);
    }

    /** The groups the current user is a member of. */
    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        IMStore.User me = IMStore.currentUser();
        if (me == null) {
            IMStore.error(cb, IMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMGroupBaseInfo> list = new ArrayList<>();
        for (IMStore.Group g : IMStore.groups.values()) {
            if (g.members.containsKey(me.id)) {
                list.add(new TIMGroupBaseInfo(g.id, g.name, g.type));
            }
        }
        IMStore.success(cb, list);
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        IMStore.User me = IMStore.currentUser();
        if (me == null) {
            IMStore.error(cb, IMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        IMStore.Group g = IMStore.groups.get(groupId);
        if (g == null) {
            IMStore.error(cb, IMStore.ERR_GROUP_NOT_FOUND, "group not found");
            return;
        }
        List<TIMGroupMemberInfo> list = new ArrayList<>();
        for (Map.Entry<String, String> e : g.members.entrySet()) {
            list.add(new TIMGroupMemberInfo(e.getKey(), e.getValue()));
        }
        IMStore.success(cb, list);
    }
}
