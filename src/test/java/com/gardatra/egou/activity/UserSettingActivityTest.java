/*
 * Drives the settings screen's menu list and its logout button against the test server. The update
 * check compares with server.versionCode: at its default the screen only toasts, and once it is
 * raised to 2 a dialog shows the update log and its confirm starts UpdateService with a download
 * address. Logout is checked both in the app, through the cleared session key in memory and in
 * preferences, and on the server, by the old key being refused afterwards.
 */
package com.gardatra.egou.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.service.UpdateService;
import com.gardatra.egou.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserSettingActivityTest extends ShopTestCase {

    private View menu(UserSettingActivity settings, int position) {
        // Menu rows are the ListView's laid-out children, so position counts from the first
        // visible row.
        return ((ListView) settings.findViewById(R.id.listview_setting)).getChildAt(position);
    }

    @Test
    public void checksForUpdatesAndOpensAbout() {
        UserSettingActivity settings = start(UserSettingActivity.class, new Intent());
        assertEquals("检查更新", text(menu(settings, 0), R.id.textview));
        menu(settings, 0).performClick();
        waitForToast("当前已经是最新版本");
        // With the server's version not newer, only the toast shows and no dialog has been
        // created.
        assertNull(ShadowDialog.getLatestDialog());

        server.versionCode = 2;
        menu(settings, 0).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1. 首页改版\n2. 修复购物车数量显示问题", ((TextView) dialog.findViewById(R.id.update_log)).getText().toString());
        // Confirming closes the dialog and queues the download service on the application.
        dialog.findViewById(R.id.update_ok).performClick();
        assertTrue(!dialog.isShowing());
        // The started service is read from the application shadow's queue, not the activity's.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://api.shop.example/download/egou-2.apk", download.getStringExtra("DOWNLOAD_URL"));
        waitForToast("正在下载最新版本, 请稍后.");

        // Menu row 1 opens the about screen.
        menu(settings, 1).performClick();
        assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logsOutOnTheServerAndHere() throws Exception {
        // Before anyone logs in, the logout button is hidden.
        assertEquals(View.GONE, start(UserSettingActivity.class, new Intent()).findViewById(R.id.logout_btn).getVisibility());
        logIn();
        String key = app.getSessionKey();
        final UserSettingActivity settings = start(UserSettingActivity.class, new Intent());
        settings.findViewById(R.id.logout_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return settings.isFinishing();
            }
        });
        assertNull(app.getSessionKey());
        assertNull(PreferenceHelper.getSessionKey(app));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Putting the old key back in the app and asking for personal info shows that the server
        // dropped the session too, not only the app.
        app.setSessionKey(key);
        assertTrue(NetworkUtils.getPersonalInfo(app).needLogin());
    }
}
