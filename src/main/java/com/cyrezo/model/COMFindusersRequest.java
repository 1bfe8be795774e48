/*
 * Three public string fields, name, phone and userid; unset ones stay null.
 */
package com.cyrezo.model;

public class COMFindusersRequest {
    public String name;
    public String phone;
    public String userid;
}
