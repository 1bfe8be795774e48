package com.cyrezo.GAService;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The application's cache folder: where it is, how big it is, and clearing it.
 */
public class GACacheService {

    private static GACacheService instance;

    private final Context context;

    private GACacheService(Context context) {
        this.context = context;
    }

    public static synchronized GACacheService getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new GACacheService(app);
        }
        return instance;
    }

    /**
     * Path of the application's cache folder.
     */
    public String getCache() {
        return context.getCacheDir().getPath();
    }

    /**
     * Bytes in file, or in all files under it when it is a folder; 0 when it does not exist.
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * A byte count as text: below 1 KB as bytes ("0.0Byte", "512.0Byte"), otherwise in KB, MB, GB
     * or TB with two decimals ("1.50KB").
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return scale(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return scale(megaByte) + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return scale(gigaByte) + "GB";
        }
        return scale(teraBytes) + "TB";
    }

    private static String scale(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Deletes everything under path. With deleteThisPath, path itself goes too (a folder only once
     * it is empty).
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath) {
            File[] left = file.listFiles();
            if (!file.isDirectory() || left == null || left.length == 0) {
                file.delete();
            }
        }
    }
}
