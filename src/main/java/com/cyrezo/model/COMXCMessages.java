/*
 * Pairs an int bizType, 0 if unset, with a ContentBean of five message strings.
 */
package com.cyrezo.model;

public class COMXCMessages {

    public int bizType;
    public ContentBean content;

    public static class ContentBean {

        public String messageId;
        public String title;
        public String senderName;
        public String remark;
        public String type;
    }
}
