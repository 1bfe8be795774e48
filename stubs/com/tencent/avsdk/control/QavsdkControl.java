/*
 * Stand-in for the Tencent AV SDK (audio/video device and renderer): entering a room always works
 * and is reported with the broadcast com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE, av_error_result 0.
 */
package com.tencent.avsdk.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class QavsdkControl {
    private static final String ACTION_ROOM_CREATE_COMPLETE = "com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE";
    private static final String EXTRA_AV_ERROR_RESULT = "av_error_result";

    /** The audio/video context; it only has the audio control. */
    public static class AVContext {
        private final AudioCtrl audioCtrl = new AudioCtrl();

        public AudioCtrl getAudioCtrl() {
            return audioCtrl;
        }
    }

    /** The audio device control: the audio service starts and stops with nothing behind it. */
    public static class AudioCtrl {
        public void startTRAEService() {
        }

        public void stopTRAEService() {
        }
    }

    private final Context context;
    private final AVContext avContext = new AVContext();
    private boolean createRoomStatus;
    private boolean closeRoomStatus;

    public QavsdkControl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public AVContext getAVContext() {
        return avContext;
    }

    public void enterRoom(int roomId, String role) {
        createRoomStatus = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(new Intent(ACTION_ROOM_CREATE_COMPLETE).putExtra(EXTRA_AV_ERROR_RESULT, 0));
            }
        });
    }

    public void setCreateRoomStatus(boolean status) {
        createRoomStatus = status;
    }

    public void setCloseRoomStatus(boolean status) {
        closeRoomStatus = status;
    }

    public void stopContext() {
        createRoomStatus = false;
        closeRoomStatus = false;
    }
}
