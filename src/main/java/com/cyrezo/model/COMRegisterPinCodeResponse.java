/*
 * Success flag, message, a top-level hint string, and a list of entries, each with rel/href Links,
 * an error_msg and a phone_number.
 */
package com.cyrezo.model;

import java.util.ArrayList;

public class COMRegisterPinCodeResponse {
    public boolean success;
    public String message;
    public ArrayList<Collections> collection;
    public String hint;
    public static class Collections {
        public ArrayList<Links> links;
        public String error_msg;
        public String phone_number;
    }

    public static class Links {
        public String rel;
        public String href;
    }

}
