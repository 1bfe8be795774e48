/*
 * Stand-in for the Tencent IM SDK: one conversation of one user (C2C: the other user's id as peer;
 * Group: the group id). It sends as the user it belongs to. getMessage answers newest first.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    /** The user the conversation belongs to; null for one asked for while nobody is logged in. */
    final String owner;
    private final TIMConversationType type;
    private final String peer;
    /** Oldest first. */
    final List<TIMMessage> messages = new ArrayList<>();
    long unread;
    /** False after deleteConversation: kept with its messages but left out of the list. */
    boolean listed;
    long lastSeq;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    void add(TIMMessage msg) {
        messages.add(msg);
        lastSeq = Math.max(lastSeq, msg.seq);
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public long getUnreadMessageNum() {
        return unread;
    }

    public void setReadMessage() {
        unread = 0;
    }

    /** Up to count messages older than lastMsg (all when lastMsg is null), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> result = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && result.size() < count; i--) {
            TIMMessage m = messages.get(i);
            if (lastMsg == null || m.seq < lastMsg.seq) {
                result.add(m);
            }
        }
        IMStore.success(cb, result);
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        IMStore.send(this, msg, cb);
    }
}
