/*
 * Stand-in for the Tencent IM SDK: a message. Once sent it belongs to a conversation; the sender and
 * each receiver hold their own copy. timestamp() is in seconds.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    String sender;
    boolean self;
    TIMConversation conversation;
    long time = System.currentTimeMillis() / 1000;
    /** Shared by all copies of one message; orders the messages of the store. */
    long seq;
    TIMMessageStatus status = TIMMessageStatus.Sending;

    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public long getElementCount() {
        return elems.size();
    }

    /** Null when i is out of range. */
    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public boolean isSelf() {
        return self;
    }

    public String getSender() {
        return sender;
    }

    public long timestamp() {
        return time;
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** The receiver's copy, kept in its conversation to. */
    TIMMessage copyFor(TIMConversation to) {
        TIMMessage copy = new TIMMessage();
        copy.elems.addAll(elems);
        copy.sender = sender;
        copy.self = false;
        copy.conversation = to;
        copy.time = time;
        copy.seq = seq;
        copy.status = status;
        return copy;
    }
}
