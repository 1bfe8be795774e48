package com.cyrezo.utils;

import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.qcloud.timchat.TIMApplication;

/**
 * Route links for the Baidu and Gaode map applications and the Baidu web map. A start point of
 * 0,0 means "where the user is": only its name goes into the link.
 */
public class OpenLocalMapUtil {

    public static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";
    public static final String GAODE_PACKAGE = "com.autonavi.minimap";

    public static boolean isBaiduMapInstalled() {
        return isInstalled(BAIDU_PACKAGE);
    }

    public static boolean isGdMapInstalled() {
        return isInstalled(GAODE_PACKAGE);
    }

    private static boolean isInstalled(String packageName) {
        try {
            TIMApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean isZero(String lat, String lon) {
        try {
            return Double.parseDouble(lat) == 0 && Double.parseDouble(lon) == 0;
        } catch (NumberFormatException | NullPointerException e) {
            return true;
        }
    }

    private static String enc(String text) {
        return text == null ? "" : Uri.encode(text);
    }

    private static String baiduPlace(String lat, String lon, String name) {
        return isZero(lat, lon) ? enc(name) : "latlng:" + lat + "," + lon + "|name:" + enc(name);
    }

    /**
     * A driving route in the Baidu map application, as an intent:// link for Intent.parseUri.
     */
    public static String getBaiduMapUri(String sLat, String sLon, String sName, String dLat, String dLon,
                                        String dName, String city, String src) {
        return "intent://map/direction?origin=" + baiduPlace(sLat, sLon, sName)
                + "&destination=" + baiduPlace(dLat, dLon, dName)
                + "&mode=driving&region=" + enc(city) + "&src=" + enc(src)
                + "#Intent;scheme=bdapp;package=" + BAIDU_PACKAGE + ";end";
    }

    /**
     * The same route on the Baidu web map.
     */
    public static String getWebBaiduMapUri(String sLat, String sLon, String sName, String dLat, String dLon,
                                           String dName, String city, String src) {
        return "http://api.map.baidu.com/direction?origin=" + baiduPlace(sLat, sLon, sName)
                + "&destination=" + baiduPlace(dLat, dLon, dName)
                + "&mode=driving&region=" + enc(city) + "&output=html&src=" + enc(src);
    }

    /**
     * A driving route in the Gaode map application (amapuri://route/plan).
     */
    public static String getGdMapUri(String appName, String sLat, String sLon, String sName, String dLat,
                                     String dLon, String dName) {
        StringBuilder uri = new StringBuilder("amapuri://route/plan/?sourceApplication=").append(enc(appName));
        if (!isZero(sLat, sLon)) {
            uri.append("&slat=").append(sLat).append("&slon=").append(sLon).append("&sname=").append(enc(sName));
        }
        uri.append("&dlat=").append(dLat).append("&dlon=").append(dLon).append("&dname=").append(enc(dName));
        uri.append("&dev=0&t=0");
        return uri.toString();
    }
}
