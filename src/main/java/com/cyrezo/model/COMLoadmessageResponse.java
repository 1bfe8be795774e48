/*
 * Success flag, message, and a list of message summaries: id, title, remark, sender name, publish
 * time and first photo URL, all strings.
 */
package com.cyrezo.model;

import java.util.ArrayList;

public class COMLoadmessageResponse {
    public boolean success;
    public String message;
    public ArrayList<Collections> collection;

    public static class Collections {
        public String messageId;
        public String title;
        public String remark;
        public String senderName;
        public String publishedAt;
        public String firstPhotoUrl;
    }
}
