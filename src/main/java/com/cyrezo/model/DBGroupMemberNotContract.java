/*
 * ActiveAndroid model for the Groupmembernotcontracts table, with six string columns and lookups
 * scoped by myphone. It declares no constructor, so ActiveAndroid uses the implicit no-argument
 * one and fields are filled by assignment.
 */
package com.cyrezo.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Groupmembernotcontracts")
public class DBGroupMemberNotContract extends Model {
	@Column(name = "myphone")
	public String myphone;
	@Column(name = "userid")
	public String userid;
	@Column(name = "name")
	public String name;

	@Column(name = "phone")
	public String phone;
	@Column(name = "sex")
	public String sex;

	@Column(name = "pic")
	public String pic;

	public static List<DBGroupMemberNotContract> Selectmyphones(String myphone)
	{
		return new Select().from(DBGroupMemberNotContract.class).where("myphone=?", myphone).execute();
	}
	
	/**
	 * Returns the single row matching both myphone and phone, or null; duplicates yield an
	 * unspecified one.
	 */
	public static DBGroupMemberNotContract Selectphone(String myphone,String phone)
	{
		return new Select().from(DBGroupMemberNotContract.class).where("myphone=? and phone=?", myphone,phone).executeSingle();
	}
	public static DBGroupMemberNotContract Selectuserid(String myphone, String userid)
	{
		return new Select().from(DBGroupMemberNotContract.class).where("myphone=? and userid=?", myphone,userid).executeSingle();
	}
}
