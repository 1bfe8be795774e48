/*
 * Posts a status-bar notification for an incoming IM message. It skips the user's own messages and
 * stops when notifications are turned off in the TIMApplication settings. The title is the
 * sender's contact name from DBContactsinfo when one is stored, else the sender id. The text comes
 * from getContent. Each notification uses the same id, so a new message replaces the previous
 * notification instead of adding another, and tapping it brings up the main activity named by
 * FdtConfig.
 */
package com.cyrezo.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.model.DBContactsinfo;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.qcloud.timchat.TIMApplication;

/**
 * Status-bar notification for a new IM message, as the IM settings (notification, sound, vibrate)
 * allow. Tapping it opens the main screen.
 */
public class PushUtil {
    /**
     * One id for every message: notify() with this id replaces whatever message notification is
     * showing.
     */
    private static final int NOTIFY_ID = 1;

    public static void PushNotify(TIMMessage msg, Context context) {
        // A null message or one sent by this user never notifies.
        if (msg == null || msg.isSelf()) {
            return;
        }
        TIMApplication app = TIMApplication.getInstance();
        if (!app.getSettingNotification()) {
            return;
        }
        boolean sound = app.getSettingSound();
        boolean vibrate = app.getSettingVibrate();

        String title = msg.getSender();
        // Falls back to the raw sender id when no contact or no contact name is stored.
        DBContactsinfo contact = DBContactsinfo.getbyuserid(msg.getSender());
        if (contact != null && contact.name != null) {
            title = contact.name;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // One channel per sound/vibrate choice: from Android 8 the channel decides both.
        String channelId = "im_message" + (sound ? "_sound" : "") + (vibrate ? "_vibrate" : "");
        // A channel is created only the first time its id is seen. For example, sound on and
        // vibrate off gives "im_message_sound", which is created with default importance; a silent
        // choice gets low importance and no sound.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, "新消息",
                    sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
            if (!sound) {
                channel.setSound(null, null);
            }
            channel.enableVibration(vibrate);
            manager.createNotificationChannel(channel);
        }
        // Defaults matter on devices below Android 8, where no channel applies; from Android 8 the
        // channel settings above govern.
        int defaults = 0;
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        Intent intent = new Intent(context, FdtConfig.config().mainActivity());
        // NEW_TASK is needed because context need not be an activity; CLEAR_TOP removes activities
        // stacked above an existing main activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // and refreshes its intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String content = getContent(msg);
        // timestamp() is taken as seconds and multiplied to the milliseconds setWhen expects.
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(title + ":" + content)
                .setWhen(msg.timestamp() * 1000)
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        manager.notify(NOTIFY_ID, notification);
    }

    /** The text of the first text element, else the description of a custom one (e.g. "[位置]"). */
    private static String getContent(TIMMessage msg) {
        // Elements are checked in order, and the first text or custom one decides. Other element
        // types are skipped, and a message with neither gets the generic placeholder.
        for (int i = 0; i < msg.getElementCount(); i++) {
            TIMElem elem = msg.getElement(i);
            if (elem.getType() == TIMElemType.Text) {
                return ((TIMTextElem) elem).getText();
            }
            if (elem.getType() == TIMElemType.Custom) {
                return ((TIMCustomElem) elem).getDesc();
            }
        }
        return "[新消息]";
    }
}
