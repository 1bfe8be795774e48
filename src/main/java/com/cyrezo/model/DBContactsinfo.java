/*
 * ActiveAndroid model for the Contactsinfos table, with nine string columns. Rows are scoped by
 * myphone, so every lookup except getbyuserid filters on it along with phone or userid.
 */
package com.cyrezo.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Contactsinfos")
public class DBContactsinfo extends Model {
	@Column(name = "myphone")
	public String myphone;

	@Column(name = "userid")
	public String userid;

	@Column(name = "phone")
	public String phone;

	@Column(name = "name")
	public String name;

	@Column(name = "sex")
	public String sex;

	@Column(name = "pic")
	public String pic;

	@Column(name = "sortletters")
	public String sortletters;

	@Column(name = "singlechat")
	public String singlechat;

	@Column(name = "message")
	public String message;

	/**
	 * ActiveAndroid needs this no-argument constructor to build objects when loading rows.
	 */
	public DBContactsinfo()
	{
		super();
	}

	/**
	 * Sets all nine columns; the row is stored only when save(), inherited from Model, is called.
	 */
	public DBContactsinfo(String myphone, String userid, String phone, String name, String sex, String pic, String sortletters, String singlechat, String message)
	{
		super();
		this.myphone = myphone;
		this.userid = userid;
		this.phone = phone;
		this.name = name;
		this.sex = sex;
		this.pic = pic;
		this.sortletters = sortletters;
		this.singlechat = singlechat;
		this.message = message;
	}
	
	/**
	 * Returns every row for myphone as a list, with no ordering applied.
	 */
	public static List<DBContactsinfo> Selectmyphones(String myphone)
	{
		return new Select().from(DBContactsinfo.class).where("myphone=?", myphone).execute();
	}
	
	/**
	 * Matches both myphone and phone. Returns null when nothing matches, and an unspecified row
	 * among duplicates.
	 */
	public static DBContactsinfo Selectphone(String myphone,String phone)
	{
		return new Select().from(DBContactsinfo.class).where("myphone=? and phone=?", myphone,phone).executeSingle();
	}
	
	public static DBContactsinfo Selectuserid(String myphone,String userid)
	{
		return new Select().from(DBContactsinfo.class).where("myphone=? and userid=?", myphone,userid).executeSingle();
	}

	/**
	 * Unlike Selectuserid, this ignores myphone, so a userid stored under several myphone values
	 * yields any one of them.
	 */
	public static DBContactsinfo getbyuserid(String userid)
	{
		return new Select().from(DBContactsinfo.class).where("userid=?", userid).executeSingle();
	}

}
