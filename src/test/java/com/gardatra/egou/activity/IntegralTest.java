/*
 * Tests the points screens: the list of coupon kinds bought with points, the exchange screen
 * opened from a row, and the exchange log. openPoints starts the list and waits until its adapter
 * holds four kinds. row builds a row straight from the adapter so the fourth, off-screen kind can
 * be reached. exchangeScreen taps a row's point_right and starts the activity that tap launched. A
 * successful exchange lowers the server's points and opens the list again with the new total,
 * which the test reads back.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IntegralTest extends ShopTestCase {

    /** The points screen as the me tab's points button opens it, with the user's points. */
    private IntegralActivity openPoints(Intent intent) {
        final IntegralActivity points = start(IntegralActivity.class, intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) points.findViewById(R.id.listview);
                // The adapter count is checked rather than the child count, because only three
                // rows are laid out on screen.
                return list.getAdapter() != null && list.getAdapter().getCount() == 4;
            }
        });
        return points;
    }

    /** The row the list's adapter makes for this coupon (the screen shows the first three). */
    private static View row(IntegralActivity points, int position) {
        ListView list = (ListView) points.findViewById(R.id.listview);
        // A null convert view makes the adapter inflate a fresh row, whatever the list has laid
        // out.
        return list.getAdapter().getView(position, null, list);
    }

    private IntegralExchangeHongActivity exchangeScreen(IntegralActivity points, int position) {
        row(points, position).findViewById(R.id.point_right).performClick();
        return start(IntegralExchangeHongActivity.class, nextStarted());
    }

    @Test
    public void exchangesACouponForPoints() {
        logIn();
        IntegralActivity points = openPoints(new Intent().putExtra("USER_INTEGRAL", 1200));
        assertEquals("1200", text(points, R.id.my_integral));
        assertEquals("¥10 现金券", text(row(points, 0), R.id.integral_name));
        assertEquals("100积分", text(row(points, 0), R.id.integral_number));

        final IntegralExchangeHongActivity exchange = exchangeScreen(points, 0);
        assertEquals("1200", text(exchange, R.id.my_integral));
        assertEquals("¥10 现金券", text(exchange, R.id.integral_name));
        exchange.findViewById(R.id.btn_add).performClick();
        exchange.findViewById(R.id.btn_add).performClick();
        exchange.findViewById(R.id.btn_sub).performClick();
        // The count starts at 1, so +1, +1, -1 gives 2. Two coupons at 100 points each cost 200,
        // taking 1200 down to 1000.
        assertEquals("2", text(exchange, R.id.hong_num));
        exchange.findViewById(R.id.btn_exchange).performClick();
        waitForToast("现金券兑换成功");
        assertEquals(1000, server.points(MOBILE));
        assertTrue(exchange.isFinishing());

        // back on the points screen, the next exchange starts from the lowered points
        IntegralActivity after = openPoints(nextStarted());
        assertEquals("1000", text(after, R.id.my_integral));
        assertEquals("1000", text(exchangeScreen(after, 0), R.id.my_integral));
    }

    @Test
    public void refusedExchangesKeepThePoints() {
        logIn();
        IntegralActivity points = openPoints(new Intent().putExtra("USER_INTEGRAL", 1200));
        // 3 × 500 points for the 20元 coupon, an empty stock, an expired kind
        IntegralExchangeHongActivity tooMany = exchangeScreen(points, 3);
        // Two adds give 3 coupons at 500 points each, 1500 in all, more than the 1200 held.
        tooMany.findViewById(R.id.btn_add).performClick();
        tooMany.findViewById(R.id.btn_add).performClick();
        tooMany.findViewById(R.id.btn_exchange).performClick();
        waitForToast("兑换失败, 您的积分余额不足");
        // the refused exchange can be tried again
        assertTrue(tooMany.findViewById(R.id.btn_exchange).isClickable());
        exchangeScreen(points, 1).findViewById(R.id.btn_exchange).performClick();
        waitForToast("兑换失败, 现金券数量不足");
        exchangeScreen(points, 2).findViewById(R.id.btn_exchange).performClick();
        waitForToast("兑换失败, 现金券过期");
        // None of the three refusals changed the server's balance.
        assertEquals(1200, server.points(MOBILE));
        // the count never goes below one
        IntegralExchangeHongActivity one = exchangeScreen(points, 0);
        one.findViewById(R.id.btn_sub).performClick();
        assertEquals("1", text(one, R.id.hong_num));
    }

    @Test
    public void exchangeLogListsTheNewestFirst() {
        logIn();
        IntegralActivity points = openPoints(new Intent().putExtra("USER_INTEGRAL", 1200));
        points.findViewById(R.id.exchange_log).performClick();
        final IntegralExchangeActivity log = start(IntegralExchangeActivity.class, nextStarted());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) log.findViewById(R.id.listview)).getChildCount() == 3;
            }
        });
        ListView list = (ListView) log.findViewById(R.id.listview);
        assertEquals("1200", text(log, R.id.my_integral));
        assertEquals("兑换满50减10现金券", text(list.getChildAt(0), R.id.integral_name));
        assertEquals("-100", text(list.getChildAt(0), R.id.integral));
        assertEquals("注册赠送积分", text(list.getChildAt(2), R.id.integral_name));
        assertEquals("500", text(list.getChildAt(2), R.id.integral));
        // the server's seconds shown as a date: 30 days ago
        String day = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - 30 * 86400000L);
        // Only the date is fixed; the hour and minute match any two digits each.
        assertTrue(text(list.getChildAt(2), R.id.integral_time).matches(day + " \\d\\d:\\d\\d"));
    }
}
