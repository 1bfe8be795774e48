/*
 * Six public strings, among them login_name, sms_token and password; unset ones stay null.
 */
package com.cyrezo.model;

public class COMRegisterRequest {
    public String industry_code;
    public String login_name;
    public String login_type;
    public String ownerType;
    public String sms_token;
    public String password;

}
