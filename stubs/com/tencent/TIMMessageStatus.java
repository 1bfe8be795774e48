/*
 * Stand-in for the Tencent IM SDK: the state of a message.
 */
package com.tencent;

public enum TIMMessageStatus {
    Sending,
    SendSucc,
    SendFail,
    HasDeleted
}
