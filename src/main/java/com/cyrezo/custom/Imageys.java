package com.cyrezo.custom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a picture file scaled down to about the size it is shown at.
 */
public class Imageys {
    private static Imageys instance;

    private Imageys() {
    }

    public static synchronized Imageys getInstance() {
        if (instance == null) {
            instance = new Imageys();
        }
        return instance;
    }

    /**
     * Decodes the file at imgPath, sampled down by the largest power of two that keeps it at least
     * pixelW x pixelH; null when the file cannot be decoded.
     */
    public Bitmap ratio(String imgPath, int pixelW, int pixelH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int sample = 1;
        if (pixelW > 0 && pixelH > 0) {
            while (options.outWidth / (sample * 2) >= pixelW && options.outHeight / (sample * 2) >= pixelH) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(imgPath, options);
    }
}
