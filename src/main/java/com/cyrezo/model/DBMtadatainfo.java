/*
 * ActiveAndroid model for the Mtadatainfos table with nine string columns, read through a static
 * Select that returns one row.
 */
package com.cyrezo.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "Mtadatainfos")
public class DBMtadatainfo extends Model {
	@Column(name = "confirmation")
	public String confirmation;

	@Column(name = "confirmation_code")
	public String confirmation_code;

	@Column(name = "password")
	public String password;

	@Column(name = "password_recovery")
	public String password_recovery;

	@Column(name = "password_recovery_code")
	public String password_recovery_code;

	@Column(name = "password_recovery_confirmation")
	public String password_recovery_confirmation;

	@Column(name = "practitioner_profile")
	public String practitioner_profile;

	@Column(name = "session")
	public String session;
	@Column(name = "app_release")
	public String app_release;

	public DBMtadatainfo()
	{
		super();
	}

	/**
	 * Sets seven columns. password_recovery_confirmation and app_release stay null and must be
	 * assigned directly before save() if they are needed.
	 */
	public DBMtadatainfo(String confirmation, String confirmation_code,String password, String password_recovery, String password_recovery_code,  String practitioner_profile, String session)
	{
		super();
		this.confirmation = confirmation;
		this.confirmation_code = confirmation_code;
		this.password = password;
		this.password_recovery = password_recovery;
		this.password_recovery_code = password_recovery_code;
		this.practitioner_profile = practitioner_profile;
		this.session = session;
	}
	
	/**
	 * No filter or ordering: returns the first row SQLite yields, or null when the table is empty.
	 * If several rows exist, which one comes back is not fixed.
	 */
	public static DBMtadatainfo Select()
	{
		return new Select().from(DBMtadatainfo.class).executeSingle();
	}
}
