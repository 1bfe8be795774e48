/*
 * Success flag, message, and a list of entries, each holding a Field_control and a list of
 * rel/href Links.
 */
package com.cyrezo.model;

import java.util.ArrayList;

public class COMMtadataResponse {

    public boolean success;
    public String message;
    public ArrayList<Collections> collection;

    public static class Collections {

        public Field_control field_control;
        public ArrayList<Links> links;
    }

    public static class Links {

        public String rel;
        public String href;
    }

    /**
     * Two boolean switches; unset, both read false.
     */
    public static class Field_control {

        public boolean canvassion_identification_number_address;

        public boolean canvassion_identity_card;
    }

}
