/*
 * Owns the decoding thread. It gathers the reader hints once; run then gives the thread a loop
 * with a DecodeHandler, and getHandler blocks callers until that handler exists. The thread lives
 * until the handler's QUIT ends its loop.
 */
package com.cyrezo.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.cyrezo.contacts.ScanQRcodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames (through its DecodeHandler).
 */
final class DecodeThread extends Thread {
    public static final String BARCODE_BITMAP = "barcode_bitmap";

    private final ScanQRcodeActivity activity;
    private final Hashtable<DecodeHintType, Object> hints;
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(ScanQRcodeActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet,
                 ResultPointCallback resultPointCallback) {
        this.activity = activity;
        hints = new Hashtable<DecodeHintType, Object>(3);
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            // Product barcodes, QR codes and Data Matrix (the screen tells the user which it wants).
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.UPC_A);
            decodeFormats.add(BarcodeFormat.UPC_E);
            decodeFormats.add(BarcodeFormat.EAN_13);
            decodeFormats.add(BarcodeFormat.EAN_8);
            decodeFormats.add(BarcodeFormat.CODE_39);
            decodeFormats.add(BarcodeFormat.CODE_128);
            decodeFormats.add(BarcodeFormat.QR_CODE);
            decodeFormats.add(BarcodeFormat.DATA_MATRIX);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // This lets the reader report candidate points to the viewfinder while it searches.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    /**
     * Called from the main thread right after start, so it waits on the latch until run has set
     * the handler.
     */
    Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            // the handler is set before the latch opens
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        // Counted down only after handler is assigned, so a caller that wakes never sees it unset.
        handlerInitLatch.countDown();
        // Handles messages until QUIT makes the looper quit; then run returns and the thread ends,
        // which quitSynchronously waits up to 500 ms for.
        Looper.loop();
    }
}
