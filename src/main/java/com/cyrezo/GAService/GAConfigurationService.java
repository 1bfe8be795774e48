/*
 * Each public method finds the signed-in user through user(), returns early when that user or the
 * link the call needs is missing, and then queues a Retrofit request whose callback does the work.
 * update chooses the screen for its dialog from the weak mainActivity reference, which SetActivity
 * fills and Logout clears, falling back to the calling activity. Responses write shared static
 * Constant fields (download URL and name, picture limits) and preferences, and they drop failures
 * silently apart from a log line.
 */
package com.cyrezo.GAService;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.cyrezo.api.ApiClient;
import com.cyrezo.api.ApiLogout;
import com.cyrezo.foundation.DefaultMainActivity;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.model.COMNormalsResponse;
import com.cyrezo.model.COMUpdateResponse;
import com.cyrezo.model.COMbadgeRespone;
import com.cyrezo.model.COMconfigResponse;
import com.cyrezo.model.DBMtadatainfo;
import com.cyrezo.model.DBWoinfo;
import com.cyrezo.utils.Constant;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * What the main screen asks of the server for the signed-in user (the one of login.txt:myphone):
 * a newer release (update), the e-badge (Dzgp), the application configuration
 * (GetConfiguration), and signing out (Logout). A user without the link a call needs skips it.
 */
public class GAConfigurationService {

    private static final String TAG = "GAConfigurationService";

    /** SharedPreferences file and key holding the user's e-badge as JSON. */
    public static final String BADGE_PREFS = "dzgp.txt";
    public static final String BADGE_KEY = "badge";

    private static GAConfigurationService instance;

    /**
     * A weak reference, so holding the main screen here does not keep it alive once it closes; it
     * starts out empty.
     */
    private WeakReference<Activity> mainActivity = new WeakReference<>(null);

    /**
     * Created on first use; synchronized so that simultaneous first calls still share one
     * instance.
     */
    public static synchronized GAConfigurationService getInstance() {
        if (instance == null) {
            instance = new GAConfigurationService();
        }
        return instance;
    }

    /**
     * The main screen; the update dialog shows on it while it is open.
     */
    public void SetActivity(Activity activity) {
        mainActivity = new WeakReference<>(activity);
    }

    private static DBWoinfo user(Context context) {
        // The literal "myphone" is the fallback when no number is stored. Selectphone can return
        // null, so every caller checks the result.
        String myphone = context.getSharedPreferences("login.txt", Context.MODE_PRIVATE).getString("myphone", "myphone");
        return FdtConfig.config().metadata().Selectphone(myphone);
    }

    /**
     * Asks the release link (the user's, else the portal's) for a release newer than
     * versionName; when there is one, offers it in a dialog, and on "更新" downloads it with
     * UpdateUtils.
     */
    public void update(final Activity activity, final String versionName) {
        DBWoinfo user = user(activity);
        String url = user != null ? user.app_release : null;
        if (TextUtils.isEmpty(url)) {
            // The portal's release link is used only when the user's own link is missing or empty.
            DBMtadatainfo portal = DBMtadatainfo.Select();
            url = portal != null ? portal.app_release : null;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ApiClient.getApiClient().UpdateApp(url, versionName).enqueue(new Callback<COMUpdateResponse>() {
            @Override
            public void onResponse(Call<COMUpdateResponse> call, Response<COMUpdateResponse> response) {
                COMUpdateResponse body = response.body();
                // An HTTP error, a missing body, success false or an empty collection all end the
                // check without a message.
                if (!response.isSuccessful() || body == null || !body.success
                        || body.collection == null || body.collection.isEmpty()) {
                    return;
                }
                // Only the first entry of the collection is considered.
                final COMUpdateResponse.Collections release = body.collection.get(0);
                // Example: offered "2.0.1" with current "2.0" is newer, so the dialog is shown.
                if (TextUtils.isEmpty(release.appUrl) || !isNewer(release.versionCode, versionName)) {
                    return;
                }
                Activity main = mainActivity.get();
                // Prefers the main screen while it is still open, and otherwise uses the activity
                // that started the check.
                final Activity host = main != null && !main.isFinishing() ? main : activity;
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the screen can finish between posting the task and
                        // running it, and a dialog cannot be shown on a finishing activity.
                        if (!host.isFinishing()) {
                            showUpdate(host, release);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<COMUpdateResponse> call, Throwable t) {
                Log.w(TAG, "update check failed", t);
            }
        });
    }

    private void showUpdate(final Activity activity, final COMUpdateResponse.Collections release) {
        // A dialog that cannot be cancelled closes only through its buttons; "以后再说" has no
        // listener and simply closes it.
        new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(release.changeLogTitle) ? "发现新版本 V" + release.versionCode : release.changeLogTitle)
                .setMessage(release.changeBody)
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The URL and app name are stored in static Constant fields before the
                        // download begins, so other code can read them.
                        Constant.appUpdateurl = release.appUrl;
                        Constant.appname = GASystemEnvironmentService.getInstance(activity).getAppInfo().name;
                        UpdateUtils.getInstance(activity).downloadAPK(Constant.appUpdateurl, Constant.appname + ".apk", Constant.appname);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /**
     * Whether version offered is above current, comparing dot-separated parts as numbers ("1.10" is
     * above "1.9"); parts that are not numbers compare as text.
     */
    static boolean isNewer(String offered, String current) {
        if (TextUtils.isEmpty(offered)) {
            return false;
        }
        if (TextUtils.isEmpty(current)) {
            return true;
        }
        // Split on literal dots; the backslashes stop "." from matching any character.
        String[] a = offered.trim().split("\\.");
        String[] b = current.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing part counts as "0": "1.0" against "1" compares 0 with 0, finds no
            // difference and returns false.
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int diff;
            try {
                // Numeric comparison makes "1.10" newer than "1.9", because 10 is greater than 9.
                diff = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                // If either part is not a number, both are compared as text: "0b" against "0a"
                // makes "1.0b" newer than "1.0a".
                diff = x.compareTo(y);
            }
            if (diff != 0) {
                return diff > 0;
            }
        }
        // Versions that are equal in every part are not newer.
        return false;
    }

    /**
     * Fetches the user's e-badge and keeps it as JSON in BADGE_PREFS under BADGE_KEY.
     */
    public void Dzgp(final Activity activity) {
        DBWoinfo user = user(activity);
        if (user == null || TextUtils.isEmpty(user.badge)) {
            return;
        }
        // The application context is captured so the callback can save preferences even after the
        // activity has gone.
        final Context app = activity.getApplicationContext();
        ApiClient.getApiClient().badge(user.badge).enqueue(new Callback<COMbadgeRespone>() {
            @Override
            public void onResponse(Call<COMbadgeRespone> call, Response<COMbadgeRespone> response) {
                COMbadgeRespone body = response.body();
                if (response.isSuccessful() && body != null && body.success
                        && body.collection != null && !body.collection.isEmpty()) {
                    // Only the first badge is stored, as Gson JSON; apply writes it in the
                    // background and replaces any earlier badge.
                    app.getSharedPreferences(BADGE_PREFS, Context.MODE_PRIVATE).edit()
                            .putString(BADGE_KEY, new Gson().toJson(body.collection.get(0)))
                            .apply();
                }
            }

            @Override
            public void onFailure(Call<COMbadgeRespone> call, Throwable t) {
                Log.w(TAG, "e-badge not fetched", t);
            }
        });
    }

    /**
     * Fetches the application configuration: its picture limits go to Constant.maxpx and
     * Constant.maxsize, and its tracking profile starts GALocationservice at its time interval.
     */
    public void GetConfiguration(final Activity activity) {
        DBWoinfo user = user(activity);
        if (user == null || TextUtils.isEmpty(user.appconfig)) {
            return;
        }
        final Context app = activity.getApplicationContext();
        ApiClient.getApiClient().configurations(user.appconfig, true).enqueue(new Callback<COMconfigResponse>() {
            @Override
            public void onResponse(Call<COMconfigResponse> call, Response<COMconfigResponse> response) {
                COMconfigResponse body = response.body();
                if (!response.isSuccessful() || body == null || !body.success
                        || body.collection == null || body.collection.isEmpty() || body.collection.get(0).base == null) {
                    return;
                }
                final COMconfigResponse.Value base = body.collection.get(0).base;
                // A limit of zero or less leaves the current Constant value unchanged.
                if (base.max_px > 0) {
                    Constant.maxpx = base.max_px;
                }
                if (base.size > 0) {
                    Constant.maxsize = base.size;
                }
                if (base.trackingProfile != null) {
                    // The location service is started on the UI thread, at the interval from the
                    // configuration.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GALocationservice.getInstance(app).start(base.trackingProfile.timeInterval);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<COMconfigResponse> call, Throwable t) {
                Log.w(TAG, "configuration not fetched", t);
            }
        });
    }

    /**
     * Signs the user out: deletes the session on the server, marks login.txt login=no and closes
     * the main screen.
     */
    public void Logout(Activity activity) {
        // Read up front because the login flag is written whether or not the server request
        // happens.
        SharedPreferences login = activity.getSharedPreferences("login.txt", Context.MODE_PRIVATE);
        DBWoinfo user = user(activity);
        if (user != null && !TextUtils.isEmpty(user.logout)) {
            // Sent without waiting: signing out locally does not depend on whether the server
            // deletes the session.
            ApiLogout.getApiClient(activity).logout(user.logout).enqueue(new Callback<COMNormalsResponse>() {
                @Override
                public void onResponse(Call<COMNormalsResponse> call, Response<COMNormalsResponse> response) {
                    Log.i(TAG, "session deleted: HTTP " + response.code());
                }

                @Override
                public void onFailure(Call<COMNormalsResponse> call, Throwable t) {
                    Log.w(TAG, "session not deleted", t);
                }
            });
        }
        // commit writes synchronously, so login=no is saved before the broadcast closes the main
        // screen.
        login.edit().putString("login", "no").commit();
        // Cleared so a later update dialog falls back to the activity that asks for it.
        mainActivity = new WeakReference<>(null);
        // Asks the main screen, through its broadcast action, to finish.
        activity.sendBroadcast(new Intent(DefaultMainActivity.RECEIVER_ACTION_MAIN_FINISH));
    }
}
