/*
 * ActiveAndroid model for the mpsinfos table. Each row is one item identified by no and phone,
 * with title, content, sender, two long times, and read and qs strings. Static helpers list a
 * phone's rows with the newest publishertime first, or find and delete them by no or sender.
 */
package com.cyrezo.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "mpsinfos")
public class DBMpsinfo extends Model {
	@Column(name = "phone")
	public String phone;

	@Column(name = "no")
	public String no;

	@Column(name = "title")
	public String title;

	@Column(name = "content")
	public String content;
	
	@Column(name = "sender")
	public String sender;
	
	@Column(name = "publishertime")
	public long publishertime;
	
	@Column(name = "validdate")
	public long validdate;
	
	@Column(name = "read")
	public String read;
	
	@Column(name = "qs")
	public String qs;

	public DBMpsinfo()
	{
		super();
	}

	public DBMpsinfo(String phone, String no, String title,String content, String sender, long publishertime, long validdate, String read, String qs)
	{
		super();
		this.phone = phone;
		this.no = no;
		this.title = title;
		this.content = content;
		this.sender = sender;
		this.publishertime = publishertime;
		this.validdate = validdate;
		this.read = read;
		this.qs = qs;
	}
	
	/**
	 * Rows matching both sender and uin as phone, newest first; rows with equal publishertime have
	 * no fixed order.
	 */
	public static List<DBMpsinfo> Selectsenderandno(String sender,String uin)
	{
		return new Select().from(DBMpsinfo.class).where("sender=? and phone=?", sender,uin).orderBy("publishertime DESC").execute();
	}
	
	/**
	 * Same filter and ordering as Selectsenderandno, with qs passed as the sender value.
	 */
	public static List<DBMpsinfo> Selectxxctck(String qs,String phone)
	{
		return new Select().from(DBMpsinfo.class).where("sender=? and phone=?", qs,phone).orderBy("publishertime DESC").execute();
	}
	
	/**
	 * Returns every row for the phone, not just one. The first element, if any, has the largest
	 * publishertime: times 100, 300 and 200 come back as 300, 200, 100.
	 */
	public static List<DBMpsinfo> Selectmaxno(String uin)
	{
		return new Select().from(DBMpsinfo.class).where("phone=?", uin).orderBy("publishertime DESC").execute();
	}
	
	/**
	 * Returns null when no row matches; with duplicates, an unspecified one.
	 */
	public static DBMpsinfo Selectno(String no,String phone)
	{
		return new Select().from(DBMpsinfo.class).where("no=? and phone=?", no,phone).executeSingle();
	}
	
	public static List<DBMpsinfo> Deleteno(String no,String phone)
	{
		return new Delete().from(DBMpsinfo.class).where("no=? and phone=?", no,phone).execute();
	}
	
	/**
	 * Removes every row from that sender for the phone.
	 */
	public static List<DBMpsinfo> Deletesender(String sender,String phone)
	{
		return new Delete().from(DBMpsinfo.class).where("sender=? and phone=?", sender,phone).execute();
	}
}
