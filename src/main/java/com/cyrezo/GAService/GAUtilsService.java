package com.cyrezo.GAService;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.map.MapView;
import com.cyrezo.utils.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers for the screens: a map showing one point, and a smaller copy of a photo for upload.
 */
public class GAUtilsService {

    /**
     * Shows the point (longitude lon, latitude lat, both BD-09) on mapView as its only marker,
     * centred; a tap on the marker goes to GAService.BaiduMap.listener.
     */
    public static void getLocationMap(MapView mapView, double lon, double lat, Context context) {
        com.baidu.mapapi.map.BaiduMap map = mapView.getMap();
        map.clear();
        map.addMarker(lat, lon);
        map.setOnMarkerClickListener(BaiduMap.listener);
    }

    /**
     * Writes a copy of the photo at photoPath, at most Constant.maxpx pixels on its longer side and
     * at most Constant.maxsize KB as JPEG (as far as quality 10 allows), next to it as
     * "compress_<name>.jpg", and returns the copy's path. Returns photoPath itself when the photo
     * cannot be read or the copy cannot be written.
     */
    public static String Imageto(String photoPath) {
        if (photoPath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return photoPath;
        }
        int sample = 1;
        while (longer / sample > Constant.maxpx) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
        if (bitmap == null) {
            return photoPath;
        }
        int scaledLonger = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scaledLonger > Constant.maxpx) {
            float ratio = (float) Constant.maxpx / scaledLonger;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024 > Constant.maxsize && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();

        File source = new File(photoPath);
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        File copy = new File(source.getParentFile(), "compress_" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        FileOutputStream file = null;
        try {
            file = new FileOutputStream(copy);
            out.writeTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            return photoPath;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
        }
        return copy.getPath();
    }
}
