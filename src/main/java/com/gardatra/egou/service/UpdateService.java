/*
 * Runs an app self-update as a started service. onStartCommand reads the download address from the
 * starting intent, then a new thread downloads the package to update.apk in the external cache
 * directory, starts an ACTION_VIEW activity for it with the package-archive MIME type, and stops
 * the service. The network and file work stay off the main thread. stopSelf sits in finally, so
 * the service ends whether the download succeeds or throws.
 */
package com.gardatra.egou.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.gardatra.egou.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version from the DOWNLOAD_URL extra off the main thread, hands the file to the
 * package installer and stops itself.
 */
public class UpdateService extends Service {

    private static final String TAG = "UpdateService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String downloadUrl = intent.getStringExtra("DOWNLOAD_URL");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File apk = download(downloadUrl);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    // The service has no activity task of its own, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } catch (Exception e) {
                    Log.e(TAG, null, e);
                } finally {
                    stopSelf();
                }
            }
        }).start();
        // With START_NOT_STICKY, the system does not restart the service if the process is killed
        // mid-download, so a lost update is retried only by starting the service again.
        return START_NOT_STICKY;
    }

    private File download(String downloadUrl) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
        // Every download writes the same file name, and FileOutputStream truncates it, so only the
        // latest package is kept.
        File apk = new File(getExternalCacheDir(), "update.apk");
        InputStream is = null;
        OutputStream os = null;
        try {
            is = conn.getInputStream();
            os = new FileOutputStream(apk);
            IOUtils.copy(is, os);
        } finally {
            // Each stream is closed only if it was opened; if getInputStream throws, both are
            // still null and only the connection is disconnected.
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
            conn.disconnect();
        }
        return apk;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
