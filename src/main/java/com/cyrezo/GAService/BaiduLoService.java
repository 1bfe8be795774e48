package com.cyrezo.GAService;

import com.cyrezo.model.LocationInfo;

/**
 * The device's latest position as GALocationservice last received it. Its fields stay null until
 * the first position arrives.
 */
public class BaiduLoService {
    public static LocationInfo locationinfo = new LocationInfo();
}
