/*
 * Stand-in for the Tencent IM SDK: the outcome of a friend call for one user.
 */
package com.tencent;

public enum TIMFriendStatus {
    TIM_FRIEND_STATUS_SUCC,
    /** No such user: it has never logged in (or it is the caller). */
    TIM_FRIEND_STATUS_UNKNOWN,
    TIM_ADD_FRIEND_STATUS_PENDING,
    TIM_ADD_FRIEND_STATUS_ALREADY_FRIEND,
    /** Answered a request that is not there. */
    TIM_RESPONSE_FRIEND_STATUS_NO_REQ,
    /** Deleted a user who is not a friend. */
    TIM_DEL_FRIEND_STATUS_NO_FRIEND
}
