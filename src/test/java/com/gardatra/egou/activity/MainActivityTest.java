/*
 * Covers the network check, the update dialog, the four tabs and the back key. Server fields set
 * before buildActivity decide what version check MainActivity sees when it starts. Two helpers are
 * shared by the tests: chooseTab clicks a tab and idles the main thread, and waitForUpdateDialog
 * polls the shown dialogs for the one holding update_ok.
 */
package com.gardatra.egou.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabWidget;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;
import com.gardatra.egou.fragment.rootfragment.GoodCategoryFragmentTwo;
import com.gardatra.egou.fragment.rootfragment.IndexFragment;
import com.gardatra.egou.fragment.rootfragment.ShopCartFragmentTwo;
import com.gardatra.egou.fragment.rootfragment.UserCenterFragmentTwo;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.service.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen: its tabs, the network check, the update dialog and the back key. */
public class MainActivityTest extends ShopTestCase {

    @Test
    public void withoutNetworkOpensNetworkActivity() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both wifi and mobile network info leaves no network of either type.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(NetworkActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionShowsUpdateDialogThatStartsDownload() {
        // A server versionCode of 2 makes the update dialog appear, labelled with the server's
        // version name.
        server.versionCode = 2;
        Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = waitForUpdateDialog();
        assertEquals("版本号: 1.01", text(dialog.getWindow().getDecorView(), R.id.update_version));
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.update_log).startsWith("1. 首页改版"));
        dialog.findViewById(R.id.update_ok).performClick();
        assertTrue(!dialog.isShowing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://api.shop.example/download/egou-2.apk", service.getStringExtra("DOWNLOAD_URL"));
        assertTrue(ShadowToast.showedToast("正在下载最新版本, 请稍后."));
    }

    @Test
    public void updateDialogRules() {
        // Not forced: the cancel button closes it and starts nothing.
        server.versionCode = 3;
        Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = waitForUpdateDialog();
        dialog.findViewById(R.id.update_cancel).performClick();
        assertTrue(!dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedService());
        // Forced: no cancel button.
        ShadowDialog.reset();
        server.force = 1;
        Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = waitForUpdateDialog();
        // findViewById returns null because the forced dialog has no cancel view at all, not
        // merely a hidden one.
        assertNull(dialog.findViewById(R.id.update_cancel));
    }

    @Test
    public void opensOnHomeAndTabsShowTheirFragmentsAndReload() throws Exception {
        logIn();
        // One cart line, goods 4 with quantity 2, which the badge shows as 2.
        fillCart(4, 2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        // The cart badge shows the server's count at start.
        waitForBadge(main, "2");
        Class<?>[] fragments = {IndexFragment.class, GoodCategoryFragmentTwo.class,
                ShopCartFragmentTwo.class, UserCenterFragmentTwo.class};
        String[] tags = {"首页", "分类", "购物车", "我的"};
        TabWidget tabs = main.getTabHost().getTabWidget();
        assertEquals(4, tabs.getTabCount());
        assertEquals(0, main.getTabHost().getCurrentTab());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("首页").isVisible());
        // Counting down from 3 makes every click change the tab, since the activity opens on tab
        // 0, and the loop ends back on home.
        for (int i = 3; i >= 0; i--) {
            assertEquals(tags[i], text(tabs.getChildTabViewAt(i), R.id.textview));
            chooseTab(main, i);
            assertEquals(i, main.getTabHost().getCurrentTab());
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertTrue(fragments[i].isInstance(shown) && shown.isVisible());
        }
        // Goods added on another screen show on the badge when the user comes back.
        NetworkUtils.addToShopCart(app, 2, 1);
        // The full pause-to-resume cycle stands for leaving and coming back. The badge must reread
        // the server, now 2 + 1 = 3.
        controller.pause().stop().restart().start().resume();
        waitForBadge(main, "3");
        // Choosing the cart tab again reloads it from the server.
        chooseTab(main, 2);
        waitForText(main, R.id.all_products_description, "￥49.70元");
        NetworkUtils.addToShopCart(app, 11, 1);
        // Switching to home and back makes the cart tab a fresh choice. The total rising from
        // 49.70 to 63.50 shows that goods 11 was fetched, adding 13.80.
        chooseTab(main, 0);
        chooseTab(main, 2);
        waitForText(main, R.id.all_products_description, "￥63.50元");
    }

    @Test
    public void firstBackPressAsksForASecond() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onKeyDown returns true, consuming the first back press instead of finishing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        // A second press within 2 s would call appExit (System.exit): not pressed here.
    }

    private static void chooseTab(MainActivity main, int index) {
        main.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
        // idle() runs the main-thread work the click posted, so the tab's fragment can be looked
        // up right after.
        idle();
    }

    private static Dialog waitForUpdateDialog() {
        // A one-element array lets the anonymous Callable hand back the dialog it found, since it
        // can only capture final locals.
        final Dialog[] found = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    // Only a showing dialog that contains update_ok counts, so other dialogs are
                    // skipped. If several match, the last one listed wins.
                    if (d.isShowing() && d.findViewById(R.id.update_ok) != null) {
                        found[0] = d;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
