/*
 * Keeps the IM login name, its sig and the notification, sound, vibrate, test-environment and
 * logging flags in the private "imdata" preferences file. Each getter reads its key directly with
 * a fixed default, and each setter writes one key through apply(). Nothing is cached in the
 * object, so any number of instances, made from any Context, see the same values.
 */
package com.cyrezo.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application's IM user (name and sig) and its notification and log settings, kept in the
 * "imdata" SharedPreferences so they outlive the process.
 */
public class IMData {

    private static final String PREFS = "imdata";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_NOTIFICATION = "settingNotification";
    private static final String KEY_SOUND = "settingSound";
    private static final String KEY_VIBRATE = "settingVibrate";
    private static final String KEY_TEST_ENV = "testEnvSetting";
    private static final String KEY_LOG_LEVEL = "logLevel";
    private static final String KEY_LOG_CONSOLE = "logConsole";

    /** Log level used until one is set (3 = info). */
    private static final int DEFAULT_LOG_LEVEL = 3;

    private final SharedPreferences prefs;

    public IMData(Context context) {
        // MODE_PRIVATE limits the file to this application.
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Null until a user name was set. */
    public String getUserName() {
        return prefs.getString(KEY_USER_NAME, null);
    }

    public void setUserName(String userName) {
        // apply() updates the in-memory values at once and writes to disk in the background. A
        // getter called right after sees the new name before the write finishes, and a failed disk
        // write is not reported to the caller.
        prefs.edit().putString(KEY_USER_NAME, userName).apply();
    }

    /** The user's sig; null until one was set. */
    public String getPassword() {
        return prefs.getString(KEY_PASSWORD, null);
    }

    public void setPassword(String password) {
        prefs.edit().putString(KEY_PASSWORD, password).apply();
    }

    public boolean getSettingNotification() {
        // Notification, sound and vibrate default to on until a setter stores false; the test
        // environment and console logging below default to off.
        return prefs.getBoolean(KEY_NOTIFICATION, true);
    }

    public void setSettingNotification(boolean flag) {
        prefs.edit().putBoolean(KEY_NOTIFICATION, flag).apply();
    }

    public boolean getSettingSound() {
        return prefs.getBoolean(KEY_SOUND, true);
    }

    public void setSettingSound(boolean flag) {
        prefs.edit().putBoolean(KEY_SOUND, flag).apply();
    }

    public boolean getSettingVibrate() {
        return prefs.getBoolean(KEY_VIBRATE, true);
    }

    public void setSettingVibrate(boolean flag) {
        prefs.edit().putBoolean(KEY_VIBRATE, flag).apply();
    }

    public boolean getTestEnvSetting() {
        return prefs.getBoolean(KEY_TEST_ENV, false);
    }

    public void setTestEnvSetting(boolean flag) {
        prefs.edit().putBoolean(KEY_TEST_ENV, flag).apply();
    }

    public int getLogLevel() {
        return prefs.getInt(KEY_LOG_LEVEL, DEFAULT_LOG_LEVEL);
    }

    public void setLogLevel(int level) {
        prefs.edit().putInt(KEY_LOG_LEVEL, level).apply();
    }

    public boolean getLogConsole() {
        return prefs.getBoolean(KEY_LOG_CONSOLE, false);
    }

    public void setLogConsole(boolean flag) {
        prefs.edit().putBoolean(KEY_LOG_CONSOLE, flag).apply();
    }
}
