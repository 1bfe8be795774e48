/*
 * Defines the column layout of the Woinfos table for one account's profile, session and feature
 * settings. The lookups by phone or userid and the phone update are left to concrete subclasses.
 * Every column is a string. Several Java field names differ from their column names, so raw SQL
 * and where clauses must use the column names.
 */
package com.cyrezo.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "Woinfos")
public abstract class DBWoinfo extends Model {
	/**
	 * Each instance creates its own Select builder, which subclasses can use to build their
	 * queries.
	 */
	public Select select = new Select();
	public DBWoinfo() {
		super();
	}
	@Column(name = "licenceid")
	public String licenceid;
	@Column(name = "phone")
	public String phone;
	@Column(name = "phonenumber")
	public String phonenumber;
	@Column(name = "name")
	public String name;
	@Column(name = "pic")
	public String pic;
	@Column(name = "sex")
	public String sex;
	@Column(name = "session_id")
	public String session_id;
	@Column(name = "usersig")
	public String usersig;
	@Column(name = "open_id")
	public String open_id;
	@Column(name = "userid")
	public String userid;
	/**
	 * From here on, several fields are stored under a different column name, for example
	 * message_class as "messageclass" and identity_card as "idcardinfo".
	 */
	@Column(name = "messageclass")
	public String message_class;
	@Column(name = "messagereading")
	public String message_reading;
	@Column(name = "webviewmessage")
	public String webview_message;
	@Column(name = "trackingprofile")
	public String tracking_profile;
	@Column(name = "positiontracking")
	public String position_tracking;
	@Column(name = "alarm")
	public String alarm;
	@Column(name = "score")
	public String score;
	@Column(name = "dosserbadge")
	public String badge;
	@Column(name = "appadvertisement")
	public String app_advertisement;
	@Column(name = "loadmessage")
	public String loadmessage;
	@Column(name = "dosserupdatepassword")
	public String dosserupdatepassword;
	@Column(name = "logout")
	public String logout;
	@Column(name = "roraimadosserloadportal")
	public String roraimadosserloadportal;
	@Column(name = "meteoradosserloadportal")
	public String meteoradosserloadportal;
	@Column(name = "corp")
	public String corp;
	@Column(name = "appskin")
	public String app_skin;
	
	@Column(name = "appconfig")
	public String appconfig;
	@Column(name = "personalid")
	public String personalid;
	@Column(name = "idcardinfo")
	public String identity_card;
	@Column(name = "app_release")
	public String app_release;
	@Column(name = "friend")
	public String friend;

	/**
	 * Only the signatures are fixed here. Each method returns a single DBWoinfo, so every
	 * implementation decides what comes back when no row matches.
	 */
	public abstract DBWoinfo Selectphone(String phone);
	public abstract DBWoinfo Selectuserid(String phone,String userid);
	public abstract DBWoinfo Updatephone(String phone);
}
