package com.cyrezo.works.model;

import com.cyrezo.info.Identityinfo;

import java.io.Serializable;

/**
 * What a scan hands to the web page: the photos, the session, where it was made and the identity.
 */
public class WebDataModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id_photo_url;
    public String scene_photo_url;
    public String session_id;
    public double latitude;
    public double longitude;
    public Identityinfo identityInfo;
}
