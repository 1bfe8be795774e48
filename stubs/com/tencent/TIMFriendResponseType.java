/*
 * Stand-in for the Tencent IM SDK: how a friend request is answered.
 */
package com.tencent;

public enum TIMFriendResponseType {
    AgreeAndAdd,
    Reject
}
