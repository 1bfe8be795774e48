/*
 * Bundles a send time in seconds with a list of position tracking records. Each record holds
 * coordinates, an address, timestamps, a nested PositionBean and a list of indoor beacon readings.
 * The two toString methods render the request as text, the outer one calling the inner one through
 * the list.
 */
package com.cyrezo.model;

import java.util.List;

public class COMLocationRequest {

    public long sentAtSeconds;
    public List<PositionTrackingsBean> positionTrackings;

    @Override
    public String toString() {
        return "COMLocationRequest{" +
                "sentAtSeconds=" + sentAtSeconds + positionTrackings.toString();
    }

    public static class PositionTrackingsBean {

        public PositionBean position;
        public int altitude;
        public long indoorTrackedAtSeconds;
        public String adress;
        public String outdoorPositionCode;
        public long outdoorTrackedAtSeconds;
        /**
         * Boxed Double, so a missing value stays null and prints as null, unlike the primitive
         * doubles in PositionBean that default to 0.0.
         */
        public Double latitude;
        public Double longitude;
        public List<IndoorBeaconListBean> indoorBeaconList;

        @Override
        public String toString() {
            return "PositionTrackingsBean{" +
                    "adress='" + adress + '\'' +
                    ", altitude=" + altitude +
                    ", indoorTrackedAtSeconds=" + indoorTrackedAtSeconds +
                    ", latitude=" + latitude +
                    ", longitude=" + longitude +
                    ", outdoorPositionCode='" + outdoorPositionCode + '\'' +
                    ", outdoorTrackedAtSeconds=" + outdoorTrackedAtSeconds +
                    '}';
        }

        public static class PositionBean {

            public double wgsLat;
            public double wgsLon;
            public double gcjLat;
            public double gcjLon;
        }

        public static class IndoorBeaconListBean {

            public int type;
            public String id;
            public int rssi;
        }
    }

}
