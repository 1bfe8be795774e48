/*
 * Tracks the device's position and sends it to the server. start configures a LocationClient that
 * calls onReceiveLocation every interval with GCJ-02 coordinates. Each fix is converted with
 * gcjToWgs, published in the shared BaiduLoService.locationinfo, saved as a DBLocation row and
 * handed to upload together with all other stored rows of the same phone. upload posts them in one
 * request and deletes them only on a success answer, so rows survive failures and go out with a
 * later fix. The uploading flag keeps a second request from starting while one is pending.
 */
package com.cyrezo.GAService;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyrezo.api.ApiLocation;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.model.COMLocationRequest;
import com.cyrezo.model.COMNormalsResponse;
import com.cyrezo.model.DBLocation;
import com.cyrezo.model.DBWoinfo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Position tracking of the signed-in user. Once started (by the application configuration, with
 * its tracking interval) it takes the device's position every interval, keeps it in DBLocation
 * and posts every kept position to the user's position_tracking link; posted positions are
 * removed, ones the server did not take are sent again with the next position.
 */
public class GALocationservice implements BDLocationListener {

    private static final String TAG = "GALocationservice";
    /** Interval used when the configuration gives none, in seconds. */
    private static final int DEFAULT_INTERVAL_SECONDS = 60;
    /** Most positions kept for one user while the server cannot be reached. */
    private static final int MAX_KEPT = 500;

    private static GALocationservice instance;

    /**
     * This is the application context when the singleton is built through getInstance, so the
     * singleton never holds an activity.
     */
    private final Context context;
    /**
     * Non-null only between start and stop; onReceiveLocation uses it to drop fixes delivered
     * after stop.
     */
    private LocationClient client;
    /**
     * While true, new fixes are still saved but not posted; they go out with the first fix after
     * the pending reply.
     */
    private volatile boolean uploading;

    private GALocationservice(Context context) {
        this.context = context;
    }

    public static synchronized GALocationservice getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the singleton with a fresh object.
        if (instance == null || instance.context != app) {
            instance = new GALocationservice(app);
        }
        return instance;
    }

    /**
     * Starts tracking, a position every intervalSeconds (DEFAULT_INTERVAL_SECONDS when not above
     * 0). A tracking already running restarts with the new interval.
     */
    public void start(int intervalSeconds) {
        // Stopping first leaves exactly one client with this listener registered, so fixes are not
        // delivered twice.
        stop();
        int seconds = intervalSeconds > 0 ? intervalSeconds : DEFAULT_INTERVAL_SECONDS;
        client = new LocationClient(context);
        client.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Asking for GCJ-02 is what makes gcjToWgs the right conversion in onReceiveLocation.
        option.setCoorType("gcj02");
        // The scan span is in milliseconds: 30 seconds gives 30000, and 0 or a negative value
        // falls back to 60 seconds, giving 60000.
        option.setScanSpan(seconds * 1000);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        client.setLocOption(option);
        client.start();
    }

    /**
     * Stops tracking; does nothing when it is not running.
     */
    public void stop() {
        if (client != null) {
            client.stop();
            client.unRegisterLocationListener(this);
            client = null;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null || client == null) {
            return;
        }
        double gcjLat = location.getLatitude();
        double gcjLon = location.getLongitude();
        double[] wgs = gcjToWgs(gcjLat, gcjLon);
        // Times are kept in whole seconds since the epoch, the unit of outdoorTrackedAtSeconds and
        // sentAtSeconds in the request.
        long now = System.currentTimeMillis() / 1000;

        // Shared static state that other code reads for the latest position: WGS-84 in latitude
        // and longitude, the raw GCJ-02 values in gclatitude and gclongitude.
        BaiduLoService.locationinfo.latitude = wgs[0];
        BaiduLoService.locationinfo.longitude = wgs[1];
        BaiduLoService.locationinfo.gclatitude = gcjLat;
        BaiduLoService.locationinfo.gclongitude = gcjLon;
        BaiduLoService.locationinfo.altitude = location.getAltitude();
        BaiduLoService.locationinfo.adress = location.getAddrStr();
        BaiduLoService.locationinfo.outdoor_tracked_at_seconds = now;

        String phone = context.getSharedPreferences("login.txt", Context.MODE_PRIVATE).getString("myphone", "myphone");
        DBLocation row = new DBLocation(phone, now, wgs[1], wgs[0], "gcj02");
        row.gclatitude = gcjLat;
        row.gclongitude = gcjLon;
        // Saved before upload so the new row has an id and is among the rows upload reads back.
        row.save();
        upload(phone, row.getId(), location);
    }

    private String trackingUrl(String phone) {
        // A configured tracking URL takes precedence; the user's position_tracking link is only
        // the fallback, and with neither the result is empty and nothing is posted.
        String url = FdtConfig.config().uploadPositionTrackingUrl();
        if (TextUtils.isEmpty(url)) {
            DBWoinfo user = FdtConfig.config().metadata().Selectphone(phone);
            if (user != null) {
                url = user.position_tracking;
            }
        }
        return url;
    }

    /**
     * Posts all kept positions of phone; newestId is the row of location, whose address and
     * altitude go with it.
     */
    private void upload(String phone, Long newestId, BDLocation location) {
        final List<DBLocation> rows = DBLocation.Selectphone(phone);
        // Past MAX_KEPT the excess rows are deleted: 503 stored rows delete 3.
        if (rows.size() > MAX_KEPT) {
            DBLocation.Deletenum(phone, rows.size() - MAX_KEPT);
        }
        String url = trackingUrl(phone);
        // Checked after saving and trimming, so a fix that arrives during a pending request, or
        // while no URL is known, is still kept for a later upload.
        if (uploading || TextUtils.isEmpty(url)) {
            return;
        }
        COMLocationRequest request = new COMLocationRequest();
        request.sentAtSeconds = System.currentTimeMillis() / 1000;
        request.positionTrackings = new ArrayList<>();
        for (DBLocation row : rows) {
            COMLocationRequest.PositionTrackingsBean tracking = new COMLocationRequest.PositionTrackingsBean();
            tracking.position = new COMLocationRequest.PositionTrackingsBean.PositionBean();
            tracking.position.wgsLat = row.latitude;
            tracking.position.wgsLon = row.longitude;
            tracking.position.gcjLat = row.gclatitude;
            tracking.position.gcjLon = row.gclongitude;
            tracking.latitude = row.latitude;
            tracking.longitude = row.longitude;
            tracking.outdoorTrackedAtSeconds = row.time;
            tracking.indoorBeaconList = new ArrayList<>();
            // Only the row of this fix carries address and altitude, which the stored rows do not
            // hold; altitude is rounded to a whole number, so 12.6 becomes 13.
            if (row.getId().equals(newestId)) {
                tracking.adress = location.getAddrStr();
                tracking.altitude = (int) Math.round(location.getAltitude());
            }
            request.positionTrackings.add(tracking);
        }
        // Set just before enqueue and cleared in both callbacks, so at most one request is in
        // flight at a time.
        uploading = true;
        ApiLocation.getApiClient(0, context).location(url, request).enqueue(new Callback<COMNormalsResponse>() {
            @Override
            public void onResponse(Call<COMNormalsResponse> call, Response<COMNormalsResponse> response) {
                uploading = false;
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    // Deletes only the rows of this request; rows saved while it was pending stay
                    // for the next upload.
                    for (DBLocation row : rows) {
                        row.delete();
                    }
                } else {
                    Log.w(TAG, "positions not taken: HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<COMNormalsResponse> call, Throwable t) {
                uploading = false;
                // On a network failure nothing is deleted, so the same rows are sent again with
                // the next fix.
                Log.w(TAG, "positions not sent", t);
            }
        });
    }

    private static final double AXIS = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * GCJ-02 to WGS-84 ({latitude, longitude}), to within a few metres; positions outside China
     * are the same in both.
     */
    static double[] gcjToWgs(double lat, double lon) {
        // Outside this latitude and longitude box the input comes back unchanged: (0, 0) fails lon
        // < 72.004 and returns {0, 0}.
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lon};
        }
        // The offsets are polynomials and sine terms of the distance from 105 E, 35 N, giving a
        // shift in metres.
        double x = lon - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // The metre shifts become degrees by dividing by the radii of curvature along the meridian
        // and along the parallel at this latitude, built from AXIS and EE.
        dLat = (dLat * 180.0) / ((AXIS * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
        // Subtracting the shift computed at the GCJ-02 point inverts the forward offset in one
        // step, without iterating.
        return new double[]{lat - dLat, lon - dLon};
    }
}
