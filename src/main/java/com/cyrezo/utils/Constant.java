/*
 * Shared app-wide settings: size and length limits, server status codes, storage paths, server
 * base URLs, broadcast action names, group type labels and the IM SDK identifiers. Some fields are
 * final constants; others, such as userid, FILE_DIR and Industry_code, are plain static fields
 * that any code can reassign at runtime.
 */
package com.cyrezo.utils;

import android.os.Environment;

public class Constant {
    /**
     * 28 * 1024 * 1024 = 29,360,128 bytes (28 MiB), which still fits in an int.
     */
    public static final int MAX_SEND_FILE_LEN = 28*1024*1024;
    public static final int MAX_USER_NICK_NAME = 64;
    public static String Industry_code = "LODG" ;//酒店行业
    public static String OwnerType = "1" ;//从业者
    public static final int SEND_MSG_FAILED_FOR_PEER_NOT_LOGIN = 6011;
    public static final int TEXT_MSG_FAILED_FOR_TOO_LOGNG = 85;
    public static final int HAVE_SENSITIVE_WORD = 80001;

    public static final int MIN_VOICE_RECORD_TIME = 1000;//最小录音时长

    public static final String INVITE_FRIEND_TO_GROUP = "system_invite_friend_to_group";
    public static final String DELETE_GROUP_MEMBER = "system_delete_group_member";

    public static final int MAX_GROUP_INTRODUCE_LENGTH = 300;
    public static final int MAX_TEXT_MSG_LENGTH = 1024;
    public static final int MAX_GROUP_NAME_LENGTH = 10;
    public static final int MAX_GROUP_MEMBER_NUM = 2000;
    public static final int THUMB_IMG_MAX_WIDTH = 66;
    public static final int THUMB_IMG_MAX_HEIGHT = 198;
    public static final int RECENT_MSG_NUM = 500;

    /**
     * These paths are built once, when the class is first initialized, from the external storage
     * root. Each ends with a slash, so a file name can be appended directly.
     */
    public static String FILE_DIR = Environment.getExternalStorageDirectory()+"/";
    public static String IMAG_DIR = Environment.getExternalStorageDirectory()+"/vdin/ty/IMG/";
    public static String VEDIO_DIR = Environment.getExternalStorageDirectory()+"/vdin/ty/VEDIO/";

    public static final String BASE_URL = "http://203.0.113.10/index.php/Home/User/";
    public static final String BASE_URL_LIST = "http://203.0.113.10/index.php/Home/List/";

    //推送消息类型
    public static final String myDEMO_NEW_MESSAGE = "com.cyrezo.new_message";

    public static final String TYPE_PRIVATE_GROUP = "Private";
    public static final String TYPE_PUBLIC_GROUP = "Public";
    public static final String TYPE_CHAT_ROOM = "ChatRoom";

    /**
     * maxsize is in kilobytes, so 1024 means 1 MiB.
     */
    public static int maxsize = 1024;//最大load图片尺寸 单位kb
    public static int maxpx = 1000;//最大load图片尺寸

    /**
     * Starts empty and is not final, so it is process-wide mutable state rather than a constant.
     */
    public static String userid = "";//用户编号
    public static String appname = "apk";//app类型
    public static String appUpdateurl = "apk";

    public static String XcBroadcast = "updateXclist";//刷新清洁消息
    public static String XcPushBroadcast = "ReXclist";//推送清洁消息


    /**
     * SyncUtil.relogin passes SDK_APPID to TIMManager.login as an int, and turns both values into
     * strings with String.valueOf for the TIMUser fields.
     */
    public static final int SDK_APPID = 0;//分配的本APP对应的SDKappid
    public static final int ACCOUNT_TYPE = 0;//分配的本APP对应的accountType
}
