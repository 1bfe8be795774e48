/*
 * ActiveAndroid model for the Location table, storing a phone, a long time, two coordinate pairs
 * and a location mode. Static helpers list or delete the rows for one phone.
 */
package com.cyrezo.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Location")
public class DBLocation extends Model {
	@Column(name = "phone")
	public String phone;

	@Column(name = "time")
	public long time;

	@Column(name = "longitude")
	public Double longitude;

	@Column(name = "latitude")
	public Double latitude;

	@Column(name = "gclongitude")
	public Double gclongitude;

	@Column(name = "gclatitude")
	public Double gclatitude;

	@Column(name = "locationmode")
	public String locationmode;

	public DBLocation()
	{
		super();
	}

	/**
	 * Does not set gclongitude or gclatitude, which stay null until assigned.
	 */
	public DBLocation(String phone, long time, Double longitude, Double latitude, String locationmode)
	{
		super();
		this.phone = phone;
		this.time = time;
		this.longitude = longitude;
		this.latitude = latitude;
		this.locationmode = locationmode;
	}
	
	/**
	 * No ordering, so rows come back in whatever order SQLite returns.
	 */
	public static List<DBLocation> Selectphone(String phone)
	{
		return new Select().from(DBLocation.class).where("phone=?", phone).execute();
	}

	public static List<DBLocation> Delete(String phone)
	{
		return new Delete().from(DBLocation.class).where("phone=?", phone).execute();
	}

	/**
	 * Deletes at most limitnum rows for the phone; with no ORDER BY, which rows go is not fixed.
	 */
	public static List<DBLocation> Deletenum(String phone,int limitnum)
	{
		return new Delete().from(DBLocation.class).where("phone=?", phone).limit(limitnum).execute();
	}
}
