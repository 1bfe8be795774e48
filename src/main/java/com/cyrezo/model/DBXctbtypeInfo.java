/*
 * Holds one summary row per message type and user in Xctbtypeinfo: title, preview text, icon, time
 * and an unread count. getAll turns the current user's rows into RecentEntity items. UpdateCount
 * refreshes count from DBXctblistInfo's unread rows, so it must run after messages of that type
 * are added or marked read for the count to match.
 */
package com.cyrezo.model;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.cyrezo.utils.Constant;
import com.cyrezo.utils.RecentEntity;

import java.util.ArrayList;

@Table(name = "Xctbtypeinfo")
public class DBXctbtypeInfo extends Model {
	public DBXctbtypeInfo() {
		super();
	}
	@Column(name = "title")
	public String title;
	@Column(name = "remark")
    public String remark;
	@Column(name = "firstPhotoUrl")
    public String firstPhotoUrl;
	@Column(name = "publishedAt")
    public String publishedAt;
	@Column(name = "count")
    public long count;
	@Column(name = "type")
    public int type;
	@Column(name = "userid")
	public String userid;
	/**
	 * Scans the whole table with a raw cursor and keeps rows whose userid matches Constant.userid.
	 * It maps firstPhotoUrl to the entity's icon URL and remark to its message text.
	 */
	public static ArrayList<RecentEntity> getAll() {
    	ArrayList<RecentEntity> Data = new ArrayList<RecentEntity>();
    	Cursor cursor = ActiveAndroid.getDatabase()
    			.query(Cache.getTableName(DBXctbtypeInfo.class), null,
    			null, null, null, null, null);
		int title = cursor.getColumnIndex("title");
		int remark = cursor.getColumnIndex("remark");
		int icon = cursor.getColumnIndex("firstPhotoUrl");
		int count = cursor.getColumnIndex("count");
		int publishedAt = cursor.getColumnIndex("publishedAt");
		int type = cursor.getColumnIndex("type");
		int userid = cursor.getColumnIndex("userid");
    	while (cursor.moveToNext()) {
    		if (cursor.getString(userid).equals(Constant.userid)) {
	    	    RecentEntity hero = new RecentEntity();
	    	    hero.setXctype(cursor.getInt(type));
	    	    hero.setXName(cursor.getString(title));
	    	    hero.setTime(cursor.getString(publishedAt));
	    	    hero.setIconurl(cursor.getString(icon));
	    	    hero.setMsg(cursor.getString(remark));
	    	    hero.setCount(cursor.getLong(count));
	    	    Data.add(hero);
    		}
    	}
    	return Data;
    }
    /**
     * Recomputes this type's unread total with DBXctblistInfo.getUnreadnum and writes it onto the
     * current user's summary rows of that type. If no summary row exists, nothing is changed.
     */
    public static void UpdateCount(int type) {
		new Update(DBXctbtypeInfo.class)
					.set("count=?", DBXctblistInfo.getUnreadnum(type))
					.where("type=? and userid=?", type,Constant.userid)
					.execute();
    }
	/**
	 * Returns the current user's summary row for this type, or null when there is none.
	 */
	public static DBXctbtypeInfo UpdateInfo(int type) {
		return  new Select().from(DBXctbtypeInfo.class)
    			.where("type=? and userid=?", type,Constant.userid)
    			.executeSingle();
    }
}
