/*
 * Success flag, message, and a list of person records with identity details: id number, photo URL,
 * validity from and thru dates, issuing authority, ethnicity, address and birth date. Every detail
 * is a String, so dates are kept as unparsed text.
 */
package com.cyrezo.model;

import java.util.ArrayList;

public class COMPhoneVerificationResponse {
    public boolean success;
    public String message;
    public ArrayList<Collections> collection;

    public static class Collections {
        public String id;
        public String field_identification_code;
        public String name;
        public String gender_code;
        public String phone_number;
        public String id_number;
        public String id_photo_url;
        public String validity_thru_date;
        public String validity_from_date;
        public String issuing_authority;
        public String ethnicity;
        public String pemanent_address;
        public String birth_date;
    }
}
