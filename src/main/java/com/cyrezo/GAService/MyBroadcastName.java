package com.cyrezo.GAService;

/**
 * Actions of the broadcasts the application sends about the signed-in user, for the web pages'
 * plugins to follow. Each carries the user's phone as extra "myphone"; WORK_LOGIN also carries
 * the login answer as JSON in extra "worklogin".
 */
public class MyBroadcastName {
    /** A user signed in. */
    public static final String WORK_LOGIN = "com.cyrezo.GAService.action.WORK_LOGIN";
    /** The user cleared the application's cache. */
    public static final String CLEAN_CACHE = "com.cyrezo.GAService.action.CLEAN_CACHE";
    /** The user signed out. */
    public static final String LOGOUT = "com.cyrezo.GAService.action.LOGOUT";
}
