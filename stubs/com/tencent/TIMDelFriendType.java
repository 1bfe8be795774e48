/*
 * Stand-in for the Tencent IM SDK: delete a friend from one's own list only, or from both lists.
 */
package com.tencent;

public enum TIMDelFriendType {
    TIM_FRIEND_DEL_SINGLE,
    TIM_FRIEND_DEL_BOTH
}
