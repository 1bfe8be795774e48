/*
 * ActiveAndroid model mapped to the Chatinfos table with four string columns. Static helpers look
 * up or delete rows by the position column.
 */
package com.cyrezo.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

@Table(name = "Chatinfos")
public class DBChatinfo extends Model {
	@Column(name = "position")
	public String position;

	@Column(name = "title")
	public String title;

	@Column(name = "content")
	public String content;

	@Column(name = "img")
	public String img;

	public DBChatinfo()
	{
		super();
	}

	public DBChatinfo(String position, String title,String content, String img)
	{
		super();
		this.position = position;
		this.title = title;
		this.content = content;
		this.img = img;
	}
	
	/**
	 * Returns one row whose position equals otherId, or null if none. With duplicates and no
	 * ordering, which row comes back is not fixed.
	 */
	public static DBChatinfo Selectpos(String otherId)
	{
		return new Select().from(DBChatinfo.class).where("position=?", otherId).executeSingle();
	}
	
	/**
	 * Removes every row of the table.
	 */
	public static void Deleteall()
	{
		 new Delete().from(DBChatinfo.class).execute();
	}
	
	public static void Deleteone(String orderId)
	{
		new Delete().from(DBChatinfo.class).where("position=?", orderId).execute();
	}
}
