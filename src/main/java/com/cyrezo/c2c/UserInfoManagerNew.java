package com.cyrezo.c2c;

import com.cyrezo.utils.Constant;
import com.cyrezo.utils.GroupInfo;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory cache of the IM friends and groups of the user logged in, and of the unread count of
 * the system conversation.
 */
public class UserInfoManagerNew {
    private static UserInfoManagerNew instance;

    private Map<String, UserInfo> contactsList = new HashMap<String, UserInfo>();
    private Map<String, GroupInfo> groupID2Info = new HashMap<String, GroupInfo>();
    private Map<String, String> privateGroupID2Name = new HashMap<String, String>();
    private Map<String, String> publicGroupID2Name = new HashMap<String, String>();
    private Map<String, String> chatRoomID2Name = new HashMap<String, String>();
    private long unReadSystem;

    public static synchronized UserInfoManagerNew getInstance() {
        if (instance == null) {
            instance = new UserInfoManagerNew();
        }
        return instance;
    }

    public Map<String, UserInfo> getContactsList() {
        return contactsList;
    }

    public Map<String, GroupInfo> getGroupID2Info() {
        return groupID2Info;
    }

    public Map<String, String> getPrivateGroupID2Name() {
        return privateGroupID2Name;
    }

    public Map<String, String> getPublicGroupID2Name() {
        return publicGroupID2Name;
    }

    public Map<String, String> getChatRoomID2Name() {
        return chatRoomID2Name;
    }

    /**
     * Records the group and files its name under its type; bNotify is kept for the callers' sake
     * (nothing listens to the cache).
     */
    public void UpdateGroupID2Name(String groupId, String groupName, String groupType, boolean bNotify) {
        groupID2Info.put(groupId, new GroupInfo(groupName, groupType));
        if (Constant.TYPE_PRIVATE_GROUP.equals(groupType)) {
            privateGroupID2Name.put(groupId, groupName);
        } else if (Constant.TYPE_PUBLIC_GROUP.equals(groupType)) {
            publicGroupID2Name.put(groupId, groupName);
        } else if (Constant.TYPE_CHAT_ROOM.equals(groupType)) {
            chatRoomID2Name.put(groupId, groupName);
        }
    }

    /**
     * Refreshes one identifier from the IM friend list: kept with its profile while a friend,
     * dropped otherwise.
     */
    public void UpdateContactList(final String identifier) {
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                contactsList.remove(identifier);
                for (TIMUserProfile profile : profiles) {
                    if (profile.getIdentifier().equals(identifier)) {
                        contactsList.put(identifier, new UserInfo(identifier, profile.getNickName(), profile.getRemark()));
                    }
                }
            }
        });
    }

    public long getUnReadSystem() {
        return unReadSystem;
    }

    public void setUnReadSystem(long unReadSystem) {
        this.unReadSystem = unReadSystem;
    }
}
