/*
 * Success flag, message, and a list of person entries. Each entry has id, name, photo URL, gender
 * code and a details list of key/value Badge pairs.
 */
package com.cyrezo.model;

import java.util.ArrayList;

public class COMbadgeRespone {

    public boolean success;
    public String message;
    public ArrayList<Collections> collection;

    public static class Collections {

        public String practitionerId;
        public String name;
        public String headPhotoUrl;
        public String genderCode;
        public ArrayList<Badge> details;
    }

    public static class Badge {

        public String key;
        public String value;
    }
}
