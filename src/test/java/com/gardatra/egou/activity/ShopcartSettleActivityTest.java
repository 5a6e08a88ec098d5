/*
 * Tests the checkout screen. Each case fills the server cart, opens checkout with the returned rec
 * ids, waits for the payable price, then checks the address, delivery time, shipping fee, coupon
 * line and pay method shown. Address and coupon choices are made by starting the chooser screens
 * from the intents checkout asked for and delivering their results back by hand. Submitting is
 * checked through the started pay-success screen and the order the server recorded. The failure
 * cases cover a missing address and a load that failed because the server stopped.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;
import com.jp.wheelview.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checkout screen the cart's 结算 button opens with REC_IDS. */
public class ShopcartSettleActivityTest extends ShopTestCase {

    /**
     * The screen under test, replaced by each call to open.
     */
    private ShopcartSettleActivity settle;

    @Test
    public void showsDefaultAddressGoodsPricesAndDeliveryType() throws Exception {
        logIn();
        open(1, 1);
        assertEquals("张伟  13800138000\n北京市北京市朝阳区望京西路48号院3号楼1单元501", text(settle, R.id.tv_empty_text));
        assertEquals("闪电送60分钟到达", text(settle, R.id.tv_revice_time));
        assertEquals("免运费", text(settle, R.id.shipping_all));
        assertEquals("￥59.9", text(settle, R.id.tv_goods_price));
        assertEquals("免运费", text(settle, R.id.tv_shipping_fee));
        assertEquals("￥59.9", text(settle, R.id.tv_need_pay));
        assertEquals("应付金额：￥59.9元", text(settle, R.id.tv_money_echo));
        assertEquals("选择使用优惠券", text(settle, R.id.tv_hong));
        ListView goods = (ListView) settle.findViewById(R.id.listview);
        assertEquals(1, goods.getAdapter().getCount());
        View row = goods.getAdapter().getView(0, null, goods);
        assertEquals("智利车厘子 500g", text(row, R.id.tv_title));
        assertEquals("数量：1", text(row, R.id.tv_number));
        assertTrue(settle.findViewById(R.id.iv_select_weixinpay).isSelected());

        // a 90-minute good under the free-delivery amount: fee, no coupon, no cash on delivery
        open(1, 0, 4, 1, 6, 1);
        assertEquals("闪电送90分钟到达", text(settle, R.id.tv_revice_time));
        // Here the shipping line becomes the amount still missing for free delivery, the fee view
        // shows the charge and the payable amount includes it, and both the coupon line and the
        // cash-on-delivery box are withdrawn.
        assertEquals("还差34.20元免运费", text(settle, R.id.shipping_all));
        assertEquals("￥5", text(settle, R.id.tv_shipping_fee));
        assertEquals("￥19.8", text(settle, R.id.tv_need_pay));
        assertEquals("不可使用优惠券", text(settle, R.id.tv_hong));
        assertEquals(View.GONE, settle.findViewById(R.id.huodaofukuan).getVisibility());
    }

    @Test
    public void chosenAddressTimeNoteAndPayMethodGoIntoTheCreatedOrder() throws Exception {
        logIn();
        open(11, 2);

        settle.findViewById(R.id.select_address).performClick();
        // The address list is asked for with SHOULD_RETURN, so tapping a row finishes the list and
        // hands back a result.
        ShadowActivity.IntentForResult pick = shadowOf(settle).getNextStartedActivityForResult();
        assertTrue(pick.intent.getBooleanExtra("SHOULD_RETURN", false));
        final UserAddressListActivity addresses = start(UserAddressListActivity.class, pick.intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) addresses.findViewById(R.id.listview)).getChildCount() == 2;
            }
        });
        ((ListView) addresses.findViewById(R.id.listview)).getChildAt(1).findViewById(R.id.address_box).performClick();
        // The list finishes after the tap, and its result code and intent are delivered to
        // checkout by hand through the request that pick recorded.
        assertTrue(addresses.isFinishing());
        shadowOf(settle).receiveResult(pick.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("李娜  13900139000\n北京市北京市海淀区中关村大街27号6层", text(settle, R.id.tv_empty_text));

        // The popup's wheels are set to day index 1 and time index 3. These must read as tomorrow
        // 9:30-10:00 on screen, and in the order's best_time as today's date plus one day, two
        // spaces and the slot.
        settle.findViewById(R.id.select_revice_time).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((WheelView) popup.getContentView().findViewById(R.id.day_wheelview)).setDefault(1);
        ((WheelView) popup.getContentView().findViewById(R.id.time_wheelview)).setDefault(3);
        popup.getContentView().findViewById(R.id.confirm_btn).performClick();
        assertFalse(popup.isShowing());
        assertEquals("明天 9:30-10:00", text(settle, R.id.tv_revice_time));

        // Choosing cash on delivery unselects the other pay option, and the order's pay_id and the
        // success screen's PAY_TYPE then both carry 10.
        settle.findViewById(R.id.iv_select_huodaofukuan).performClick();
        assertTrue(settle.findViewById(R.id.iv_select_huodaofukuan).isSelected());
        assertFalse(settle.findViewById(R.id.iv_select_weixinpay).isSelected());
        ((EditText) settle.findViewById(R.id.tv_comment)).setText("请敲门");
        settle.findViewById(R.id.tv_submit).performClick();

        Intent done = waitForStarted(PaySuccessActivity.class);
        JSONObject order = server.orders(MOBILE).get(0);
        assertEquals(order.getLong("order_id"), done.getLongExtra("ORDER_ID", 0));
        assertEquals(10, done.getIntExtra("PAY_TYPE", 0));
        assertEquals("李娜", order.getString("consignee"));
        assertEquals(LocalDate.now().plusDays(1) + "  9:30-10:00", order.getString("best_time"));
        assertEquals("请敲门", order.getString("note"));
        assertEquals(10, order.getInt("pay_id"));
        assertEquals("未发货", order.getString("status"));
        assertEquals(27.6, order.getDouble("goods_amount"), 0.001);
        // The ordered goods leave the server cart, and checkout finishes itself after starting the
        // success screen.
        assertEquals(0, server.cartQuantity(app.getSessionKey(), 11));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return settle.isFinishing();
            }
        });
    }

    @Test
    public void couponScreenRefusesAnUnmetConditionAndAFreeOrderNeedsNoPayment() throws Exception {
        logIn();
        // Goods 4 alone passes a TOTAL_COST of 14.9 to the coupon screen, which is what the coupon
        // minimum is checked against.
        open(4, 1);
        settle.findViewById(R.id.tv_hong).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settle).getNextStartedActivityForResult();
        assertEquals(14.9, pick.intent.getDoubleExtra("TOTAL_COST", 0), 0.001);
        final HongActivity hong = start(HongActivity.class, pick.intent);
        final ListView list = (ListView) hong.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getChildCount() == 3;
            }
        });
        // 1000 needs 50, 1002 is used and expired, 1001 has no minimum
        list.getChildAt(0).performClick();
        waitForToast("当前优惠券满50.0才可用");
        // Tapping the used and expired coupon leaves the screen open. The one with no minimum
        // finishes it with result code 222, which is fed back to checkout.
        list.getChildAt(2).performClick();
        assertFalse(hong.isFinishing());
        list.getChildAt(1).performClick();
        assertTrue(hong.isFinishing());
        assertEquals(222, shadowOf(hong).getResultCode());
        shadowOf(settle).receiveResult(pick.intent, 222, shadowOf(hong).getResultIntent());
        // A 20 coupon against 14.9 stops the payable amount at 0.00 and not below. Submitting then
        // records the order as paid, with need_pay_amount 0 and the coupon's hong_id.
        assertEquals("-￥20.0", text(settle, R.id.tv_hong));
        assertEquals("应付金额：￥0.00元", text(settle, R.id.tv_money_echo));

        settle.findViewById(R.id.tv_submit).performClick();
        Intent done = waitForStarted(PaySuccessActivity.class);
        JSONObject order = server.orders(MOBILE).get(0);
        assertEquals(order.getLong("order_id"), done.getLongExtra("ORDER_ID", 0));
        assertEquals(1, order.getInt("pay_status"));
        assertEquals(0, order.getDouble("need_pay_amount"), 0.001);
        assertEquals(1001, order.getLong("hong_id"));
    }

    @Test
    public void submittingWithoutAnAddressAsksForOne() throws Exception {
        // A second account with no address: the address line shows the prompt, and submit only
        // toasts while the server records no order for that mobile.
        app.setSessionKey(server.login("13900000001"));
        open(1, 1);
        assertEquals("请完善您的收货地址", text(settle, R.id.tv_empty_text));
        settle.findViewById(R.id.tv_submit).performClick();
        waitForToast("请添加收货地址");
        assertTrue(server.orders("13900000001").isEmpty());
    }

    @Test
    public void submittingAfterTheLoadFailedSendsNoOrder() throws Exception {
        logIn();
        // The rec ids are made while the server still runs; stopping it before checkout opens
        // makes the load fail.
        long[] recIds = fillCart(1, 1);
        server.stop(); // the network is gone while checkout loads
        settle = start(ShopcartSettleActivity.class, new Intent().putExtra("REC_IDS", recIds));
        waitForToast("网络错误");
        settle.findViewById(R.id.select_address).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settle).getNextStartedActivityForResult();
        // An address result is delivered by hand with code 333 and the extras the address list
        // returns, so only the failed load stands in the way. Submit must toast the order error
        // and keep checkout open.
        shadowOf(settle).receiveResult(pick.intent, 333, new Intent().putExtra("TO_USE_ADDRESS", 1001L)
                .putExtra("USER_NAME", "张伟").putExtra("USER_MOBILE", MOBILE).putExtra("TO_USE_ADDRESS_STR", "望京西路48号"));
        settle.findViewById(R.id.tv_submit).performClick();
        waitForToast("网络错误，订单提交失败");
        assertFalse(settle.isFinishing());
    }

    /** Puts these goods (id, quantity pairs) in the cart and opens checkout for the whole cart, as 结算 does. */
    private void open(int... goodsAndQuantity) throws Exception {
        // Callers assert on prices right after this, so it waits until the payable view shows a
        // price starting with ￥.
        settle = start(ShopcartSettleActivity.class, new Intent().putExtra("REC_IDS", fillCart(goodsAndQuantity)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(settle, R.id.tv_need_pay).startsWith("￥");
            }
        });
    }
}
