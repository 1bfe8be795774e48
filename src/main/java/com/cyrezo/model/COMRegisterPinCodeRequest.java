/*
 * Four public strings: industry_code, login_name, login_type and ownerType; unset ones stay null.
 */
package com.cyrezo.model;

public class COMRegisterPinCodeRequest {
    public String industry_code;
    public String login_name;
    public String login_type;
    public String ownerType;
}
