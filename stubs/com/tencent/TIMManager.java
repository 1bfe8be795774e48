/*
 * Stand-in for the Tencent IM SDK: the entry point. login makes a user the current one (any
 * non-empty signature; a user exists once logged in); the conversation calls work on that user's
 * conversations in the in-process store (IMStore).
 */
package com.tencent;

import android.content.Context;

import java.util.List;

public final class TIMManager {
    private static final TIMManager instance = new TIMManager();

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return instance;
    }

    /** Empties the store and forgets the listeners and the current user (for tests). */
    public static void reset() {
        IMStore.reset();
    }

    /** The in-process store needs no start-up. */
    public void init(Context context) {
    }

    public void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
        if (user == null || user.getIdentifier() == null || user.getIdentifier().isEmpty()) {
            IMStore.error(cb, IMStore.ERR_INVALID_PARAMETERS, "no identifier");
            return;
        }
        if (userSig == null || userSig.isEmpty()) {
            IMStore.error(cb, IMStore.ERR_USER_SIG_INVALID, "user sig invalid");
            return;
        }
        IMStore.user(user.getIdentifier()).known = true;
        IMStore.current = user.getIdentifier();
        IMStore.success(cb);
    }

    public void logout(TIMCallBack cb) {
        IMStore.current = null;
        IMStore.success(cb);
    }

    /** The identifier of the user logged in, "" when none is. */
    public String getLoginUser() {
        return IMStore.current == null ? "" : IMStore.current;
    }

    public void addMessageListener(TIMMessageListener listener) {
        IMStore.listeners.add(0, listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        IMStore.listeners.remove(listener);
    }

    /** Gets or starts a conversation of the current user; when nobody is logged in it cannot send. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        IMStore.User me = IMStore.currentUser();
        if (me == null) {
            return new TIMConversation(null, type, peer);
        }
        return IMStore.conversation(me, type, peer);
    }

    public long getConversationCount() {
        return IMStore.listed(IMStore.currentUser()).size();
    }

    /** By recency: index 0 is the conversation with the latest activity. */
    public TIMConversation getConversationByIndex(long index) {
        List<TIMConversation> list = IMStore.listed(IMStore.currentUser());
        return index >= 0 && index < list.size() ? list.get((int) index) : null;
    }

    /** Takes the conversation off the list; its messages stay. True if it was listed. */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        IMStore.User me = IMStore.currentUser();
        TIMConversation c = me == null ? null : me.conversations.get(IMStore.key(type, peer));
        if (c == null || !c.listed) {
            return false;
        }
        c.listed = false;
        c.unread = 0;
        return true;
    }

    /** Takes the conversation off the list and drops its messages. True if it existed. */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        IMStore.User me = IMStore.currentUser();
        TIMConversation c = me == null ? null : me.conversations.get(IMStore.key(type, peer));
        if (c == null) {
            return false;
        }
        c.messages.clear();
        c.unread = 0;
        c.listed = false;
        return true;
    }
}
