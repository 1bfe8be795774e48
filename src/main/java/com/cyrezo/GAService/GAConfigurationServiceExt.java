/*
 * Refreshes the stored list of notice message classes for the signed-in user. getMessageClass
 * finds the user by the phone kept in login.txt and fetches one page of classes from that user's
 * message_class link. It passes each class to save, which merges it with the stored DBXctbtypeInfo
 * row and the stored DBXctblistInfo messages of that type. Every path ends in a
 * Constant.XcBroadcast, so listeners reload whether or not anything changed.
 */
package com.cyrezo.GAService;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cyrezo.api.ApiClient;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.model.COMmessageClassResponse;
import com.cyrezo.model.DBWoinfo;
import com.cyrezo.model.DBXctblistInfo;
import com.cyrezo.model.DBXctbtypeInfo;
import com.cyrezo.utils.Constant;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The notice message classes of the signed-in user.
 */
public class GAConfigurationServiceExt {

    private static final String TAG = "GAConfigurationSvcExt";
    /** Classes asked for in one page; a user has a handful. */
    private static final int PER_PAGE = 100;

    /**
     * Created lazily by getInstance; the class keeps no other state, so one shared object serves
     * every caller.
     */
    private static GAConfigurationServiceExt instance;

    public static synchronized GAConfigurationServiceExt getInstance() {
        if (instance == null) {
            instance = new GAConfigurationServiceExt();
        }
        return instance;
    }

    /**
     * Fetches the message classes from the user's message_class link and keeps one DBXctbtypeInfo
     * row per class for Constant.userid: its name, icon, unread count, and the newest kept message
     * of the class (its remark and publishedAt). Then sends Constant.XcBroadcast, also when the
     * fetch failed, so the lists showing them reload.
     */
    public void getMessageClass(Context context) {
        final Context app = context.getApplicationContext();
        // The stored phone identifies the user; when no phone is kept, the lookup uses the literal
        // string "myphone".
        String myphone = app.getSharedPreferences("login.txt", Context.MODE_PRIVATE).getString("myphone", "myphone");
        DBWoinfo user = FdtConfig.config().metadata().Selectphone(myphone);
        // With no user or no link there is nothing to fetch, but the broadcast still goes out so
        // screens waiting on it reload from what is stored.
        if (user == null || TextUtils.isEmpty(user.message_class)) {
            app.sendBroadcast(new Intent(Constant.XcBroadcast));
            return;
        }
        ApiClient.getApiClient().Loadmessageclass(user.message_class, 1, PER_PAGE).enqueue(new Callback<COMmessageClassResponse>() {
            @Override
            public void onResponse(Call<COMmessageClassResponse> call, Response<COMmessageClassResponse> response) {
                COMmessageClassResponse body = response.body();
                // A 200 reply whose body says success false is logged like an HTTP error, with
                // code 200, and the stored rows stay as they were.
                if (response.isSuccessful() && body != null && body.success && body.collection != null) {
                    for (COMmessageClassResponse.Collections messageClass : body.collection) {
                        save(messageClass);
                    }
                } else {
                    Log.w(TAG, "message classes not taken: HTTP " + response.code());
                }
                // Sent only after every class in the loop is saved, so receivers read the updated
                // rows.
                app.sendBroadcast(new Intent(Constant.XcBroadcast));
            }

            @Override
            public void onFailure(Call<COMmessageClassResponse> call, Throwable t) {
                Log.w(TAG, "message classes not fetched", t);
                app.sendBroadcast(new Intent(Constant.XcBroadcast));
            }
        });
    }

    private static void save(COMmessageClassResponse.Collections messageClass) {
        int type;
        try {
            // The type arrives as text: " 3 " parses to 3, while "a" or a null type is logged and
            // that class is skipped, because the stored row is looked up by the number.
            type = Integer.parseInt(messageClass.type.trim());
        } catch (NumberFormatException | NullPointerException e) {
            Log.w(TAG, "message class without a number type: " + messageClass.type);
            return;
        }
        DBXctbtypeInfo info = DBXctbtypeInfo.UpdateInfo(type);
        if (info == null) {
            info = new DBXctbtypeInfo();
            info.type = type;
            info.userid = Constant.userid;
        }
        info.title = messageClass.name;
        info.firstPhotoUrl = messageClass.iconUrl;
        // The unread count is recomputed from the stored messages each time, not taken from the
        // server.
        info.count = DBXctblistInfo.getUnreadnum(type);
        DBXctblistInfo newest = null;
        List<DBXctblistInfo> messages = DBXctblistInfo.getList(type);
        for (DBXctblistInfo message : messages) {
            // Strictly greater, so of two messages with the same time the one earlier in the list
            // stays the newest.
            if (newest == null || DBXctblistInfo.getTime(message.publishedAt) > DBXctblistInfo.getTime(newest.publishedAt)) {
                newest = message;
            }
        }
        // With no stored messages, the row keeps its earlier remark and publishedAt, or none for a
        // new row.
        if (newest != null) {
            info.remark = newest.remark;
            info.publishedAt = newest.publishedAt;
        }
        info.save();
    }
}
