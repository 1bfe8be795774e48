/*
 * Stores friend entries in the NewFrends table through ActiveAndroid. Each row is keyed by the
 * owner's phone (myphone) plus the friend's phone or userid. Every static query filters on myphone
 * first, so one owner's entries are never returned for another.
 */
package com.cyrezo.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "NewFrends")
public class DBNewFriend extends Model {
	@Column(name = "myphone")
	public String myphone;
	/**
	 * ActiveAndroid needs this no-argument constructor to build instances when it loads rows.
	 */
	public DBNewFriend() {
		super();
	}
	@Column(name = "phone")
	public String phone;
	@Column(name = "name")
	public String name;
	@Column(name = "userid")
	public String userid;
	@Column(name = "sex")
	public String sex;
	@Column(name = "pic")
	public String pic;
	@Column(name = "state")
	public String state;
	public DBNewFriend(String myphone, String phone, String name,
			String userid, String sex, String pic,String state) {
		super();
		this.myphone = myphone;
		this.phone = phone;
		this.name = name;
		this.userid = userid;
		this.sex = sex;
		this.pic = pic;
		this.state = state;
	}
	//查询同一用户的所有好友
	public static List<DBNewFriend> Select (String phone){
		return new Select().from(DBNewFriend.class)
				.where("myphone=?", phone)
				.execute();
	}
	/**
	 * Returns the first row matching both the owner and the friend's phone, or null when there is
	 * none.
	 */
	public static DBNewFriend FindByPhone(String myphone,String phone) {
		return new Select().from(DBNewFriend.class)
				.where("myphone=? and phone=?", myphone,phone)
				.executeSingle();
	}
	public static DBNewFriend FindByUserid(String myphone,String userid) {
		return new Select().from(DBNewFriend.class)
				.where("myphone=? and userid=?", myphone,userid)
				.executeSingle();
	}
	/**
	 * Runs the same query as FindByPhone, so both return the same row for the same arguments.
	 */
	public static DBNewFriend Selectmyphone(String myphone,String phone) {
		return new Select().from(DBNewFriend.class)
				.where("myphone=? and phone=?", myphone,phone)
				.executeSingle();
	}
	/**
	 * Lists the owner's entries whose state text equals the given string exactly.
	 */
	public static List<DBNewFriend> Selectstate(String phone,String state) {
		return new Select().from(DBNewFriend.class)
				.where("myphone=? and state=?", phone,state)
				.execute();
	}
}
