package com.cyrezo.c2c;

/**
 * An IM friend as the friend list gives it: identifier, nick name and remark.
 */
public class UserInfo {
    private String identifier;
    private String nick;
    private String remark;

    public UserInfo(String identifier, String nick, String remark) {
        this.identifier = identifier;
        this.nick = nick;
        this.remark = remark;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNick() {
        return nick;
    }

    public String getRemark() {
        return remark;
    }
}
