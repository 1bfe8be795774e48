/*
 * Stand-in for the Tencent IM SDK (its server side and local cache): the one process-wide store
 * behind TIMManager, TIMConversation, TIMFriendshipManager and TIMGroupManager. Per user it keeps
 * the conversations with their messages and unread counts, the friends with their profiles and the
 * incoming friend requests; it also keeps the groups with their members and name cards. Callbacks
 * and listeners run on the main thread.
 */
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.ak;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class IMStore {
    static final int ERR_PEER_NOT_LOGGED_IN = 6011;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_USER_SIG_INVALID = 70001;
    static final int ERR_NOT_GROUP_MEMBER = 10007;
    static final int ERR_GROUP_NOT_FOUND = 10010;

    static final class User {
        final String id;
        /** True once the user logged in: only such users can be written to or befriended. */
        boolean known;
        /** One object per type and peer for good: deleting a conversation only unlists it. */
        final Map<String, TIMConversation> conversations = new HashMap<>();
        final Map<String, TIMUserProfile> friends = new LinkedHashMap<>();
        /** Incoming friend requests, oldest first. */
        final List<TIMFriendFutureItem> requests = new ArrayList<>();

        User(String id) {
            this.id = id;
        }
    }

    static final class Group {
        final String id;
        final String type;
        final String name;
        /** Member identifier to name card, in joining order. */
        final Map<String, String> members = new LinkedHashMap<>();

        Group(String id, String type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
        }
    }

    private static final Map<String, User> users = new HashMap<>();
    static final Map<String, Group> groups = new LinkedHashMap<>();
    /** Newest registered first. */
    static final List<TIMMessageListener> listeners = new ArrayList<>();
    static String current;
    private static long seq;

    private IMStore() {
    }

    static void reset() {
        users.clear();
        groups.clear();
        listeners.clear();
        current = null;
    }

    static long nextSeq() {
        return ++seq;
    }

    static User user(String id) {
        User u = users.get(id);
        if (u == null) {
            u = new User(id);
            users.put(id, u);
        }
        return u;
    }

    /** A user who has logged in at least once, or null. */
    static User known(String id) {
        User u = users.get(id);
        return u != null && u.known ? u : null;
    }

    static User currentUser() {
        return current == null ? null : users.get(current);
    }

    static String key(TIMConversationType type, String peer) {
        return type + "/" + peer;
    }

    static TIMConversation conversation(User u, TIMConversationType type, String peer) {
        TIMConversation c = u.conversations.get(key(type, peer));
        if (c == null) {
            c = new TIMConversation(u.id, type, peer);
            u.conversations.put(key(type, peer), c);
        }
        if (!c.listed) {
            c.listed = true;
            c.lastSeq = nextSeq();
        }
        return c;
    }

    /** The listed conversations of a user, most recent activity first. */
    static List<TIMConversation> listed(User u) {
        List<TIMConversation> list = new ArrayList<>();
        if (u == null) {
            return list;
        }
        for (TIMConversation c : u.conversations.values()) {
            if (c.listed) {
                list.add(c);
            }
        }
        Collections.sort(list, new Comparator<TIMConversation>() {
            @Override
            public int compare(TIMConversation a, TIMConversation b) {
                return Long.compare(b.lastSeq, a.lastSeq);
            }
        });
        return list;
    }

    /**
     * Sends msg as the owner of conversation from: C2C to the peer, Group to every other member.
     * Each receiver gets its own copy in its conversation, unread + 1; the listeners see the copy
     * when the receiver is the user logged in.
     */
    static void send(TIMConversation from, TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        if (from.owner == null) {
            error(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        msg.sender = from.owner;
        msg.self = true;
        msg.conversation = from;
        msg.time = System.currentTimeMillis() / 1000;
        msg.seq = nextSeq();
        from.add(msg);
        from.listed = true;

        List<String> receivers = new ArrayList<>();
        if (from.getType() == TIMConversationType.C2C) {
            if (known(from.getPeer()) == null) {
                msg.status = TIMMessageStatus.SendFail;
                error(cb, ERR_PEER_NOT_LOGGED_IN, "peer has never logged in");
                return;
            }
            receivers.add(from.getPeer());
        } else if (from.getType() == TIMConversationType.Group) {
            Group g = groups.get(from.getPeer());
            if (g == null) {
                msg.status = TIMMessageStatus.SendFail;
                error(cb, ERR_GROUP_NOT_FOUND, "group not found");
                return;
            }
            if (!g.members.containsKey(from.owner)) {
                msg.status = TIMMessageStatus.SendFail;
                error(cb, ERR_NOT_GROUP_MEMBER, "not a group member");
                return;
            }
            for (String member : g.members.keySet()) {
                if (!member.equals(from.owner)) {
                    receivers.add(member);
                }
            }
        } else {
            msg.status = TIMMessageStatus.SendFail;
            error(cb, ERR_INVALID_PARAMETERS, "cannot send to a system conversation");
            return;
        }
        msg.status = TIMMessageStatus.SendSucc;
        success(cb, msg);

        for (String r : receivers) {
            String peer = from.getType() == TIMConversationType.C2C ? from.owner : from.getPeer();
            TIMConversation to = conversation(user(r), from.getType(), peer);
            TIMMessage copy = msg.copyFor(to);
            to.add(copy);
            to.unread++;
            if (r.equals(current)) {
                deliver(copy);
            }
        }
    }

    /** Newest listener first; one that returns true stops the chain. */
    private static void deliver(TIMMessage msg) {
        final List<TIMMessage> batch = new ArrayList<>();
        batch.add(msg);
        post(new Runnable() {
            @Override
            public void run() {
                for (TIMMessageListener l : new ArrayList<>(listeners)) {
                    if (l.onNewMessages(batch)) {
                        break;
                    }
                }
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void success(final TIMCallBack cb) {
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    static <T> void success(final TIMValueCallBack<T> cb, final T value) {
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(value);
            }
        });
    }

    static void error(TIMCallBack cb, int code, String desc) {
        ak.postError(cb, code, desc);
    }

    static <T> void error(final TIMValueCallBack<T> cb, int code, String desc) {
        ak.postError(cb == null ? null : new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                cb.onError(code, desc);
            }

            @Override
            public void onSuccess() {
            }
        }, code, desc);
    }
}
