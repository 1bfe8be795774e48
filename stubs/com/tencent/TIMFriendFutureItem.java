/*
 * Stand-in for the Tencent IM SDK: one incoming friend request, from identifier.
 */
package com.tencent;

public class TIMFriendFutureItem {
    private final String identifier;
    private final String addWording;
    /** The requester's remark for the user asked, used when the request is accepted. */
    final String remark;
    final long seq;

    TIMFriendFutureItem(String identifier, String addWording, String remark, long seq) {
        this.identifier = identifier;
        this.addWording = addWording;
        this.remark = remark;
        this.seq = seq;
    }

    public String getIdentifier() {
        return identifier;
    }

    public TIMFutureFriendType getType() {
        return TIMFutureFriendType.TIM_FUTURE_FRIEND_PENDENCY_IN_TYPE;
    }

    public String getAddWording() {
        return addWording;
    }
}
