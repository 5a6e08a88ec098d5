/*
 * Drives the 我的 tab, the fourth tab of MainActivity, against the server that ShopTestCase
 * provides. meTab builds a fresh activity on each call and stores it in main. loggedInMeTab first
 * logs in and then waits until the nickname, head image and default address card are all drawn,
 * since the user loads off the UI thread. Clicks are checked through the next started intent, and
 * opened reduces one click to the started class name. The tests cover the logged-in links, a user
 * without addresses, the order shortcuts, logged-out and expired sessions, and the share popup.
 */
package com.gardatra.egou.fragment.rootfragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;
import com.gardatra.egou.activity.AboutUsActivity;
import com.gardatra.egou.activity.ConsumerServiceActivity;
import com.gardatra.egou.activity.FeedBackActivity;
import com.gardatra.egou.activity.HongActivity;
import com.gardatra.egou.activity.IntegralActivity;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.activity.MainActivity;
import com.gardatra.egou.activity.UserAddressListActivity;
import com.gardatra.egou.activity.UserOrderListActivity;
import com.gardatra.egou.activity.UserOrderListActivityTwo;
import com.gardatra.egou.activity.UserSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterFragmentTwoTest extends ShopTestCase {

    /**
     * Every meTab call replaces this field, so a test calling meTab twice works on the newer
     * activity only.
     */
    private MainActivity main;

    /** MainActivity on its fourth tab, as a tap on 我的 shows it. */
    private View meTab() {
        // setup runs the activity through create, start and resume, so the tabs exist before the
        // click.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentByTag("我的").getView();
    }

    private View loggedInMeTab() {
        logIn();
        final View me = meTab();
        // All three must hold, so no test reads the tab while part of the user is still loading.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "小蜗".equals(text(me, R.id.textview_nickname))
                        && ((ImageView) me.findViewById(R.id.head_image)).getDrawable() instanceof BitmapDrawable
                        && ((GridView) me.findViewById(R.id.my_dizhi)).getChildCount() == 1;
            }
        });
        return me;
    }

    private String opened(View view) {
        view.performClick();
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void showsTheUserAndOpensHisScreens() {
        View me = loggedInMeTab();
        assertEquals(View.GONE, me.findViewById(R.id.head_image_nologin).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.head_image).getVisibility());
        // The points and voucher counts come from the logged-in user the server returns.
        assertEquals("1200", text(me, R.id.jifen_number));
        assertEquals("2", text(me, R.id.daijinquan_number));
        View card = ((GridView) me.findViewById(R.id.my_dizhi)).getChildAt(0);
        assertEquals("张伟", text(card, R.id.tv_consignee));
        assertEquals("北京市北京市朝阳区望京西路48号院3号楼1单元501", text(card, R.id.tv_address));
        assertEquals("13800138000", text(card, R.id.tv_mobile));

        me.findViewById(R.id.jifen).performClick();
        Intent points = nextStarted();
        assertEquals(IntegralActivity.class.getName(), points.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check rather than pass it.
        assertEquals(1200, points.getIntExtra("USER_INTEGRAL", 0));
        assertEquals(HongActivity.class.getName(), opened(me.findViewById(R.id.daijinquan)));
        assertEquals(UserAddressListActivity.class.getName(), opened(me.findViewById(R.id.bt_dizhi)));
        assertEquals(UserSettingActivity.class.getName(), opened(me.findViewById(R.id.tv_setting)));

        GridView grid = (GridView) me.findViewById(R.id.my_function);
        // Children 1 to 3 of the function grid open feedback, about and customer service; child 0
        // opens the share popup.
        assertEquals(FeedBackActivity.class.getName(), opened(grid.getChildAt(1)));
        assertEquals(AboutUsActivity.class.getName(), opened(grid.getChildAt(2)));
        assertEquals(ConsumerServiceActivity.class.getName(), opened(grid.getChildAt(3)));
    }

    @Test
    public void aNewUserHasNoDefaultAddress() {
        // A fresh login for another number, which the test expects to have no default address.
        app.setSessionKey(server.login("13900000001"));
        final View me = meTab();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return me.findViewById(R.id.my_dizhitwo).getVisibility() == View.VISIBLE;
            }
        });
        // Without an address, the address grid is hidden and this text takes its place.
        assertEquals("暂无默认收货地址", text(me, R.id.my_dizhitwo));
        assertEquals(View.GONE, me.findViewById(R.id.my_dizhi).getVisibility());
    }

    @Test
    public void orderShortcutsOpenTheirTabs() {
        View me = loggedInMeTab();
        GridView shortcuts = (GridView) me.findViewById(R.id.my_dingdan);
        // The first three shortcuts open the tabbed order list with the tab of the same label
        // selected.
        for (int i = 0; i < 3; i++) {
            String label = text(shortcuts.getChildAt(i), R.id.tv_dingdan);
            shortcuts.getChildAt(i).findViewById(R.id.image_dingdan).performClick();
            // The intent the click produced is used to start the order list, so its extras decide
            // the selected tab.
            UserOrderListActivityTwo orders = start(UserOrderListActivityTwo.class, nextStarted());
            TabLayout tabs = (TabLayout) orders.findViewById(R.id.id_tablayout);
            assertEquals(label, tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        }
        // 退款/取消 lists the cancelled order only
        shortcuts.getChildAt(3).findViewById(R.id.image_dingdan).performClick();
        final UserOrderListActivity cancelled = start(UserOrderListActivity.class, nextStarted());
        // Waits for the adapter, since the orders arrive after the activity starts.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) cancelled.findViewById(R.id.listview)).getAdapter() != null;
            }
        });
        assertEquals(1, ((ListView) cancelled.findViewById(R.id.listview)).getAdapter().getCount());
        me.findViewById(R.id.ll_dingdan).performClick();
        // The orders header opens the list at position 0.
        assertEquals(0, nextStarted().getIntExtra("POSITION", -1));
    }

    @Test
    public void loggedOutOrExpiredShowsTheLoginPrompt() {
        // There is no logIn call, so the tab is built with no session.
        View me = meTab();
        assertEquals(View.VISIBLE, me.findViewById(R.id.head_image_nologin).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.head_image).getVisibility());
        me.findViewById(R.id.head_image_nologin).performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login is told to lead back to the user center.
        assertEquals("usercenter", login.getStringExtra("REDIRECT_TO"));
        // every logged-in shortcut asks for the login first
        assertEquals(LoginActivity.class.getName(), opened(me.findViewById(R.id.bt_dizhi)));
        // Child 1 is feedback, which now opens the login instead.
        assertEquals(LoginActivity.class.getName(), opened(((GridView) me.findViewById(R.id.my_function)).getChildAt(1)));

        // a session the server no longer knows is dropped
        app.setSessionKey("expired");
        final View again = meTab();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return again.findViewById(R.id.head_image_nologin).getVisibility() == View.VISIBLE
                        && again.findViewById(R.id.my_dizhitwo).getVisibility() == View.VISIBLE;
            }
        });
        // The unknown key is also cleared from the application, not only from the view.
        assertNull(app.getSessionKey());
    }

    @Test
    public void aLoadDrawnAfterALaterOneFoundTheSessionExpiredShowsTheLoggedOutLook() throws Exception {
        View me = loggedInMeTab();
        // 我的 chosen again, then again once the session has expired, both loads done before the UI
        // thread draws the first one's user
        chooseAgainAndLoad();
        app.setSessionKey("expired");
        chooseAgainAndLoad();
        // This draws both queued results; even with the first load's user drawn last, the tab must
        // show the logged-out look and an empty nickname.
        idle();
        assertEquals(View.VISIBLE, me.findViewById(R.id.head_image_nologin).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.head_image).getVisibility());
        assertEquals("", text(me, R.id.textview_nickname));
        assertNull(app.getSessionKey());
    }

    /** Chooses 我的 again and waits, with the UI thread held, until the tab's loading thread is done. */
    private void chooseAgainAndLoad() throws InterruptedException {
        // Choosing another tab and then 我的 again makes the fragment load the user anew.
        main.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        main.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
        // The handler runs the posted Runnable after the load queued on it, so the latch opens
        // once that load is done.
        final CountDownLatch loaded = new CountDownLatch(1);
        ((UserCenterFragmentTwo) main.getSupportFragmentManager().findFragmentByTag("我的")).dataLoadHandler
                .post(new Runnable() {
                    public void run() {
                        loaded.countDown();
                    }
                });
        // The wait fails after ten seconds instead of hanging.
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void sharesThroughTheStandIns() {
        View me = meTab();
        ((GridView) me.findViewById(R.id.my_function)).getChildAt(0).performClick();
        // Child 0 of the function grid opens the share popup, which is found as the latest one the
        // application showed.
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.share_ico_wx).performClick();
        // The WeChat share fails with this toast when WeChat cannot be started.
        assertEquals("启动微信失败，请检查是否安装微信", ShadowToast.getTextOfLatestToast());
        share.getContentView().findViewById(R.id.share_ico_pyq).performClick();
        // The share_ico_pyq button adds a second toast.
        assertEquals(2, shadowOf(app).getShownToasts().size());
        // The two QQ buttons must add no toast and start no activity, as the checks after them
        // show.
        share.getContentView().findViewById(R.id.share_qq).performClick();
        share.getContentView().findViewById(R.id.share_qqkj).performClick();
        assertEquals(2, shadowOf(app).getShownToasts().size());
        assertNull(nextStarted());
    }
}
