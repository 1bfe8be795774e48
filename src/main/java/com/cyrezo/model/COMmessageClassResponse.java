/*
 * Success flag, message, and a list of message classes, each an icon URL, a type and a name.
 */
package com.cyrezo.model;

import java.util.ArrayList;

public class COMmessageClassResponse {

    public boolean success;
    public String message;
    public ArrayList<Collections> collection;

    public static class Collections {

        public String iconUrl;
        public String type;
        public String name;
    }
}
