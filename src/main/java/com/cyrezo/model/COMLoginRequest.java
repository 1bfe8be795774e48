/*
 * Eight public string fields, among them login_name, password, device_token and pusher_code; unset
 * ones stay null.
 */
package com.cyrezo.model;

public class COMLoginRequest {
    public String industry_code;
    public String password;
    public String login_name;
    public String login_type;
    public String ownerType;
    public String packageName;
    public String device_token;
    public String pusher_code;
}
