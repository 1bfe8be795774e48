/*
 * Runs on the decode thread's loop and decodes each frame it is handed: it turns the landscape
 * luminance plane upright, crops it to the framing square through CameraManager, runs the reader
 * and answers the activity's handler. After a QUIT message, every later message is ignored.
 */
package com.cyrezo.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrezo.contacts.ScanQRcodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * Decodes one preview frame (message DECODE: obj the YUV bytes, arg1 width, arg2 height, landscape
 * as the camera gives them) and reports DECODE_SUCCEEDED (obj the Result, data the frame's
 * greyscale thumbnail) or DECODE_FAILED to the activity's handler.
 */
final class DecodeHandler extends Handler {
    private final ScanQRcodeActivity activity;
    private final MultiFormatReader multiFormatReader;
    private boolean running = true;

    DecodeHandler(ScanQRcodeActivity activity, Hashtable<DecodeHintType, Object> hints) {
        // Built on the decode thread after Looper.prepare, so this ties the handler to that
        // thread's loop and not to the main one.
        super(Looper.myLooper());
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        switch (message.what) {
            case CaptureActivityHandler.DECODE:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case CaptureActivityHandler.QUIT:
                // Set before quitting so that DECODE messages still queued behind QUIT are dropped
                // instead of decoded.
                running = false;
                Looper.myLooper().quit();
                break;
        }
    }

    private void decode(byte[] data, int width, int height) {
        // The screen is portrait and the frame landscape: turn the luminance plane upright.
        byte[] rotated = new byte[width * height];
        // Only the first width*height bytes, the Y plane, are read, and the chroma is dropped.
        // Pixel (x, y) lands in row x, column height-1-y, a quarter turn clockwise: for 640x480,
        // pixel (0, 0) goes to index 479, the end of the first upright row.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int uprightWidth = height;
        int uprightHeight = width;

        Result rawResult = null;
        PlanarYUVLuminanceSource source = activity.getCameraManager()
                .buildLuminanceSource(rotated, uprightWidth, uprightHeight);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // nothing readable in this frame
        } finally {
            // Clears the reader's state so the next frame starts fresh, whether or not this one
            // decoded.
            multiFormatReader.reset();
        }

        Handler handler = activity.getHandler();
        // With no activity handler nothing is sent, so no further frame gets requested.
        if (handler == null) {
            return;
        }
        if (rawResult != null) {
            Message message = Message.obtain(handler, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult);
            Bundle bundle = new Bundle();
            bundle.putParcelable(DecodeThread.BARCODE_BITMAP, thumbnail(source));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(handler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }

    private static Bitmap thumbnail(PlanarYUVLuminanceSource source) {
        // A reduced greyscale picture of the cropped area only; its width also serves as the row
        // stride.
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
    }
}
