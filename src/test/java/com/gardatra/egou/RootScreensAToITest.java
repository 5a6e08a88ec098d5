/*
 * Robolectric tests of error paths and state survival on several shop screens, run against the
 * ShopTestCase server. Error answers and a stopped server must hide the progress spinner and show
 * a toast. Recreated screens must keep their search keyword or voucher picking, a forced update
 * dialog must ignore back, and a failed points exchange must leave its button usable. waitForCount
 * is the shared wait for a list or grid to reach an exact row count.
 */
package com.gardatra.egou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's screens ActivitiesActivity to IntegralExchangeHongActivity. */
public class RootScreensAToITest extends ShopTestCase {

    @Test
    public void failedLoadsHideTheSpinnerAndSayWhy() {
        // error answers from the server
        Activity page = start(ActivitiesActivity.class, new Intent().putExtra("ACTIVITY_ID", 999));
        // Each unknown id makes the server answer with an error, and the screen must show that
        // error's message as a toast.
        waitForToast("活动不存在");
        assertGone(page, R.id.progess_bar);
        page = start(CateProductActivity.class, new Intent().putExtra("CATEGORY_ID", 999));
        waitForToast("分类不存在");
        assertGone(page, R.id.progess_bar);
        // with nothing loaded the filters offer nothing
        page.findViewById(R.id.tv_select_cate).performClick();
        page.findViewById(R.id.tv_select_brand).performClick();
        // Without logIn there is no session, so the voucher screen is refused.
        page = start(HongActivity.class, new Intent());
        waitForToast("请先登录");
        assertGone(page, R.id.progess_bar);

        // the network fails after the first load
        final Activity categories = start(GoodCategroyActivity.class, new Intent());
        final ListView list = (ListView) categories.findViewById(R.id.listview);
        // Waits for the first load to finish before the server goes away, so the failure hits a
        // later request.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() > 1 && categories.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE;
            }
        });
        final Activity search = start(GoodsSearchActivity.class, new Intent().putExtra("KEYWORD", "饼干"));
        waitForCount(search, R.id.gridview_goods, 2);
        // From here on, every request fails at the connection.
        server.stop();
        // Tapping the second category starts a new load that fails, and the content loaded earlier
        // must stay shown.
        list.getChildAt(1).performClick();
        waitForToast("网络错误，无法加载内容");
        assertGone(categories, R.id.progess_bar);
        assertEquals(View.VISIBLE, categories.findViewById(R.id.scroll_view).getVisibility());
        ((EditText) search.findViewById(R.id.edittext_search)).setText("菠菜");
        search.findViewById(R.id.btn_do_search).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return search.findViewById(R.id.progess_bar).getVisibility() == View.GONE;
            }
        });
        // Opened while the server is down, this screen must still hide its spinner.
        page = start(ActivitiesActivity.class, new Intent().putExtra("ACTIVITY_ID", 101));
        final Activity activities = page;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activities.findViewById(R.id.progess_bar).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void searchKeepsItsKeywordWhenRecreated() {
        ActivityController<GoodsSearchActivity> controller = Robolectric.buildActivity(GoodsSearchActivity.class,
                new Intent(app, GoodsSearchActivity.class).putExtra("KEYWORD", "菠菜")).setup();
        waitForCount(controller.get(), R.id.gridview_goods, 1);
        ((EditText) controller.get().findViewById(R.id.edittext_search)).setText("饼干");
        controller.get().findViewById(R.id.btn_do_search).performClick();
        waitForCount(controller.get(), R.id.gridview_goods, 2);
        // recreate destroys and rebuilds the activity. The rebuilt screen must search the keyword
        // typed last, not the one in the intent, so it shows two rows again.
        controller.recreate();
        waitForCount(controller.get(), R.id.gridview_goods, 2);
    }

    @Test
    public void voucherPickerKeepsItsStateAndRowsTheirVoucher() {
        logIn();
        ActivityController<HongActivity> controller = Robolectric.buildActivity(HongActivity.class,
                new Intent(app, HongActivity.class).putExtra("TOTAL_COST", 60.0).putExtra("SHOULD_RETURN", true)
                        .putExtra("TO_USE_HONGID", 0L)).setup();
        // TOTAL_COST 60 with SHOULD_RETURN makes this a picker for an order, and the seed data
        // gives it three vouchers.
        ListView list = waitForCount(controller.get(), R.id.listview, 3);
        // a recycled row shows the used voucher (last) with its mark and no pick, then a usable one
        View row = list.getAdapter().getView(0, null, list);
        row = list.getAdapter().getView(2, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.coupon_status).getVisibility());
        // Tapping the used voucher must not return from the picker.
        row.performClick();
        assertTrue(!controller.get().isFinishing());
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.coupon_status).getVisibility());

        // recreated, it still picks within the order total
        controller.recreate();
        list = waitForCount(controller.get(), R.id.listview, 3);
        // After recreate the first voucher still applies to the 60 total, so tapping it finishes
        // the picker with result code 222.
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(controller.get().isFinishing());
        assertEquals(222, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void indexShowsAnyBannerAndAForcedUpdateStays() throws Exception {
        // the server offers a banner of a type the screen does not know, and forces an update
        JSONObject data = seedData();
        // Changes only the first banner's type, then serve restarts the server on that data.
        data.getJSONObject("home").getJSONArray("banners").getJSONObject(0).put("type", 6);
        serve(data);
        // A higher version code with force set makes the screen show an update dialog.
        server.versionCode = 2;
        server.force = 1;

        Activity index = start(IndexActivity.class, new Intent());
        waitForCount(index, R.id.gridview_goods, 6);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back must not dismiss a forced update.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pointsFollowTheServerAndAFailedExchangeCanBeRetried() {
        logIn();
        // opened without points, it passes on the server's
        Activity points = start(IntegralActivity.class, new Intent());
        waitForText(points, R.id.my_integral, "1200");
        points.findViewById(R.id.exchange_log).performClick();
        assertEquals(1200, waitForStarted(IntegralExchangeActivity.class).getIntExtra("USER_INTEGRAL", 0));

        Activity exchange = start(IntegralExchangeHongActivity.class, new Intent().putExtra("USER_INTEGRAL", 1200)
                .putExtra("HONG_ID", 1L).putExtra("HONG_NAME", "¥10 现金券").putExtra("HONG_INTEGRAL", "100积分"));
        ((TextView) exchange.findViewById(R.id.hong_num)).setText("20");
        View button = exchange.findViewById(R.id.btn_exchange);
        button.performClick();
        waitForToast("兑换失败, 您的积分余额不足");
        // After the refusal the button must accept taps again.
        assertTrue(button.isClickable());
    }

    private static void assertGone(Activity activity, int id) {
        assertEquals(View.GONE, activity.findViewById(id).getVisibility());
    }

    /** Waits until the list or grid with this id holds this many rows, and returns it. */
    @SuppressWarnings("unchecked")
    private static <T extends AdapterView<?>> T waitForCount(final Activity activity, final int id, final int count) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // If the view is missing, getAdapter throws a NullPointerException. waitFor turns
                // that into an immediate assertion failure rather than a timeout.
                AdapterView<?> view = (AdapterView<?>) activity.findViewById(id);
                return view.getAdapter() != null && view.getCount() == count;
            }
        });
        // The cast is unchecked, so a wrong T only fails with a ClassCastException at the caller.
        return (T) activity.findViewById(id);
    }
}
