/*
 * Stand-in for the Tencent IM SDK: the kind of a pending friend entry (an incoming request).
 */
package com.tencent;

public enum TIMFutureFriendType {
    TIM_FUTURE_FRIEND_PENDENCY_IN_TYPE
}
