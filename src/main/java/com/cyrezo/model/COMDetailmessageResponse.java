/*
 * Holds one detail reply: a success flag, a message, and a list of entries. Each entry pairs a
 * BizMessageBean with a publishUnitName string. All members are public fields with no logic, so
 * unset references stay null and unset ints stay 0.
 */
package com.cyrezo.model;

import java.util.ArrayList;
import java.util.List;

public class COMDetailmessageResponse {

        public boolean success;
        public String message;
        public ArrayList<Collections> collection;

        public static class Collections {

            public BizMessageBean bizMessage;
            public String publishUnitName;

            public static class BizMessageBean {

                public String id;
                public String publishUnit;
                public String title;
                public String content;
                public String publishedAt;
                public String closedAt;
                public int needSign;
                public int messageType;
                public String publisherId;
                public String deptId;
                public int auditState;
                public String auditorId;
                public String auditedAt;
                public String auditedContent;
                /**
                 * The element type is a wildcard, so items can be read only as Object.
                 */
                public List<?> attachmentSet;

                public List<?> contactList;
            }
        }

}
