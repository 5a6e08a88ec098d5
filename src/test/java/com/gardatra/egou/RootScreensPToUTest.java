package com.gardatra.egou;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.gardatra.egou.activity.PaySuccessActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's screens ProductDetailActivity to UserOrderListActivity, as their callers open them. */
public class RootScreensPToUTest extends ShopTestCase {

    @Test
    public void checkoutPaysTheAmountAfterTheCouponWithAlipay() throws Exception {
        logIn();
        ShopcartSettleActivity settle = settle(1, 1, 5, 1);
        settle.findViewById(R.id.tv_hong).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settle).getNextStartedActivityForResult();
        HongActivity hong = start(HongActivity.class, pick.intent);
        final ListView coupons = (ListView) hong.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return coupons.getChildCount() == 3;
            }
        });
        coupons.getChildAt(0).performClick(); // 满50减10 on 66.4
        shadowOf(settle).receiveResult(pick.intent, 222, shadowOf(hong).getResultIntent());
        settle.findViewById(R.id.iv_select_zhifubaopay).performClick();
        settle.findViewById(R.id.tv_submit).performClick();
        waitForStarted(PaySuccessActivity.class);
        assertTrue(PayTask.getLastOrderInfo(), PayTask.getLastOrderInfo().contains("total_fee=\"56.40\""));
    }

    @Test
    public void checkoutSubmitsNothingWithoutASettlement() throws Exception {
        logIn();
        int orders = server.orders(MOBILE).size();
        server.stop();
        final ShopcartSettleActivity settle = start(ShopcartSettleActivity.class, new Intent().putExtra("REC_IDS", new long[]{1}));
        waitForToast("网络错误");
        settle.findViewById(R.id.select_address).performClick();
        Intent address = new Intent().putExtra("TO_USE_ADDRESS", 1003L).putExtra("USER_NAME", "张伟")
                .putExtra("USER_MOBILE", MOBILE).putExtra("TO_USE_ADDRESS_STR", "望京西路48号院");
        shadowOf(settle).receiveResult(shadowOf(settle).getNextStartedActivityForResult().intent, 333, address);
        settle.findViewById(R.id.tv_submit).performClick();
        idle();
        assertFalse(settle.isFinishing());
        assertEquals(orders, server.orders(MOBILE).size());
    }

    /** Opens checkout for these goods (id, quantity pairs) put in the cart, and waits for its prices. */
    private ShopcartSettleActivity settle(int... goodsAndQuantity) throws Exception {
        final ShopcartSettleActivity settle = start(ShopcartSettleActivity.class,
                new Intent().putExtra("REC_IDS", fillCart(goodsAndQuantity)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(settle, R.id.tv_need_pay).startsWith("￥");
            }
        });
        return settle;
    }
}
