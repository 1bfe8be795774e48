/*
 * Keeps message entries in the Xctblistinfo table, scoped to the current user through
 * Constant.userid. It answers list, unread-count and latest-unread queries for each message type.
 * Marking a type read with setRead changes what getUnreadnum returns, and
 * DBXctbtypeInfo.UpdateCount copies that number into its per-type count. publishedAt is stored as
 * text and is turned into a time by getTime only when ordering is needed.
 */
package com.cyrezo.model;

import android.database.Cursor;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.cyrezo.utils.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "Xctblistinfo")
public class DBXctblistInfo extends Model {
	public DBXctblistInfo() {
		super();
	}
	@Column(name = "senderName")
	public String senderName;
	@Column(name = "title")
	public String title;
	@Column(name = "remark")
    public String remark;
	@Column(name = "firstPhotoUrl")
    public String firstPhotoUrl;
	@Column(name = "publishedAt")
    public String publishedAt;
	@Column(name = "isRead")
    public Boolean isRead;
	@Column(name = "messageId")
    public String messageId;
	@Column(name = "type")
    public int type;
	@Column(name = "userid")
	public String userid;
	/**
	 * Reads the whole table through a raw cursor and keeps only rows whose userid equals
	 * Constant.userid. Column indexes are looked up once before the loop. The type column is not
	 * read, so returned objects keep type 0.
	 */
	public static ArrayList<DBXctblistInfo> getAll() {
    	ArrayList<DBXctblistInfo> heroes = new ArrayList<DBXctblistInfo>();
    	Cursor cursor = ActiveAndroid.getDatabase()
    			.query(Cache.getTableName(DBXctblistInfo.class), null,
    			null, null, null, null, null);
    	int messageid = cursor.getColumnIndex("messageId");
		int title = cursor.getColumnIndex("title");
		int remark = cursor.getColumnIndex("remark");
		int firstPhotoUrl = cursor.getColumnIndex("firstPhotoUrl");
		int senderName = cursor.getColumnIndex("senderName");
		int publishedAt = cursor.getColumnIndex("publishedAt");
		int isRead = cursor.getColumnIndex("isRead");
		int userid = cursor.getColumnIndex("userid");
    	while (cursor.moveToNext()) {
    		// The user filter runs in Java rather than in the query, so every user's rows are
    		// scanned.
    		if (cursor.getString(userid).equals(Constant.userid)) {
	    	    DBXctblistInfo hero = new DBXctblistInfo();
	    	    hero.senderName = cursor.getString(senderName);
	    	    hero.title = cursor.getString(title);
	    	    hero.publishedAt = cursor.getString(publishedAt);
	    	    hero.firstPhotoUrl = cursor.getString(firstPhotoUrl);
	    	    hero.remark = cursor.getString(remark);
	    	    // The column holds 1 or 0; null gives false.
	    	    hero.isRead = cursor.getInt(isRead) != 0;
	    	    hero.messageId = cursor.getString(messageid);
	    	    heroes.add(hero);
    		}
    	}
    	cursor.close();
    	return heroes;
    }
	public static List<DBXctblistInfo> getList(int type) {
		return new Select().from(DBXctblistInfo.class)
				.where("type=? and userid=?", type,Constant.userid)
				.execute();
	}
	/**
	 * Marks every row of this type for the current user as read in one UPDATE statement, without
	 * loading the rows.
	 */
	public static void setRead(int type) {
		new Update(DBXctblistInfo.class)
		.set("isRead=?", true)
		.where("type=? and userid=?", type,Constant.userid)
		.execute();
}
	/**
	 * Loads every matching unread row and returns the list size, so the cost grows with the number
	 * of unread messages.
	 */
	public static long getUnreadnum(int type) {
    	return  new Select().from(DBXctblistInfo.class)
    			.where("isRead=? and type=? and userid=?", false,type,Constant.userid)
    			.execute().size();
    }
	public static int getAllUnreadnum() {
    	return  new Select().from(DBXctblistInfo.class)
    			.where("isRead=? and userid=?", false,Constant.userid)
    			.execute().size();
    }
	/**
	 * Looks up by messageId alone, not by user, and returns the first match or null.
	 */
	public static DBXctblistInfo UpdateInfo(String messageId) {
		return  new Select().from(DBXctblistInfo.class)
    			.where("messageId=?", messageId)
    			.executeSingle();
    }
    /**
     * Finds the current user's unread message with the latest publishedAt. msgno holds the index
     * of the newest entry seen so far, and each step compares it with the next entry. Example:
     * times 5, 9, 7 make msgno go from 0 to 1 and stay there, so the second entry is returned.
     * Ties keep the earlier index. Unparseable times count as 0. An empty list gives null.
     */
    public static DBXctblistInfo getLatestUnread() {
		List<DBXctblistInfo> alxdxBlock = new Select().from(DBXctblistInfo.class)
								.where("isRead=? and userid=?", false,Constant.userid)
								.execute();
		int msgno = 0;
		Log.e("===========", alxdxBlock.size()+"");
		for (int i = 0; i <= alxdxBlock.size() - 1; i++) {
			long num1 = getTime(alxdxBlock.get(msgno).publishedAt);
			Log.e("===========", num1+"  "+alxdxBlock.get(msgno).publishedAt);
			if (i + 1 < alxdxBlock.size()) {
				long num2 = getTime(alxdxBlock.get(i + 1).publishedAt);
				Log.e("===========", num2+"  "+alxdxBlock.get(i+1).publishedAt);
				if (num1 < num2) {
					msgno = i + 1;
				}
			}
			Log.e("===========", ""+msgno);
		}
		Log.e("===========", msgno+"ww");
		return alxdxBlock.size()>0?alxdxBlock.get(msgno):null;
	}
    /**
     * Parses "yyyy-MM-dd HH:mm:ss.SSS" text into epoch milliseconds in the default time zone,
     * using a new formatter per call. Only a ParseException is caught, and it yields 0.
     */
    public static long getTime(String user_time) {
			long l = 0;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			Date d;
			try {
				d = sdf.parse(user_time);
				l = d.getTime();
			} catch (ParseException e) {
			}
			return l;
		}
}
