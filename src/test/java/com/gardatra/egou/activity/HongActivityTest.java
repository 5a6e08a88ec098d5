package com.gardatra.egou.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HongActivityTest extends ShopTestCase {

    @Test
    public void listsTheCouponsAndMarksTheSpentOnes() {
        logIn();
        // the me tab's coupon button starts it with no extras
        final HongActivity hong = start(HongActivity.class, new Intent());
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
}
