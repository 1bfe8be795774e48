package com.cyrezo.GAService;

/**
 * The listener GAUtilsService.getLocationMap gives the markers it puts on a map. A screen sets it
 * before drawing its map.
 */
public class BaiduMap {
    public static com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener listener;
}
