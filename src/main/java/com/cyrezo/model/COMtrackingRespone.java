/*
 * Keeps a success flag, an error string, a track_type string and a nested TrackConfigBean behind
 * getter/setter pairs, unlike the public-field classes beside it. Getters return the stored value
 * as is. Before any setter call they yield false, null or 0.
 */
package com.cyrezo.model;

public class COMtrackingRespone {

    private boolean success;
    private String error;
    private String track_type;
    private TrackConfigBean track_config;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getTrack_type() {
        return track_type;
    }

    public void setTrack_type(String track_type) {
        this.track_type = track_type;
    }

    /**
     * Returns the held nested object itself, so changes made through it show up in this response;
     * null until set.
     */
    public TrackConfigBean getTrack_config() {
        return track_config;
    }

    public void setTrack_config(TrackConfigBean track_config) {
        this.track_config = track_config;
    }

    /**
     * Three int tracking settings, each 0 until its setter runs. No range is enforced, so negative
     * values are stored as given.
     */
    public static class TrackConfigBean {

        private int tracking_distance;
        private int tracking_interval;
        private int tracking_time;

        public int getTracking_distance() {
            return tracking_distance;
        }

        public void setTracking_distance(int tracking_distance) {
            this.tracking_distance = tracking_distance;
        }

        public int getTracking_interval() {
            return tracking_interval;
        }

        public void setTracking_interval(int tracking_interval) {
            this.tracking_interval = tracking_interval;
        }

        public int getTracking_time() {
            return tracking_time;
        }

        public void setTracking_time(int tracking_time) {
            this.tracking_time = tracking_time;
        }
    }
}
