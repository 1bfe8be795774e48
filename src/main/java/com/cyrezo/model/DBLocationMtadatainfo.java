/*
 * ActiveAndroid model for the LocationMtadatainfos table with two string columns. The Java field
 * trackingprofile maps to the column tracking_profile, so where clauses must use the column name.
 */
package com.cyrezo.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "LocationMtadatainfos")
public class DBLocationMtadatainfo extends Model {

	@Column(name = "positiontracking")
	public String positiontracking;

	@Column(name = "tracking_profile")
	public String trackingprofile;

	public DBLocationMtadatainfo()
	{
		super();
	}

	public DBLocationMtadatainfo(String positiontracking,String trackingprofile)
	{
		super();
		this.positiontracking = positiontracking;

		this.trackingprofile = trackingprofile;
	}

	/**
	 * Returns the first row, unfiltered and unordered, or null if the table is empty.
	 */
	public static DBLocationMtadatainfo Select()
	{
		return new Select().from(DBLocationMtadatainfo.class).executeSingle();
	}

}
