/*
 * Stand-in for the Tencent IM SDK: one friend request to send (also names a friend to delete).
 */
package com.tencent;

public class TIMAddFriendRequest {
    private String identifier;
    private String addWording = "";
    private String remark = "";
    private String addrSource = "";

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setAddWording(String addWording) {
        this.addWording = addWording;
    }

    public String getAddWording() {
        return addWording;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setAddrSource(String addrSource) {
        this.addrSource = addrSource;
    }

    public String getAddrSource() {
        return addrSource;
    }
}
