/*
 * Answers two state questions for a Context given by the caller, through one lazily created shared
 * instance. It reports whether a network is connected right now, and whether a service with a
 * given fully qualified class name is among the running services. Each check returns false when
 * the system service is unavailable.
 */
package com.cyrezo.custom;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

/**
 * Network and service state checks.
 */
public class Internet {
    private static Internet instance;

    private Internet() {
    }

    public static synchronized Internet getInstance() {
        if (instance == null) {
            instance = new Internet();
        }
        return instance;
    }

    /** True when the device has a connected network. */
    public boolean isOpenNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Null info means there is no active network. A network that is still connecting also
        // counts as not open.
        return info != null && info.isConnected();
    }

    /** True when the service with this class name is running. */
    public boolean isWorked(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for as many running services as the system will list.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            // The full class name is compared, so callers must pass for example
            // TMService.class.getName(), not the simple name.
            if (service.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
