/*
 * Runs UpdateService as the update dialog would, with a DOWNLOAD_URL extra, and waits until the
 * service stops itself before reading the next started activity. A URL from checkUpdate must end
 * in an install intent for the downloaded file, while a missing one must start nothing.
 */
package com.gardatra.egou.service;

import android.content.Intent;
import android.net.Uri;

import com.gardatra.egou.ShopTestCase;
import com.gardatra.egou.network.NetworkUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UpdateServiceTest extends ShopTestCase {

    /** Starts the service as the update dialog does and waits until it stops itself. */
    private void download(String url) {
        // startCommand passes flags 0 and start id 1 to onStartCommand, as a first ordinary start
        // would.
        UpdateService service = Robolectric.buildService(UpdateService.class,
                new Intent(app, UpdateService.class).putExtra("DOWNLOAD_URL", url)).create().startCommand(0, 1).get();
        final ShadowService shadow = shadowOf(service);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.isStoppedBySelf();
            }
        });
    }

    @Test
    public void handsTheDownloadedFileToTheInstaller() throws Exception {
        // This is set before checkUpdate, so both the offered URL and the served file are those of
        // version 3.
        server.versionCode = 3;
        download(NetworkUtils.checkUpdate().getDownloadUrl());
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data is a file URI, and its path leads to the saved APK.
        File apk = new File(Uri.parse(install.getDataString()).getPath());
        assertEquals("EGOU APK version 3\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFailedDownloadInstallsNothing() {
        download("http://api.shop.example/download/missing");
        assertNull(nextStarted());
    }
}
