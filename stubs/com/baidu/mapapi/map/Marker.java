// Stand-in for the Baidu map SDK's marker (com.baidu.mapapi.map.Marker), which no registry serves:
// one point put on a stand-in BaiduMap.
package com.baidu.mapapi.map;

public final class Marker {

    private final double latitude;
    private final double longitude;

    Marker(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
