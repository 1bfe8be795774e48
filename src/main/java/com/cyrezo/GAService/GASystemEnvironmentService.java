package com.cyrezo.GAService;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * What the application learns about itself and the device: its label and version, and the
 * network it is on.
 */
public class GASystemEnvironmentService {

    /** No network connected. */
    public static final String NS_NONE = "NS_NONE";
    public static final String NS_WIFI = "NS_WIFI";
    public static final String NS_MOBILE = "NS_MOBILE";
    /** Connected through another kind of network (ethernet, bluetooth, ...). */
    public static final String NS_OTHER = "NS_OTHER";

    /**
     * The application's label (name) and versionName (version).
     */
    public static class AppInfo {
        public String name;
        public String version;
    }

    private static GASystemEnvironmentService instance;

    private final Context context;

    private GASystemEnvironmentService(Context context) {
        this.context = context;
    }

    public static synchronized GASystemEnvironmentService getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new GASystemEnvironmentService(app);
        }
        return instance;
    }

    public AppInfo getAppInfo() {
        AppInfo info = new AppInfo();
        PackageManager pm = context.getPackageManager();
        info.name = context.getApplicationInfo().loadLabel(pm).toString();
        try {
            info.version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            info.version = "";
        }
        return info;
    }

    /**
     * NS_NONE when no network is connected, otherwise NS_WIFI, NS_MOBILE or NS_OTHER.
     */
    public String getNetWorkStatus() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return NS_NONE;
        }
        switch (network.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NS_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NS_MOBILE;
            default:
                return NS_OTHER;
        }
    }
}
