/*
 * Tests the coupon list screen in its two modes. Opened with no extras it only lists the user's
 * coupons, marking the spent one with an image, and ignores taps. Opened from checkout with
 * SHOULD_RETURN, TOTAL_COST and TO_USE_HONGID, it returns the tapped usable coupon's id with
 * result code 222. The second test also recreates the activity and scrolls so row views are
 * recycled, checking that the mark follows the coupon and not the row view.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;
import com.gardatra.egou.network.NetworkUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class HongActivityTest extends ShopTestCase {

    @Test
    public void listsTheCouponsAndMarksTheSpentOnes() {
        logIn();
        // the me tab's coupon button starts it with no extras
        final HongActivity hong = start(HongActivity.class, new Intent());
        // The list fills after an asynchronous load, so waitFor polls until all three rows exist
        // before any is read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) hong.findViewById(R.id.listview)).getChildCount() == 3;
            }
        });
        ListView list = (ListView) hong.findViewById(R.id.listview);
        View first = list.getChildAt(0);
        assertEquals("10", text(first, R.id.tv_value));
        assertEquals("满50减10现金券", text(first, R.id.tv_label));
        assertEquals("订单金额满50可用", text(first, R.id.tv_condition));
        assertEquals("到期时间:2030.12.31", text(first, R.id.tv_time));
        // Usable coupons hide the coupon_status image with GONE; only the spent one shows it.
        assertEquals(View.GONE, first.findViewById(R.id.coupon_status).getVisibility());
        assertEquals("20", text(list.getChildAt(1), R.id.tv_value));
        assertEquals("订单金额满0可用", text(list.getChildAt(1), R.id.tv_condition));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.coupon_status).getVisibility());

        ImageView spent = (ImageView) list.getChildAt(2).findViewById(R.id.coupon_status);
        assertEquals("到期时间:2020.01.01", text(list.getChildAt(2), R.id.tv_time));
        assertEquals(View.VISIBLE, spent.getVisibility());
        assertEquals(R.mipmap.coupon_over, shadowOf(spent.getDrawable()).getCreatedFromResId());
        // outside the checkout a tap picks nothing
        list.getChildAt(0).performClick();
        assertEquals(false, hong.isFinishing());
    }

    @Test
    public void pickingAcrossRecreationAndRecycledRows() throws Exception {
        logIn();
        // The 3 coupons already held plus these 8 give the 11 the list waits for, more than fit on
        // screen.
        assertEquals(1, NetworkUtils.exchangeHong(app, 1, 8)); // 11 coupons: the list scrolls
        long first = server.coupons(MOBILE).getJSONObject(0).getLong("id");
        Intent pick = new Intent(app, HongActivity.class).putExtra("SHOULD_RETURN", true)
                .putExtra("TOTAL_COST", 100.0).putExtra("TO_USE_HONGID", first);
        // turned while the checkout's coupon picker is open
        final HongActivity hong = Robolectric.buildActivity(HongActivity.class, pick).setup().recreate().get();
        final ListView list = (ListView) hong.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getCount() == 11 && list.getChildCount() > 0;
            }
        });
        // Twenty steps of 60 px down, then twenty back up, leave a net scroll of zero, so position
        // 0 is first again. Step 19 is the lowest point, where the check runs on recycled rows.
        for (int step = 0; step < 40; step++) {
            list.scrollListBy(step < 20 ? 60 : -60);
            if (step == 19) {
                // the exchanged coupons, shown in the rows of the selected and the spent one, have no mark
                for (int i = 0; i < list.getChildCount(); i++) {
                    assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.coupon_status).getVisibility());
                }
            }
        }
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals("到期时间:2020.01.01", text(list.getChildAt(2), R.id.tv_time));
        // Row 2 is the spent coupon, so tapping it must not finish the picker. Row 0 is the
        // preselected first coupon, and tapping it does.
        list.getChildAt(2).performClick();
        assertFalse(hong.isFinishing());
        list.getChildAt(0).performClick();
        assertEquals(222, shadowOf(hong).getResultCode());
        assertEquals(first, shadowOf(hong).getResultIntent().getLongExtra("TO_USE_HONGID", 0));
    }
}
