package com.gardatra.egou.activity;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Paying a new order from checkout, and the result screen that follows. */
public class PaySuccessActivityTest extends ShopTestCase {

    @Test
    public void alipayNotPaidSaysCancelledAndPaidSaysNothingOfIt() throws Exception {
        logIn();
        Intent result = submit(R.id.iv_select_zhifubaopay);
        waitForToast("取消支付");
        assertTrue(result.getBooleanExtra("PAY_CANCEL", false));
        PaySuccessActivity screen = open(result);
        assertEquals("取消支付", text(screen, R.id.pay_result));
        assertEquals("您的支付方式: 支付宝", text(screen, R.id.order_pay_type));
        assertEquals("未付款", server.orders(MOBILE).get(0).getString("status"));

        PayTask.setNextResult("resultStatus={9000};memo={};result={success=\"true\"}");
        result = submit(R.id.iv_select_zhifubaopay);
        assertFalse(result.getBooleanExtra("PAY_CANCEL", false));
        assertEquals("订单提交成功", text(open(result), R.id.pay_result));
    }

    @Test
    public void wechatPaySaysNoWeChatAppIsInstalled() throws Exception {
        logIn();
        ShopcartSettleActivity settle = start(ShopcartSettleActivity.class, new Intent().putExtra("REC_IDS", fillCart(2, 2)));
        waitForPrices(settle);
        settle.findViewById(R.id.iv_select_weixinpay).performClick();
        settle.findViewById(R.id.tv_submit).performClick();
        waitForToast("未检测到微信客户端");
        assertFalse(settle.isFinishing());
        assertNull(nextStarted());
        JSONObject order = server.orders(MOBILE).get(0);
        assertEquals(100, order.getInt("pay_id"));
        assertEquals("未付款", order.getString("status"));
    }

    @Test
    public void cashOnDeliveryShowsTheOrderAndLeadsBackToShoppingAndToTheOrders() throws Exception {
        logIn();
        Intent result = submit(R.id.iv_select_huodaofukuan);
        PaySuccessActivity screen = open(result);
        assertEquals("您的支付方式: 货到付款", text(screen, R.id.order_pay_type));
        assertEquals("订单提交成功", text(screen, R.id.pay_result));

        screen.findViewById(R.id.my_orders).performClick();
        assertEquals(UserOrderListActivityTwo.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.go_shopping).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** Checks out goods 1 with this pay method and returns the intent of the result screen it opens. */
    private Intent submit(int payMethod) throws Exception {
        ShopcartSettleActivity settle = start(ShopcartSettleActivity.class, new Intent().putExtra("REC_IDS", fillCart(1, 1)));
        waitForPrices(settle);
        settle.findViewById(payMethod).performClick();
        settle.findViewById(R.id.tv_submit).performClick();
        Intent result = waitForStarted(PaySuccessActivity.class);
        assertEquals(server.orders(MOBILE).get(0).getLong("order_id"), result.getLongExtra("ORDER_ID", 0));
        assertTrue(settle.isFinishing());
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

    private static void waitForPrices(final ShopcartSettleActivity settle) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(settle, R.id.tv_need_pay).startsWith("￥");
            }
        });
    }
}
