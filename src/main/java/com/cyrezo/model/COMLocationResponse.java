/*
 * Wraps one Gpsstrategys object holding three ints, txfreq, freq and distance, each 0 if unset.
 */
package com.cyrezo.model;

public class COMLocationResponse {

    public Gpsstrategys gpsstrategy;

    public static class Gpsstrategys {

        public int txfreq;
        public int freq;
        public int distance;
    }
}
