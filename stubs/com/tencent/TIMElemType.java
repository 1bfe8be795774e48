/*
 * Stand-in for the Tencent IM SDK: the kinds of message element.
 */
package com.tencent;

public enum TIMElemType {
    Text,
    Image,
    File,
    Sound,
    GroupTips,
    Video,
    Custom
}
