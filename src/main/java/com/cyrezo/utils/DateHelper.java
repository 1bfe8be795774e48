/*
 * Turns Unix timestamps in seconds into display strings for message lists. Both formatters compare
 * the message's calendar day with today's, in the default time zone, and show only the time for
 * today. GetStringFormat adds date plus time for older days, while GetMessagesStringFormat shows
 * the date only. Each result is also stored in a shared static field (times or time) before it is
 * returned. LongInterval tests whether two timestamps are more than five minutes apart.
 */
package com.cyrezo.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateHelper {
    /**
     * 5 * 60 = 300, which is five minutes when the caller's timestamps are in seconds, as the
     * formatters below assume.
     */
    public static final long DIS_INTERVAL = 5 * 60;

    /**
     * Last results written by GetStringFormat (times) and GetMessagesStringFormat (time). Calls
     * from any thread share and overwrite them.
     */
    public static String times;
    public static String time;
    /**
     * Example: a timestamp from today gives "HH:mm" such as "14:05", and one from an earlier day
     * gives "yyyy-MM-dd HH:mm".
     */
    public static String GetStringFormat(long timestamp){
        String listtimes = null;
        //获取系统当前日期
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String datetime=sDateFormat.format(new Date());
        //获取消息列表的日期
        SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The timestamp is in seconds, so it is multiplied by 1000 to get the milliseconds that
        // Date expects. java.sql.Date extends java.util.Date, so the formatter accepts it.
        String  listtime = sdf.format(new java.sql.Date(timestamp*1000));
        try {
            // Both strings are parsed back with the day-only pattern, so each Date is midnight of
            // its day. Equal getTime values therefore mean the same calendar day, whatever the
            // hours are.
            Date newtime = sDateFormat.parse(datetime);
            Date listime = sDateFormat.parse(listtime);
            //看消息的时间如果等于当天的日期
            if(newtime.getTime()==listime.getTime()){
                SimpleDateFormat sd = new SimpleDateFormat("HH:mm");
                listtimes = sd.format(new Date(timestamp*1000));
                times = listtimes;
            }else{
                SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String  strtime = sdfs.format(new java.sql.Date(timestamp*1000));
                times = strtime;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return times;
    }
    /**
     * Same day test as GetStringFormat, but older messages show only the "yyyy-MM-dd" date, with
     * no time of day.
     */
    public static String GetMessagesStringFormat(long timestamp){
        String listtimes = null;
        //获取系统当前日期
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String datetime=sDateFormat.format(new Date());
        //获取消息列表的日期
        SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd");
        String  listtime = sdf.format(new java.sql.Date(timestamp*1000));
        try {
            Date newtime = sDateFormat.parse(datetime);
            Date listime = sDateFormat.parse(listtime);
            //看消息的时间如果等于当天的日期
            if(newtime.getTime()==listime.getTime()){
                SimpleDateFormat sd = new SimpleDateFormat("HH:mm");
                listtimes = sd.format(new Date(timestamp*1000));
                time = listtimes;
            }else{
                // Reuses the day string already formatted for the comparison.
                time = listtime;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Strictly greater than: with currentTime 1000, lasttime 700 gives 300 and returns false,
     * while lasttime 699 gives 301 and returns true. A negative difference, when lasttime is
     * later, also returns false.
     */
    public static boolean LongInterval(long currentTime, long lasttime) {
       long disTime =  currentTime - lasttime;
        if(disTime>DIS_INTERVAL){
            return true;
        }
        return false;
    }
}
