package com.cyrezo.GAService;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a photo with the device's camera application into a file of the application's pictures
 * folder; getCurrentPhotoPath() then names that file.
 */
public class GACameraService {

    public enum CA_TYPE {
        /** A full-size photo written to the file. */
        CA_ORDINARY
    }

    private static String currentPhotoPath;

    /**
     * Opens the camera application for a photo of the given type; the result comes back to
     * activity.onActivityResult with requestCode.
     */
    public static void takeCamera(CA_TYPE type, Activity activity, int requestCode) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        File photo = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg");
        currentPhotoPath = photo.getAbsolutePath();

        Uri output;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
        } else {
            output = Uri.fromFile(photo);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Path of the file the last takeCamera asked for; null before the first.
     */
    public static String getCurrentPhotoPath() {
        return currentPhotoPath;
    }
}
