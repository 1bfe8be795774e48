/*
 * Success flag, message, and a list of user entries with id, phone, name, photo URL and gender
 * code strings.
 */
package com.cyrezo.model;

import java.util.ArrayList;

public class COMFindusersResponse {
    public boolean success;
    public String message;
    public ArrayList<Collections> collection;

    public static class Collections {
        public String practitionerId;
        public String phoneNumber;
        public String name;
        public String headPhotoUrl;
        public String genderCode;
    }
}
