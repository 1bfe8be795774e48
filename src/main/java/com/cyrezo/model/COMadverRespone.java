/*
 * Success flag, message, and a list of entries whose sole content is a list of rel/href Links.
 */
package com.cyrezo.model;

import java.util.ArrayList;

public class COMadverRespone {

    public boolean success;
    public String message;
    public ArrayList<Collections> collection;


    public static class Collections {

        public ArrayList<Links> links;
    }

    public static class Links {

        public String rel;
        public String href;
    }

}
