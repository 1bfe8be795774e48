/*
 * Stand-in for the Tencent IM SDK: the answer to a friend request received from identifier.
 */
package com.tencent;

public class TIMFriendAddResponse {
    private String identifier;
    private String remark = "";
    private TIMFriendResponseType type;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setType(TIMFriendResponseType type) {
        this.type = type;
    }

    public TIMFriendResponseType getType() {
        return type;
    }
}
