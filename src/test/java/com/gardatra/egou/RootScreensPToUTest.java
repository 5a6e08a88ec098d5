/*
 * Robolectric tests of shop screens opened the way their callers open them. They cover image
 * addresses in product descriptions, checkout totals after a coupon and payment through the
 * payment stub, checkout without a server, a special news page with no content, the search box's
 * enter and back keys, cart selection across list recycling, and order list failures and payment.
 * settle and serveMoreData build on ShopTestCase's cart and seed helpers. Several tests stop the
 * server midway, so every later request fails.
 */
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's screens ProductDetailActivity to UserOrderListActivity, as their callers open them. */
public class RootScreensPToUTest extends ShopTestCase {

    @Test
    public void productDescriptionKeepsAbsoluteImageAddresses() throws Exception {
        // Goods 2's description gains an https image and a protocol-relative image before the
        // screen loads it.
        serveMoreData();
        final ProductDetailActivity detail = start(ProductDetailActivity.class, new Intent().putExtra("PRODUCT_ID", 2));
        final WebView page = (WebView) detail.findViewById(R.id.webview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(page).getLastLoadDataWithBaseURL() != null;
            }
        });
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // A relative source must become absolute, an https source must stay as it is, and a
        // protocol-relative source must get http.
        assertTrue(html, html.contains("src=\"http://store.example/images/desc/2.jpg\""));
        assertTrue(html, html.contains("src=\"https://img.shop.example/2a.jpg\""));
        assertTrue(html, html.contains("src=\"http://img.shop.example/2b.jpg\""));
    }

    @Test
    public void checkoutPaysTheAmountAfterTheCouponWithAlipay() throws Exception {
        logIn();
        // Goods 1 and 5, one of each, come to 66.4. The 满50减10 coupon takes 10 off, so the order
        // must carry 56.40.
        ShopcartSettleActivity settle = settle(1, 1, 5, 1);
        pickFirstCoupon(settle, HongActivity.class); // 满50减10 on 66.4
        settle.findViewById(R.id.iv_select_zhifubaopay).performClick();
        settle.findViewById(R.id.tv_submit).performClick();
        waitForStarted(PaySuccessActivity.class);
        // The order string handed to PayTask must carry the discounted total with two decimals.
        assertTrue(PayTask.getLastOrderInfo(), PayTask.getLastOrderInfo().contains("total_fee=\"56.40\""));
    }

    @Test
    public void checkoutSubmitsNothingWithoutASettlement() throws Exception {
        logIn();
        // The number of orders before the attempt, which must be unchanged at the end.
        int orders = server.orders(MOBILE).size();
        server.stop();
        // The settlement load fails, so the screen has no prices to submit.
        final ShopcartSettleActivity settle = start(ShopcartSettleActivity.class, new Intent().putExtra("REC_IDS", new long[]{1}));
        waitForToast("网络错误");
        settle.findViewById(R.id.select_address).performClick();
        Intent address = new Intent().putExtra("TO_USE_ADDRESS", 1003L).putExtra("USER_NAME", "张伟")
                .putExtra("USER_MOBILE", MOBILE).putExtra("TO_USE_ADDRESS_STR", "望京西路48号院");
        // Hands back an address the way the address screen would, with result code 333, so only
        // the missing settlement can block the submit.
        shadowOf(settle).receiveResult(shadowOf(settle).getNextStartedActivityForResult().intent, 333, address);
        settle.findViewById(R.id.tv_submit).performClick();
        idle();
        // The submit must neither finish the screen nor create an order.
        assertFalse(settle.isFinishing());
        assertEquals(orders, server.orders(MOBILE).size());
    }

    @Test
    public void specialNewsWithoutAPageKeepsItsTitle() {
        // Id 99 has no page on the server, and the title set when the screen starts must survive
        // the load.
        final SpecialNewsActivity news = start(SpecialNewsActivity.class, new Intent().putExtra("newId", 99));
        final WebView page = (WebView) news.findViewById(R.id.webview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(page).getLastLoadedUrl() != null;
            }
        });
        assertEquals("专题", text(news, R.id.title));
    }

    @Test
    public void enterOrBackInTheSearchBoxSearchesOnce() {
        SearchHistoryActivity history = start(SearchHistoryActivity.class, new Intent());
        history.findViewById(R.id.edittext_search).requestFocus();
        // Each key is pressed and released while the search box has focus. Each must start exactly
        // one search, and neither may close the screen.
        for (int key : new int[]{KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_BACK}) {
            history.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            history.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            int searches = 0;
            // nextStarted removes every intent it returns, so this loop drains the queue and the
            // next key's count starts from zero.
            for (Intent next = nextStarted(); next != null; next = nextStarted()) {
                searches += GoodsSearchActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
            }
            assertEquals(KeyEvent.keyCodeToString(key), 1, searches);
        }
        assertFalse(history.isFinishing());
    }

    @Test
    public void cartSelectionInALaterBlockSurvivesScrolling() throws Exception {
        logIn();
        // Nine goods, one of each, fill more than one block, so the outer list must recycle rows
        // when scrolled.
        fillCart(1, 1, 2, 1, 3, 1, 6, 1, 8, 1, 13, 1, 9, 1, 12, 1, 10, 1);
        final ShopCartActivity cart = start(ShopCartActivity.class, new Intent());
        final ListView blocks = (ListView) cart.findViewById(R.id.root_panel);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return blocks.getVisibility() == View.VISIBLE && blocks.getChildCount() > 1;
            }
        });
        // The apples sit in the inner list of the second block.
        View apples = childWith((ListView) blocks.getChildAt(1).findViewById(R.id.listview2), R.id.good_title, "烟台红富士苹果 2.5kg");
        apples.findViewById(R.id.ico_select).performClick();
        // Scrolling to the end and back makes the outer list rebind its block rows, so the
        // selection must be restored from the data rather than kept in the old views.
        blocks.setSelection(blocks.getCount() - 1);
        idle();
        blocks.setSelection(0);
        idle();
        // The first block must not have picked up the selection.
        assertFalse(blocks.getChildAt(0).findViewById(R.id.select_all).isSelected());
        assertFalse(blocks.getChildAt(0).findViewById(R.id.ico_select).isSelected());
        apples = childWith((ListView) blocks.getChildAt(1).findViewById(R.id.listview2), R.id.good_title, "烟台红富士苹果 2.5kg");
        assertTrue(apples.findViewById(R.id.ico_select).isSelected());
    }

    @Test
    public void orderListSaysANetworkErrorOnCancelAndDeleteAndShowsTheListAgain() throws Exception {
        serveMoreData();
        logIn();
        final UserOrderListActivity orders = start(UserOrderListActivity.class, new Intent());
        final ListView list = (ListView) orders.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 6;
            }
        });
        server.stop();
        // Cancels the order in row 0 and deletes the one in row 5, confirming each in its dialog
        // while the server is down.
        for (int[] rowAndButton : new int[][]{{0, R.id.cancel_order}, {5, R.id.delete_order}}) {
            // showedToast matches any toast shown since the last reset, so clearing it here makes
            // the second round need a toast of its own.
            ShadowToast.reset();
            list.getAdapter().getView(rowAndButton[0], null, list).findViewById(rowAndButton[1]).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForToast("网络错误");
            assertEquals(View.GONE, orders.findViewById(R.id.progess_bar).getVisibility());
            assertEquals(View.VISIBLE, list.getVisibility());
        }
    }

    @Test
    public void orderListAlipayTellsTheSuccessScreenThePaidOrder() throws Exception {
        logIn();
        UserOrderListActivity orders = start(UserOrderListActivity.class, new Intent());
        final ListView list = (ListView) orders.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() > 0;
            }
        });
        list.getAdapter().getView(0, null, list).findViewById(R.id.pay_order).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).getLatestPopupWindow() != null;
            }
        });
        // Queues the result the payment stub returns for the next payment, so the app takes its
        // success path.
        PayTask.setNextResult("resultStatus={9000};memo={};result={success=\"true\"}");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pay_alipay).performClick();
        Intent paid = waitForStarted(PaySuccessActivity.class);
        // The paid order is the first in the server's list for this user, and its id must reach
        // the success screen.
        assertEquals(server.orders(MOBILE).get(0).getLong("order_id"), paid.getLongExtra("ORDER_ID", 0));
    }

    /** Opens checkout for these goods (id, quantity pairs) put in the cart, and waits for its prices. */
    private ShopcartSettleActivity settle(int... goodsAndQuantity) throws Exception {
        // fillCart returns every rec id in the cart, not only those of the goods added here.
        final ShopcartSettleActivity settle = start(ShopcartSettleActivity.class,
                new Intent().putExtra("REC_IDS", fillCart(goodsAndQuantity)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the total shows a price with the currency sign.
                return text(settle, R.id.tv_need_pay).startsWith("￥");
            }
        });
        return settle;
    }

    /**
     * Serves the seed data with more in it: goods 2's description also shows an https and a
     * protocol-relative picture, and the seeded user has an invalid order, which may be deleted.
     */
    private void serveMoreData() throws Exception {
        JSONObject data = seedData();
        // Index 1 is the second goods entry in the seed data.
        data.getJSONArray("goods").getJSONObject(1)
                .put("html", "<img src=\"https://img.shop.example/2a.jpg\"/><img src=\"//img.shop.example/2b.jpg\"/>");
        // Appends one more order to the first user's order list.
        data.getJSONArray("users").getJSONObject(0).getJSONArray("orders").put(new JSONObject("{\"days_ago\": 12, \"pay_id\": 100,"
                + " \"order_status\": 3, \"pay_status\": 0, \"shipping_status\": 0, \"goods\": [[2, 1]], \"note\": \"\", \"best_time\": \"\"}"));
        // This replaces the running server, so callers run it before logging in or opening a
        // screen.
        serve(data);
    }
}
