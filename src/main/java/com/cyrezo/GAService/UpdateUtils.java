/*
 * Downloads a release file and hands it to the installer. downloadAPK queues a DownloadManager
 * request into the app-specific downloads folder, remembers its id and target file, and registers
 * a receiver for completed downloads. When the completion for that id arrives, the receiver
 * removes itself and install opens the file with an install intent.
 */
package com.cyrezo.GAService;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Downloads a new release of the application with the system's download manager into the
 * application's downloads folder, and opens the installer when the download is done.
 */
public class UpdateUtils {

    private static final String APK_MIME = "application/vnd.android.package-archive";

    private static UpdateUtils instance;

    private final Context context;
    /**
     * Id of the latest queued download, or -1 before any; each downloadAPK call replaces it, so
     * only the latest download leads to install.
     */
    private long downloadId = -1;
    private File apkFile;
    /**
     * Non-null while a completion is awaited; checked so a second downloadAPK does not register a
     * second receiver.
     */
    private BroadcastReceiver receiver;

    private UpdateUtils(Context context) {
        this.context = context;
    }

    public static synchronized UpdateUtils getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new UpdateUtils(app);
        }
        return instance;
    }

    /**
     * Starts downloading url into the file fileName, shown in the notification as title. A file
     * of that name left from an earlier download is replaced.
     */
    public void downloadAPK(String url, String fileName, String title) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return;
        }
        apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        // Removed first so the new download can take this exact name, which is the file install
        // opens.
        if (apkFile.exists()) {
            apkFile.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(fileName);
        request.setMimeType(APK_MIME);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        downloadId = manager.enqueue(request);

        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // Completions of every other download reach the same receiver and are ignored
                    // by their id.
                    if (id == downloadId) {
                        // The receiver removes itself before installing, so a later downloadAPK
                        // registers a fresh one.
                        context.unregisterReceiver(this);
                        receiver = null;
                        install();
                    }
                }
            };
            context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    private void install() {
        // A failed or removed download leaves no file, and then nothing is opened.
        if (apkFile == null || !apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context is the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N, file URIs may not be handed to other apps, so the file goes through
            // a FileProvider whose authority is the package name plus ".fileprovider" and must
            // match the provider declared in the manifest; the grant flag lets the installer read
            // it.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, APK_MIME);
        context.startActivity(intent);
    }
}
