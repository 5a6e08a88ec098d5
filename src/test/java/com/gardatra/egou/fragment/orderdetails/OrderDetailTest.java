/*
 * Exercises the order detail screen for single seeded orders of the MOBILE account. open starts it
 * with an ORDER_ID and waits until the details page shows that order's number; the screen field it
 * sets is what page and the assertions read afterwards. Expected values come from the server's
 * copy through order, and timestamps are rendered with time so they match the screen's format.
 * Each action runs button, confirmation dialog, confirm(), toast; in the refused cases the server
 * is changed between the click and the confirm, so the screen's request meets an order that has
 * already changed.
 */
package com.gardatra.egou.fragment.orderdetails;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;
import com.gardatra.egou.activity.PaySuccessActivity;
import com.gardatra.egou.activity.UserOrderListActivity;
import com.gardatra.egou.activity.UserOrderViewActivityTwo;
import com.gardatra.egou.network.NetworkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UserOrderViewActivityTwo, as an order list row opens it: its details and tracking tabs and the order's actions. */
public class OrderDetailTest extends ShopTestCase {

    /**
     * Set by open; every open replaces it, so page and the finishing checks always refer to the
     * most recent screen.
     */
    private UserOrderViewActivityTwo screen;

    @Test
    public void detailsAndTrackingShowTheOrderOpened() throws Exception {
        logIn();
        open(1007);
        JSONObject order = order(1007);
        View details = page(0);
        ListView goods = (ListView) details.findViewById(R.id.listview);
        // Order 1007 holds two goods; the first row is inflated through the adapter rather than
        // taken from the list's children.
        assertEquals(2, goods.getAdapter().getCount());
        View milk = goods.getAdapter().getView(0, null, goods);
        assertEquals("纯牛奶 250ml×12", text(milk, R.id.product_name));
        assertEquals("x1", text(milk, R.id.product_amount));
        assertEquals("￥49.9", text(milk, R.id.product_price));
        assertEquals("免配送费", text(details, R.id.shipping_fee));
        assertEquals("未使用", text(details, R.id.hong_price));
        assertEquals("总  价:￥65.8", text(details, R.id.total_cost));
        assertEquals(order.getString("order_sn"), text(details, R.id.order_key));
        assertEquals("张伟", text(details, R.id.order_user));
        assertEquals(time(order, "add_time"), text(details, R.id.order_create_time));
        assertEquals("北京市北京市朝阳区望京西路48号院3号楼1单元501", text(details, R.id.shipping_address));
        assertEquals("已发货", text(details, R.id.order_status));
        // For a shipped order, button two offers 确认收货 and button three is hidden.
        assertEquals("确认收货", text(details, R.id.two));
        assertEquals(View.GONE, details.findViewById(R.id.three).getVisibility());

        ((ViewPager) screen.findViewById(R.id.id_viewpager)).setCurrentItem(1);
        // Page 1 is the tracking list, which is loaded only after the pager moves to it; hence the
        // wait.
        final ListView track = (ListView) page(1).findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return track.getVisibility() == View.VISIBLE && track.getAdapter() != null;
            }
        });
        assertEquals(4, track.getAdapter().getCount());
        // Steps run newest first (shipped, awaiting shipment, paid, submitted), each row giving
        // status, note and time; the awaiting-shipment row has fixed text where the others have a
        // timestamp.
        String[][] steps = {{"已发货", "配送中", time(order, "shipping_time")}, {"待发货", "准备出库", "明天  次日达"},
                {"已支付", "微信支付", time(order, "pay_time")}, {"订单提交成功", "订单号", time(order, "add_time")}};
        for (int i = 0; i < steps.length; i++) {
            View step = track.getAdapter().getView(i, null, track);
            assertEquals(steps[i][0], text(step, R.id.track));
            assertEquals(steps[i][1], text(step, R.id.beizhu));
            assertEquals(steps[i][2], text(step, R.id.time));
        }
    }

    @Test
    public void cancelAnUnpaidOrderAfterItsDialogAndARefusedCancel() throws Exception {
        logIn();
        open(1005);
        View cancel = page(0).findViewById(R.id.two);
        assertEquals("取消订单", text(page(0), R.id.two));
        // Order 1005 is unpaid, so button two cancels, and nothing is sent until the dialog is
        // confirmed.
        cancel.performClick();
        confirm("是否确认取消订单?");
        waitForToast("取消订单成功");
        assertEquals(View.GONE, cancel.getVisibility());
        // The server's copy changes too, not only the screen.
        assertEquals("已取消", order(1005).getString("status"));

        // cancelled elsewhere while the dialog is up: the server refuses, the button stays
        open(1006);
        page(0).findViewById(R.id.two).performClick();
        // Cancelling 1006 directly while the dialog is up makes the screen's own request hit an
        // already cancelled order, which the server refuses.
        NetworkUtils.cancelOrder(app, 1006);
        confirm("是否确认取消订单?");
        waitForToast("取消订单失败");
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.two).getVisibility());
    }

    @Test
    public void confirmReceiptOfAShippedOrder() throws Exception {
        logIn();
        open(1007);
        View confirm = page(0).findViewById(R.id.two);
        confirm.performClick();
        confirm("是否确认收货?");
        waitForToast("确认收货成功");
        assertEquals(View.GONE, confirm.getVisibility());
        assertEquals("交易成功", order(1007).getString("status"));
    }

    @Test
    public void deleteACancelledOrderAndOneDeletedElsewhere() throws Exception {
        logIn();
        open(1008);
        page(0).findViewById(R.id.tv_delete).performClick();
        // Deleting 1008 directly first means the screen's delete finds no order; the screen
        // reports it and stays open.
        NetworkUtils.deleteOrder(app, 1008);
        confirm("是否确认删除订单?");
        waitForToast("订单不存在");
        assertFalse(screen.isFinishing());

        open(1009);
        page(0).findViewById(R.id.tv_delete).performClick();
        confirm("是否确认删除订单?");
        waitForToast("订单删除成功");
        // A successful delete starts the order list and finishes the detail screen.
        waitForStarted(UserOrderListActivity.class);
        assertTrue(screen.isFinishing());
        // Three orders remain on the server for this account after 1009 is gone.
        assertEquals(3, server.orders(MOBILE).size());
        // Opened again, the deleted order's screen says it is gone.
        ShadowToast.reset();
        // The earlier toasts were reset just above, so the earlier 订单不存在 cannot satisfy the wait
        // below.
        start(UserOrderViewActivityTwo.class, new Intent().putExtra("ORDER_ID", 1009L));
        waitForToast("订单不存在");
    }

    @Test
    public void payAnUnpaidOrderThroughThePayPopup() throws Exception {
        logIn();
        open(1005);
        // Button three on an unpaid order opens the pay popup, which is polled for because it
        // shows only after the click is handled.
        page(0).findViewById(R.id.three).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow popup = shadowOf(app).getLatestPopupWindow();
                return popup != null && popup.isShowing();
            }
        });
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // The amount due, 79.70, is the same amount the order list shows for this order.
        assertEquals("应付金额: 79.70", text(popup, R.id.pay_price));
        popup.findViewById(R.id.pay_wechat).performClick();
        // The first pay option only toasts that its client was not found, and the popup stays
        // usable.
        waitForToast("未检测到微信客户端");
        popup.findViewById(R.id.pay_alipay).performClick();
        // With no answer queued through PayTask.setNextResult, this attempt ends in 取消支付.
        waitForToast("取消支付");

        // Queues a 9000 status, the value PayResultTest treats as paid, for the next payment
        // attempt.
        PayTask.setNextResult("resultStatus={9000};memo={};result={success=\"true\"}");
        popup.findViewById(R.id.pay_alipay).performClick();
        Intent paid = waitForStarted(PaySuccessActivity.class);
        assertEquals(1005, paid.getLongExtra("ORDER_ID", 0));
        assertEquals(11, paid.getIntExtra("PAY_TYPE", 0));
        // A successful payment starts the success screen with the order id and finishes the detail
        // screen.
        assertTrue(screen.isFinishing());
    }

    /** Opens the order's detail screen as a list row does, and waits for its details. */
    private void open(long orderId) {
        screen = start(UserOrderViewActivityTwo.class, new Intent().putExtra("ORDER_ID", orderId));
        // The number comes from the server's copy, so the wait ends only when this order's details
        // have loaded, not a previous screen's.
        final String number = order(orderId).optString("order_sn");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polling the shown text also waits out page(0) having no view yet; text is
                // assumed to cope with that.
                return number.equals(text(page(0), R.id.order_key));
            }
        });
    }

    private View page(int index) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.id_viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Checks the latest dialog's message and presses its 确定. */
    private static void confirm(String message) {
        // Takes the most recent AlertDialog, so it must run after the click that shows the dialog
        // and before anything opens another.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Linear search over the account's orders; an unknown id yields a new empty JSONObject, on
     * which getString throws.
     */
    private JSONObject order(long orderId) {
        for (JSONObject order : server.orders(MOBILE)) {
            if (order.optLong("order_id") == orderId) {
                return order;
            }
        }
        return new JSONObject();
    }

    private static String time(JSONObject order, String field) {
        // Server times are in seconds; multiplying by 1000 gives the milliseconds that format
        // takes, rendered in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(order.optLong(field) * 1000);
    }
}
