/*
 * Success flag, message, and a list of settings. Each setting has time and distance ints, a list
 * of strategy names and a list of Circles.
 */
package com.cyrezo.model;

import java.util.ArrayList;

public class COMStrategyResponse {
    public boolean success;
    public String message;
    public ArrayList<Collection> collection;

    public static class Collection {
        public int timeFixed;
        public int timeIntervl;
        public int distanceInterval;
        public ArrayList<String> tracking_strategys;
        public ArrayList<Circles> areaCircles;
    }

    public static class Circles {
        /**
         * Boxed, so a missing coordinate is null rather than 0.0.
         */
        public Double latitude;
        public Double longitude;
        public int radius;

    }

}
