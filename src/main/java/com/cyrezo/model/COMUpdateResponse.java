/*
 * Success flag, message, and a list of entries with appUrl, changeBody, changeLogTitle and
 * versionCode; versionCode is a String, not a number.
 */
package com.cyrezo.model;

import java.util.ArrayList;

public class COMUpdateResponse {
    public boolean success;
    public String message;
    public ArrayList<Collections> collection;

    public static class Collections {

        public String appUrl;
        public String changeBody;
        public String changeLogTitle;
        public String versionCode;

    }
}
