/*
 * Drives the two order-list screens against the test server's seeded orders, reaching them either
 * by starting them directly with a POSITION extra or through the me tab's order grid via
 * fromMeTab. Each tab's rows are read through page, rows and shownStatuses, which reach a tab's
 * fragment view through the pager's FragmentPagerAdapter. That view exists only once the pager has
 * built the page, so shownStatuses waits for it and for the list's adapter before reading.
 * Statuses are read by asking the adapter for every position rather than the ListView's children,
 * so rows off screen count too.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** The order lists: UserOrderListActivityTwo's four tabs, and UserOrderListActivity's cancelled and returned orders. */
public class UserOrderListActivityTwoTest extends ShopTestCase {

    @Test
    public void meTabOrderEntryOpensTheListOnItsTab() {
        logIn();
        // Entry 1 of the me tab's order grid carries POSITION 2, the tab whose orders are 未发货 and
        // 已发货, as the last assertion confirms.
        Intent intent = fromMeTab(1, UserOrderListActivityTwo.class);
        assertEquals(2, intent.getIntExtra("POSITION", 0));
        UserOrderListActivityTwo list = start(UserOrderListActivityTwo.class, intent);
        assertEquals(2, ((ViewPager) list.findViewById(R.id.id_viewpager)).getCurrentItem());
        assertEquals(2, ((TabLayout) list.findViewById(R.id.id_tablayout)).getSelectedTabPosition());
        assertEquals(statuses("未发货", "已发货"), shownStatuses(list, 2));
    }

    @Test
    public void tabsFilterTheOrdersAndAnOrderOpensItsDetail() throws Exception {
        logIn();
        UserOrderListActivityTwo list = start(UserOrderListActivityTwo.class, new Intent().putExtra("POSITION", 0));
        // Tab 0 shows every status; its row 0 is the 未付款 order whose pay method, item count and
        // amount are checked next.
        assertEquals(statuses("未付款", "未发货", "已发货", "交易成功", "已取消"), shownStatuses(list, 0));
        View newest = rows(list, 0).getChildAt(0);
        assertEquals("未付款", text(newest, R.id.order_status));
        assertEquals("微信支付", text(newest, R.id.order_pay));
        assertEquals("共3件商品", text(newest, R.id.goods_count));
        assertEquals("￥79.70", text(newest, R.id.order_money));

        // tab clicks a tab view in the strip rather than setting the pager, so each switch takes
        // the same path as a tap.
        tab(list, 1);
        assertEquals(statuses("未付款"), shownStatuses(list, 1));
        tab(list, 3);
        assertEquals(statuses("交易成功"), shownStatuses(list, 3));
        tab(list, 2);
        assertEquals(statuses("未发货", "已发货"), shownStatuses(list, 2));

        // Row 1 of tab 2 is the 已发货 order; its image box starts the detail screen with that
        // order's id, 1007.
        rows(list, 2).getChildAt(1).findViewById(R.id.image_box).performClick();
        Intent detail = waitForStarted(UserOrderViewActivityTwo.class);
        assertEquals(1007, detail.getLongExtra("ORDER_ID", 0));
    }

    @Test
    public void noOrdersShowsTheEmptyView() {
        // This account has no orders, so every tab should fall back to its empty view.
        app.setSessionKey(server.login("13900000002"));
        final UserOrderListActivityTwo list = start(UserOrderListActivityTwo.class, new Intent().putExtra("POSITION", 1));
        // Both page 1 and page 0 are checked because the pager also builds the page beside the
        // starting tab, and each must show its empty view.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page(list, 1).findViewById(R.id.empty_address).getVisibility() == View.VISIBLE
                        && page(list, 0).findViewById(R.id.empty_address).getVisibility() == View.VISIBLE;
            }
        });
        waitForToast("您还没有订单");
        // While the empty view shows, the list itself is hidden rather than left visible with no
        // rows.
        assertEquals(View.GONE, page(list, 1).findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void cancelledAndReturnedListShowsOnlyThoseOrders() throws Exception {
        logIn();
        // Entry 3 of the me tab's grid opens UserOrderListActivity, a single list expected to hold
        // exactly one row, the 已取消 order 1009.
        final UserOrderListActivity list = start(UserOrderListActivity.class, fromMeTab(3, UserOrderListActivity.class));
        final ListView rows = (ListView) list.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getVisibility() == View.VISIBLE && rows.getChildCount() == 1;
            }
        });
        assertEquals("已取消", text(rows.getChildAt(0), R.id.order_status));
        rows.getChildAt(0).findViewById(R.id.image_box).performClick();
        assertEquals(1009,
                waitForStarted(UserOrderViewActivityTwo.class).getLongExtra("ORDER_ID", 0));
    }

    /** Clicks the me tab's order entry at this position and returns the intent it starts. */
    private Intent fromMeTab(int position, Class<? extends android.app.Activity> screen) {
        // Each call starts a fresh MainActivity; tab 3 is the me tab, and idle lets its grid lay
        // out before a cell is fetched by position.
        final MainActivity main = start(MainActivity.class, new Intent());
        main.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
        idle();
        GridView orders = (GridView) main.findViewById(R.id.my_dingdan);
        // getChildAt counts from the grid's first laid-out cell, so position works only while the
        // whole grid is on screen.
        orders.getChildAt(position).findViewById(R.id.image_dingdan).performClick();
        return waitForStarted(screen);
    }

    private static void tab(UserOrderListActivityTwo list, int index) {
        ((ViewGroup) ((TabLayout) list.findViewById(R.id.id_tablayout)).getChildAt(0)).getChildAt(index).performClick();
        // idle runs the page change the click posted, so the caller sees the new tab.
        idle();
    }

    private static View page(UserOrderListActivityTwo list, int index) {
        ViewPager pager = (ViewPager) list.findViewById(R.id.id_viewpager);
        // getView is null until that page's fragment has created its view, which shownStatuses
        // waits out.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private static ListView rows(UserOrderListActivityTwo list, int index) {
        return (ListView) page(list, index).findViewById(R.id.listview);
    }

    /** Waits for the tab's list and returns the status each of its rows shows. */
    private static List<String> shownStatuses(final UserOrderListActivityTwo list, final int index) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // page is tested for null first, so rows is never called on a page without a view.
                return page(list, index) != null && rows(list, index).getVisibility() == View.VISIBLE
                        && rows(list, index).getAdapter() != null;
            }
        });
        ListView rows = rows(list, index);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each position, so every
            // order is read whether or not it is on screen.
            shown.add(text(rows.getAdapter().getView(i, null, rows), R.id.order_status));
        }
        return shown;
    }

    private static List<String> statuses(String... statuses) {
        // Builds an ordered list so assertEquals compares statuses position by position with
        // shownStatuses.
        List<String> list = new ArrayList<>();
        for (String status : statuses) {
            list.add(status);
        }
        return list;
    }
}
