/*
 * Two public strings, push_token and pusher_code; unset ones stay null.
 */
package com.cyrezo.model;

public class COMLogoutRequest {
    public String push_token;
    public String pusher_code;
}
