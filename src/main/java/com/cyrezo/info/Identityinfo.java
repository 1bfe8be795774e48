/*
 * Carries one scanned identity as fifteen string fields, passed either as a Parcelable through a
 * Bundle or by Java serialization inside WebDataModel. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them. Adding, removing or moving a field therefore means
 * changing both in step; otherwise every later value lands in the wrong field.
 */
package com.cyrezo.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The identity read by the ID card scanners (card chip, camera or an earlier record), handed on
 * in a Bundle (Parcelable) and inside WebDataModel (Serializable).
 */
public class Identityinfo implements Parcelable, Serializable {
    /**
     * Fixed at 1, so serialized copies still read after compatible field changes. Changing the
     * number makes earlier serialized data fail to load.
     */
    private static final long serialVersionUID = 1L;

    public String customer_mobile_phone_number;
    public String customer_identity_card_photos;
    /** "true" when the identity comes from an earlier record. */
    public String reuse = "false";
    /** 1 card chip, 2 photographed, 3 earlier record. */
    public String idtype;
    public String field_identification_code;
    public String customer_identity_card_gender_code;
    public String customer_identification_number;
    public String customer_name;
    public String customer_identity_card_address;
    public String customer_identity_card_validity_from_date;
    public String customer_identity_card_validity_thru_date;
    public String customer_identity_card_birth_date;
    public String customer_identity_card_ethnicity_code;
    public String customer_identity_card_issuing_authority_name;
    public String customer_identity_card_portraits;

    public Identityinfo() {
    }

    /**
     * Used only through CREATOR. Every field, reuse included, takes the parcel's value, so a null
     * written for reuse comes back as null rather than the "false" default, which only new
     * Identityinfo() gets.
     */
    protected Identityinfo(Parcel in) {
        customer_mobile_phone_number = in.readString();
        customer_identity_card_photos = in.readString();
        reuse = in.readString();
        idtype = in.readString();
        field_identification_code = in.readString();
        customer_identity_card_gender_code = in.readString();
        customer_identification_number = in.readString();
        customer_name = in.readString();
        customer_identity_card_address = in.readString();
        customer_identity_card_validity_from_date = in.readString();
        customer_identity_card_validity_thru_date = in.readString();
        customer_identity_card_birth_date = in.readString();
        customer_identity_card_ethnicity_code = in.readString();
        customer_identity_card_issuing_authority_name = in.readString();
        customer_identity_card_portraits = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customer_mobile_phone_number);
        dest.writeString(customer_identity_card_photos);
        dest.writeString(reuse);
        dest.writeString(idtype);
        dest.writeString(field_identification_code);
        dest.writeString(customer_identity_card_gender_code);
        dest.writeString(customer_identification_number);
        dest.writeString(customer_name);
        dest.writeString(customer_identity_card_address);
        dest.writeString(customer_identity_card_validity_from_date);
        dest.writeString(customer_identity_card_validity_thru_date);
        dest.writeString(customer_identity_card_birth_date);
        dest.writeString(customer_identity_card_ethnicity_code);
        dest.writeString(customer_identity_card_issuing_authority_name);
        dest.writeString(customer_identity_card_portraits);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this creator by the name CREATOR on a Parcelable class; it must stay public,
     * static and named exactly so.
     */
    public static final Creator<Identityinfo> CREATOR = new Creator<Identityinfo>() {
        @Override
        public Identityinfo createFromParcel(Parcel in) {
            return new Identityinfo(in);
        }

        @Override
        public Identityinfo[] newArray(int size) {
            // Used when the platform unparcels an array of identities.
            return new Identityinfo[size];
        }
    };
}
