/*
 * Stand-in for the Tencent IM SDK: a friend as seen by the user who has it in the friend list.
 */
package com.tencent;

public class TIMUserProfile {
    private final String identifier;
    private final String nickName;
    private final String remark;

    TIMUserProfile(String identifier, String nickName, String remark) {
        this.identifier = identifier;
        this.nickName = nickName;
        this.remark = remark;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRemark() {
        return remark;
    }
}
