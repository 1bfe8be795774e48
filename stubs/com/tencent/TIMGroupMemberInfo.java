/*
 * Stand-in for the Tencent IM SDK: one member of a group and the name card it has there.
 */
package com.tencent;

public class TIMGroupMemberInfo {
    private final String user;
    private final String nameCard;

    TIMGroupMemberInfo(String user, String nameCard) {
        this.user = user;
        this.nameCard = nameCard;
    }

    public String getUser() {
        return user;
    }

    public String getNameCard() {
        return nameCard;
    }
}
