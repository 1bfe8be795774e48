/*
 * Plain data holder for one location report: outdoor coordinates and code, indoor code, tracking
 * times in seconds, and the beacons seen indoors.
 */
package com.cyrezo.model;

import java.util.ArrayList;

public class LocationInfo {
	public String outdoor_position_code;
	public String indoor_position_code;
	public String adress;
	public Double latitude;
	public Double longitude;
	public Double altitude;
	public Double gclatitude;
	public Double gclongitude;
	public long outdoor_tracked_at_seconds;
	public long indoor_tracked_at_seconds;
	public ArrayList<IndoorBeaconList> indoor_beacon_list;
	/**
	 * One beacon sighting: the beacon's identifier and its received signal strength.
	 */
	public static class IndoorBeaconList{
		public String Identification;
		public long rssi;
	}
}
