package com.cyrezo.utils;

/**
 * Name and type ("Private", "Public", "ChatRoom") of an IM group the user is in.
 */
public class GroupInfo {
    private String name;
    private String type;

    public GroupInfo(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
