/*
 * Tests the cart screen reached as a user would, through the cart button on a goods search screen,
 * against carts the test fills on the server. Totals are read from two text views after each
 * selection or quantity change, rows are found in the expandable list by title, and the server's
 * cart quantity confirms each change. Other cases cover the need-login and empty views, the
 * loading threads the rows start, and the REC_IDS that checkout receives.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The cart screen a goods screen's cart button opens: the same jobs as the cart tab. */
public class ShopCartActivityTest extends ShopTestCase {

    /**
     * Set by openFromGoodsScreen or by hand; row reads it.
     */
    private ShopCartActivity cart;

    @Test
    public void goodsScreenCartButtonOpensTheGroupedCartWithItsTotals() throws Exception {
        logIn();
        // fillCart takes goods id and quantity pairs: here two of goods 8 and one of goods 10.
        fillCart(8, 2, 10, 1);
        openFromGoodsScreen();
        // 2 x 15.9 + 28 = 59.8; market 2 x 19.9 + 35 = 74.8
        waitForText(cart, R.id.all_products_description, "￥59.80元");
        // The second total is market minus price: 74.8 − 59.8 = 15.00.
        assertEquals("￥15.00元", text(cart, R.id.all_products_description_two));
        ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.expandlist);
        // The two goods fall into two delivery groups, in this order.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("2小时达", list.getExpandableListAdapter().getGroup(0));
        assertEquals("早餐次日达", list.getExpandableListAdapter().getGroup(1));
        assertEquals("2", text(row("奥利奥夹心饼干 388g"), R.id.shopcart_num2));
    }

    @Test
    public void theRowsLoadingThreadsEndWithTheScreen() throws Exception {
        logIn();
        fillCart(8, 2, 10, 1);
        GoodsSearchActivity goods = start(GoodsSearchActivity.class, new Intent());
        goods.findViewById(R.id.layout_shopcart).performClick();
        // Threads named dataLoadThread that are already alive are recorded first, so only the ones
        // this screen starts count. After destroy, every such thread still alive must be one of
        // those.
        final Set<Thread> before = loadingThreads();
        ActivityController<ShopCartActivity> screen = Robolectric.buildActivity(ShopCartActivity.class,
                waitForStarted(ShopCartActivity.class)).setup();
        cart = screen.get();
        waitForText(cart, R.id.all_products_description, "￥59.80元");
        assertEquals("2", text(row("奥利奥夹心饼干 388g"), R.id.shopcart_num2));
        screen.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return before.containsAll(loadingThreads());
            }
        });
    }

    /**
     * Collects the live threads named dataLoadThread from the JVM's full thread list.
     */
    private static Set<Thread> loadingThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && "dataLoadThread".equals(thread.getName())) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void expiredSessionShowsNeedLoginAndEmptyCartShowsEmptyView() {
        // An unknown session key acts as expired: need_login shows, and its button starts login
        // redirected to shopcart and hides that view.
        app.setSessionKey("expired");
        openFromGoodsScreen();
        waitForVisible(cart, R.id.need_login);
        cart.findViewById(R.id.btn_login).performClick();
        assertEquals("shopcart", waitForStarted(LoginActivity.class).getStringExtra("REDIRECT_TO"));
        assertEquals(View.GONE, cart.findViewById(R.id.need_login).getVisibility());

        // Logged in with nothing in the cart, the empty view shows instead.
        logIn();
        openFromGoodsScreen();
        waitForVisible(cart, R.id.empty_car_content);
    }

    @Test
    public void selectionAndQuantitiesChangeTheServerCartRowsAndTotals() throws Exception {
        logIn();
        fillCart(8, 1, 13, 1);
        openFromGoodsScreen();
        // One each of goods 8 and 13 gives 54.90. Unselecting the coffee leaves 15.90, unselecting
        // both gives the zero text in full, and reselecting the coffee alone gives 54.90 − 15.90 =
        // 39.00.
        waitForText(cart, R.id.all_products_description, "￥54.90元");
        final String key = app.getSessionKey();

        View coffee = row("挂耳咖啡 10包");
        coffee.findViewById(R.id.ico_select).performClick();
        waitForText(cart, R.id.all_products_description, "￥15.90元");
        row("奥利奥夹心饼干 388g").findViewById(R.id.ico_select).performClick();
        waitForText(cart, R.id.all_products_description, "商品价格: ￥0.00 (为您节省了 ￥0.00元)");
        coffee.findViewById(R.id.ico_select).performClick();
        waitForText(cart, R.id.all_products_description, "￥39.00元");

        // Plus shows 2 in the row at once, then the total becomes 2 × 39.00 = 78.00 and the server
        // holds 2.
        coffee.findViewById(R.id.plus_ico).performClick();
        assertEquals("2", text(coffee, R.id.shopcart_num2));
        waitForText(cart, R.id.all_products_description, "￥78.00元");
        assertEquals(2, server.cartQuantity(key, 13));
        coffee.findViewById(R.id.minus_ico).performClick();
        waitForText(cart, R.id.all_products_description, "￥39.00元");
        // Minus from 1 removes the coffee: once the server count reaches 0 and queued work has
        // run, its row is gone.
        coffee.findViewById(R.id.minus_ico).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.cartQuantity(key, 13) == 0;
            }
        }, false);
        idle();
        assertNull(row("挂耳咖啡 10包"));
        // Removing the last goods leaves the empty view and hides the button box.
        row("奥利奥夹心饼干 388g").findViewById(R.id.minus_ico).performClick();
        waitForVisible(cart, R.id.empty_car_content);
        assertEquals(View.GONE, cart.findViewById(R.id.btn_box).getVisibility());
    }

    @Test
    public void checkoutOpensSettlementWithTheSelectedRecIds() throws Exception {
        logIn();
        fillCart(8, 1);
        openFromGoodsScreen();
        waitForText(cart, R.id.all_products_description, "￥15.90元");
        // The select icon carries the cart rec id as its tag_action tag, and checkout must receive
        // exactly that id in REC_IDS. After it is unselected, submitting only gives the toast.
        View select = row("奥利奥夹心饼干 388g").findViewById(R.id.ico_select);
        cart.findViewById(R.id.submit_btn).performClick();
        Intent settle = waitForStarted(ShopcartSettleActivity.class);
        assertArrayEquals(new long[]{(Long) select.getTag(R.id.tag_action)}, settle.getLongArrayExtra("REC_IDS"));
        select.performClick();
        cart.findViewById(R.id.submit_btn).performClick();
        waitForToast("请至少选择一个产品");
    }

    /** Starts a goods screen and opens the cart through its cart button, as a user would. */
    private void openFromGoodsScreen() {
        // The cart is started from the intent the search screen's click produced, so it gets the
        // extras that screen really sends.
        GoodsSearchActivity goods = start(GoodsSearchActivity.class, new Intent());
        goods.findViewById(R.id.layout_shopcart).performClick();
        cart = start(ShopCartActivity.class, waitForStarted(ShopCartActivity.class));
    }

    private View row(String name) {
        // Finds a cart row by its good_title text across the expandable list; it is null once the
        // row is gone.
        return childWith((ExpandableListView) cart.findViewById(R.id.expandlist), R.id.good_title, name);
    }
}
