/*
 * Plain mutable row model for the recent list, with no logic beyond its getters and setters. One
 * class serves both IM conversation rows and notice rows; which fields matter depends on the kind
 * of row. Unset fields stay null, except nick, count and xctype, which start as "", 0 and -100.
 */
package com.cyrezo.utils;

import com.tencent.TIMMessage;

/**
 * One row of the recent list: an IM conversation (name = peer id or group id, nick, last message,
 * unread count) or a notice class (xctype, xName, time, iconurl, msg). IM rows keep xctype -100.
 */
public class RecentEntity {
    private String name;
    /**
     * Starts as an empty string, so getNick returns non-null until setNick(null) is called.
     */
    private String nick = "";
    private TIMMessage message;
    private boolean isGroupMsg;
    private long count;
    /**
     * Code telling IM rows from notice rows relies on this marker, so any notice type stored
     * through setXctype must differ from -100.
     */
    private int xctype = -100;
    private String xName;
    private String time;
    private String iconurl;
    private String msg;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public TIMMessage getMessage() {
        return message;
    }

    public void setMessage(TIMMessage message) {
        this.message = message;
    }

    public boolean getIsGroupMsg() {
        return isGroupMsg;
    }

    public void setIsGroupMsg(boolean isGroupMsg) {
        this.isGroupMsg = isGroupMsg;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public int getXctype() {
        return xctype;
    }

    public void setXctype(int xctype) {
        this.xctype = xctype;
    }

    public String getXName() {
        return xName;
    }

    public void setXName(String xName) {
        this.xName = xName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
