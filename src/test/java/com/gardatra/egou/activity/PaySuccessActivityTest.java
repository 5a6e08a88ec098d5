/*
 * Drives checkout through to the payment result screen for the Alipay, weixinpay and
 * cash-on-delivery choices. checkout fills the cart and opens ShopcartSettleActivity for those
 * cart lines. submit picks a pay method, submits, and returns the intent the settle screen
 * launched once that screen has finished. open starts PaySuccessActivity from that intent and
 * waits for the order number. Every helper takes server.orders(MOBILE).get(0) as the order just
 * made, so orders must come back newest first.
 */
package com.gardatra.egou.activity;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying a new order from checkout, and the result screen that follows. */
public class PaySuccessActivityTest extends ShopTestCase {

    @Test
    public void alipayNotPaidSaysCancelledAndPaidSaysNothingOfIt() throws Exception {
        logIn();
        ShopcartSettleActivity settle = checkout(1, 1, 5, 1);
        // Goods 1 and 5, one of each, total 66.40. The coupon applies since 66.40 is at least 50,
        // leaving 56.40.
        pickFirstCoupon(settle, HongActivity.class); // 满50减10 on 66.4
        assertEquals("应付金额：￥56.40元", text(settle, R.id.tv_money_echo));
        assertEquals("56.40", text(settle, R.id.tv_need_pay));
        // With no result set beforehand, the pay call ends as cancelled, as the toast and the
        // PAY_CANCEL extra show.
        Intent result = submit(settle, R.id.iv_select_zhifubaopay);
        waitForToast("取消支付");
        // The order info handed to PayTask carries the discounted total, not the cart sum.
        assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"56.40\""));
        assertTrue(result.getBooleanExtra("PAY_CANCEL", false));
        PaySuccessActivity screen = open(result);
        assertEquals("取消支付", text(screen, R.id.pay_result));
        assertEquals("您的支付方式: 支付宝", text(screen, R.id.order_pay_type));
        // The order is still created, and it stays unpaid.
        assertEquals("未付款", server.orders(MOBILE).get(0).getString("status"));

        // Sets the result the next pay call returns, so the second order is not cancelled.
        PayTask.setNextResult("resultStatus={9000};memo={};result={success=\"true\"}");
        result = submit(checkout(1, 1), R.id.iv_select_zhifubaopay);
        assertFalse(result.getBooleanExtra("PAY_CANCEL", false));
        assertEquals("订单提交成功", text(open(result), R.id.pay_result));
    }

    @Test
    public void wechatPaySaysNoWeChatAppIsInstalled() throws Exception {
        logIn();
        ShopcartSettleActivity settle = checkout(2, 2);
        settle.findViewById(R.id.iv_select_weixinpay).performClick();
        settle.findViewById(R.id.tv_submit).performClick();
        waitForToast("未检测到微信客户端");
        assertFalse(settle.isFinishing());
        // No activity is started, although the order is saved with pay_id 100 and left unpaid.
        assertNull(nextStarted());
        JSONObject order = server.orders(MOBILE).get(0);
        assertEquals(100, order.getInt("pay_id"));
        assertEquals("未付款", order.getString("status"));
    }

    @Test
    public void cashOnDeliveryShowsTheOrderAndLeadsBackToShoppingAndToTheOrders() throws Exception {
        logIn();
        Intent result = submit(checkout(1, 1), R.id.iv_select_huodaofukuan);
        PaySuccessActivity screen = open(result);
        assertEquals("您的支付方式: 货到付款", text(screen, R.id.order_pay_type));
        assertEquals("订单提交成功", text(screen, R.id.pay_result));

        screen.findViewById(R.id.my_orders).performClick();
        assertEquals(UserOrderListActivityTwo.class.getName(), nextStarted().getComponent().getClassName());
        // The orders link leaves the result screen open, while go_shopping finishes it.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.go_shopping).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recreatedResultScreenShowsTheSameOrder() throws Exception {
        logIn();
        Intent result = submit(checkout(1, 1), R.id.iv_select_huodaofukuan);
        final PaySuccessActivity screen = Robolectric.buildActivity(PaySuccessActivity.class,
                result.setClass(app, PaySuccessActivity.class)).setup().recreate().get();
        waitForText(screen, R.id.order_key, "订单号: " + server.orders(MOBILE).get(0).getString("order_sn"));
        assertEquals("您的支付方式: 货到付款", text(screen, R.id.order_pay_type));
    }

    /** Submits the checkout with this pay method and returns the intent of the result screen it opens. */
    private Intent submit(final ShopcartSettleActivity settle, int payMethod) throws Exception {
        settle.findViewById(payMethod).performClick();
        settle.findViewById(R.id.tv_submit).performClick();
        Intent result = waitForStarted(PaySuccessActivity.class);
        // The ORDER_ID extra must be the id of the newest server order.
        assertEquals(server.orders(MOBILE).get(0).getLong("order_id"), result.getLongExtra("ORDER_ID", 0));
        // The settle screen finishes after launching the result, and submit waits for that before
        // returning.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return settle.isFinishing();
            }
        });
        return result;
    }

    /** Opens the result screen and waits for it to show the order's number. */
    private PaySuccessActivity open(Intent result) throws Exception {
        final PaySuccessActivity screen = start(PaySuccessActivity.class, result);
        final String number = "订单号: " + server.orders(MOBILE).get(0).getString("order_sn");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return number.equals(text(screen, R.id.order_key));
            }
        });
        return screen;
    }

    /** Puts these goods (id, quantity pairs) in the cart and opens checkout for them, waiting for its prices. */
    private ShopcartSettleActivity checkout(int... goodsAndQuantity) throws Exception {
        // fillCart's cart line ids go in as REC_IDS, so the checkout covers exactly those goods.
        final ShopcartSettleActivity settle = start(ShopcartSettleActivity.class, new Intent().putExtra("REC_IDS", fillCart(goodsAndQuantity)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The need-pay field starts with the currency sign only once the prices have
                // loaded.
                return text(settle, R.id.tv_need_pay).startsWith("￥");
            }
        });
        return settle;
    }
}
