package com.cyrezo.model;

public class ChangePasswordInfo {
    public String industry_code;
    public String login_name;
    public String login_type;
    public String ownerType;
    /**
     * old_password and password are kept separate. Both stay null unless set.
     */
    public String old_password;
    public String password;
}
