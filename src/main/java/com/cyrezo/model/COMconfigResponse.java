/*
 * Success flag, message, and a list of entries, each wrapping one Value named base. Value holds
 * two ints, max_px and size, and a TrackingProfileBean. That bean holds time and distance
 * intervals, lists of timeFixed and trackingStrategy strings, and a list of circles.
 */
package com.cyrezo.model;

import java.util.ArrayList;
import java.util.List;

public class COMconfigResponse {

    public boolean success;
    public String message;
    public ArrayList<Collections> collection;

    public static class Collections {

        public Value base;


    }
    public static class Value{
        public int max_px;
        public int size;
        public TrackingProfileBean trackingProfile;

        public static class TrackingProfileBean {

            public int timeInterval;
            public int distanceInterval;
            public List<String> timeFixed;
            public List<String> trackingStrategy;
            public List<areaCirclesBean> areaCircles;

            public static class areaCirclesBean {

                /**
                 * Primitive, so unset coordinates read 0.0, not null.
                 */
                public double latitude;
                public double longitude;
                public int radius;
            }
        }
    }
}
