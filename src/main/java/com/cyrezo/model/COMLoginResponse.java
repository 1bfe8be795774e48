/*
 * Success flag, message, and a list of account entries with profile strings, a session_id and a
 * list of Links. Each Links entry pairs a rel name with an href string.
 */
package com.cyrezo.model;

import java.util.ArrayList;

public class COMLoginResponse {

    public boolean success;
    public String message;
    public ArrayList<Collections> collection;

    public static class Collections {
        public String name;
        public String practitioner_id;
        public String session_id;
        public String sex;
        public String identification_number;
        public String head_photo_url;
        public String phone_number;
        public String place_name;
        public ArrayList<Links> links;
        public String tencent_im_sign;
    }

    public static class Links {
        public String rel;
        public String href;
    }
}
