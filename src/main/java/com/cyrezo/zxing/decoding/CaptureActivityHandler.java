package com.cyrezo.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrezo.contacts.ScanQRcodeActivity;
import com.cyrezo.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * Runs the scan for ScanQRcodeActivity on the main thread: starts the preview, sends frames to the
 * decode thread until one decodes, then hands the result to activity.handleDecode. The message
 * codes are plain numbers; RESTART_PREVIEW (8) scans again after a result.
 */
public final class CaptureActivityHandler extends Handler {
    public static final int AUTO_FOCUS = 1;
    public static final int DECODE = 2;
    public static final int DECODE_SUCCEEDED = 3;
    public static final int DECODE_FAILED = 4;
    public static final int QUIT = 5;
    public static final int RESTART_PREVIEW = 8;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ScanQRcodeActivity activity;
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    private State state;

    public CaptureActivityHandler(ScanQRcodeActivity activity, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
                new ViewfinderResultPointCallback(activity.getViewfinderView()));
        decodeThread.start();
        state = State.SUCCESS;
        cameraManager = activity.getCameraManager();
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // Focus again only while scanning.
                if (state == State.PREVIEW) {
                    cameraManager.requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                state = State.SUCCESS;
                Bitmap barcode = message.getData() == null ? null
                        : (Bitmap) message.getData().getParcelable(DecodeThread.BARCODE_BITMAP);
                activity.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                // Nothing found in that frame: try the next one.
                state = State.PREVIEW;
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
        }
    }

    /** Stops the preview and the decode thread; no message of a finished scan stays queued. */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // go on
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(RESTART_PREVIEW);
        removeMessages(AUTO_FOCUS);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
            cameraManager.requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }
}
