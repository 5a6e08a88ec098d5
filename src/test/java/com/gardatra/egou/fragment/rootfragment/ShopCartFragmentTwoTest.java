/*
 * Drives the cart tab of MainActivity against the server that ShopTestCase provides. Each test
 * logs in or stays logged out, then fills the server cart through fillCart with goods-id and
 * quantity pairs and opens the tab with openCart. It then waits for the totals text, because
 * totals arrive from the server after the views are shown. The main field is set only by openCart,
 * so list and row work only after it; row gives null once the entry has left the list.
 */
package com.gardatra.egou.fragment.rootfragment;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.activity.MainActivity;
import com.gardatra.egou.activity.ShopcartSettleActivity;
import com.gardatra.egou.network.NetworkUtils;

import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The cart tab of MainActivity: its panels, groups, totals, selection, quantities and checkout. */
public class ShopCartFragmentTwoTest extends ShopTestCase {

    private MainActivity main;

    @Test
    public void loggedOutShowsNeedLoginWhoseButtonOpensLogin() {
        // There is no logIn call, so the tab opens with no session and must show the login panel
        // instead of the list.
        openCart();
        waitForVisible(main, R.id.need_login);
        assertEquals(View.GONE, main.findViewById(R.id.expandlist).getVisibility());
        main.findViewById(R.id.btn_login).performClick();
        Intent login = waitForStarted(LoginActivity.class);
        // The login screen is told to lead back to the cart; UserCenterFragmentTwoTest expects
        // usercenter in the same extra.
        assertEquals("shopcart", login.getStringExtra("REDIRECT_TO"));
    }

    @Test
    public void cartIsGroupedByDeliveryTypeWithTotalAndSaving() throws Exception {
        logIn();
        // Goods 1 twice, goods 9 once and goods 3 once make three entries, and they fall into
        // three delivery groups.
        fillCart(1, 2, 9, 1, 3, 1);
        openCart();
        // 2 x 59.9 + 12.5 + 25.8 = 158.1; market 2 x 79 + 15 + 32 = 205
        waitForText(main, R.id.all_products_description, "￥158.10元");
        // The saving is the market total less the paid one: 205 minus 158.10 gives 46.90.
        assertEquals("￥46.90元", text(main, R.id.all_products_description_two));
        ExpandableListView list = list();
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("60分钟达", list.getExpandableListAdapter().getGroup(0));
        assertEquals("90分钟达", list.getExpandableListAdapter().getGroup(1));
        assertEquals("次日达", list.getExpandableListAdapter().getGroup(2));
        View cherries = row("智利车厘子 500g");
        assertEquals("2", text(cherries, R.id.shopcart_num2));
        assertEquals("59.9", text(cherries, R.id.good_price));
        // Entries start selected, which is why the first total already counts all of them.
        assertTrue(cherries.findViewById(R.id.ico_select).isSelected());
    }

    @Test
    public void emptyCartShowsEmptyView() {
        logIn();
        openCart();
        waitForVisible(main, R.id.empty_car_content);
        waitForToast("购物车还是空的");
        assertEquals(View.GONE, main.findViewById(R.id.need_login).getVisibility());
    }

    @Test
    public void deselectingAndSelectingAnEntryRepricesFromTheServer() throws Exception {
        logIn();
        // Cherries once at 59.90 and bananas twice at 9.90 give 79.70 while both are selected.
        fillCart(1, 1, 4, 2);
        openCart();
        waitForText(main, R.id.all_products_description, "￥79.70元");
        View bananas = row("海南香蕉 1kg").findViewById(R.id.ico_select);
        bananas.performClick();
        // The icon flips as soon as it is clicked, while the totals below wait for the server.
        assertFalse(bananas.isSelected());
        waitForText(main, R.id.all_products_description, "￥59.90元");
        // With only the cherries counted, the saving is their market price 79 less 59.90, which is
        // 19.10.
        assertEquals("￥19.10元", text(main, R.id.all_products_description_two));
        bananas.performClick();
        waitForText(main, R.id.all_products_description, "￥79.70元");
        row("智利车厘子 500g").findViewById(R.id.ico_select).performClick();
        bananas.performClick();
        // The cherries were deselected just before and now the bananas are too, so nothing is
        // selected and the total shows this bare text without the currency sign.
        waitForText(main, R.id.all_products_description, "0元 ");
    }

    @Test
    public void plusAndMinusChangeServerCartRowTotalsBadgeAndGroups() throws Exception {
        logIn();
        fillCart(1, 1, 3, 1);
        openCart();
        // The total is 59.90 plus 25.80 for the apples, and the badge counts the two pieces in the
        // cart.
        waitForText(main, R.id.all_products_description, "￥85.70元");
        waitForBadge(main, "2");
        final String key = app.getSessionKey();
        final View cherries = row("智利车厘子 500g");
        cherries.findViewById(R.id.plus_ico).performClick();
        // The row and the badge change as soon as the button is clicked, before the server
        // answers; the total then becomes 2 x 59.90 + 25.80 = 145.60.
        assertEquals("2", text(cherries, R.id.shopcart_num2));
        assertEquals("3", main.getShopView().getText().toString());
        waitForText(main, R.id.all_products_description, "￥145.60元");
        assertEquals(2, server.cartQuantity(key, 1));

        cherries.findViewById(R.id.minus_ico).performClick();
        assertEquals("1", text(cherries, R.id.shopcart_num2));
        assertEquals("2", main.getShopView().getText().toString());
        assertEquals(View.VISIBLE, main.getShopView().getVisibility());
        waitForText(main, R.id.all_products_description, "￥85.70元");
        assertEquals(1, server.cartQuantity(key, 1));

        // minus to 0 drops the entry and its group, then the cart shows empty when the last one goes
        cherries.findViewById(R.id.minus_ico).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.cartQuantity(key, 1) == 0;
            }
        }, false);
        idle();
        assertEquals(1, list().getExpandableListAdapter().getGroupCount());
        assertEquals("90分钟达", list().getExpandableListAdapter().getGroup(0));
        assertNull(row("智利车厘子 500g"));
        row("烟台红富士苹果 2.5kg").findViewById(R.id.minus_ico).performClick();
        waitForVisible(main, R.id.empty_car_content);
        assertEquals(View.GONE, main.findViewById(R.id.btn_box).getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.cartQuantity(key, 3) == 0;
            }
        });
    }

    @Test
    public void checkoutNeedsASelectionAndOpensSettlementWithTheChosenRecIds() throws Exception {
        logIn();
        fillCart(1, 1, 4, 1);
        openCart();
        waitForText(main, R.id.all_products_description, "￥69.80元");
        View bananas = row("海南香蕉 1kg").findViewById(R.id.ico_select);
        // Only the cherries stay selected, so only their rec id may be sent.
        bananas.performClick();
        main.findViewById(R.id.submit_btn).performClick();
        Intent settle = waitForStarted(ShopcartSettleActivity.class);
        View cherries = row("智利车厘子 500g").findViewById(R.id.ico_select);
        // The rec id of an entry is kept as the tag_action tag of its select icon.
        assertArrayEquals(new long[]{(Long) cherries.getTag(R.id.tag_action)}, settle.getLongArrayExtra("REC_IDS"));

        cherries.performClick();
        main.findViewById(R.id.submit_btn).performClick();
        // With nothing selected, submitting gives this toast instead of opening settlement.
        waitForToast("请至少选择一个产品");
    }

    @Test
    public void aReloadShowsPricesAndSubmitsOnlyWhatIsStillInTheCart() throws Exception {
        logIn();
        long[] recIds = fillCart(1, 1, 3, 1);
        openCart();
        waitForText(main, R.id.all_products_description, "￥85.70元");
        // the apples leave the cart elsewhere; back on the tab, the cart reloads under the shown list
        NetworkUtils.addToShopCart(app, 3, 0);
        main.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        // Leaving the cart tab and choosing it again makes the tab load the cart anew.
        main.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
        layOutAfterLoading();
        waitForText(main, R.id.all_products_description, "￥59.90元");
        assertEquals(1, list().getExpandableListAdapter().getGroupCount());
        main.findViewById(R.id.submit_btn).performClick();
        Intent settle = waitForStarted(ShopcartSettleActivity.class);
        // Only recIds[0], the cherries' entry, is submitted; the apples' id is no longer sent.
        assertArrayEquals(new long[]{recIds[0]}, settle.getLongArrayExtra("REC_IDS"));
    }

    /**
     * Waits with the UI thread held until the tab's loading thread is done, then moves the list as
     * a layout pass does: a list whose contents changed off the UI thread throws there.
     */
    private void layOutAfterLoading() throws InterruptedException {
        // The handler runs the posted Runnable only after the loading work queued on it earlier,
        // so the count reaching zero means the load is done.
        final CountDownLatch loaded = new CountDownLatch(1);
        ((ShopCartFragmentTwo) main.getSupportFragmentManager().findFragmentByTag("购物车")).dataLoadHandler
                .post(new Runnable() {
                    public void run() {
                        loaded.countDown();
                    }
                });
        // The wait fails after ten seconds rather than hanging if the loading never finishes.
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        // Moving the top by one pixel changes the bounds, so the list lays out its children again.
        list().layout(list().getLeft(), list().getTop() + 1, list().getRight(), list().getBottom());
    }

    private void openCart() {
        main = start(MainActivity.class, new Intent());
        main.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
        idle();
    }

    private ExpandableListView list() {
        return (ExpandableListView) main.findViewById(R.id.expandlist);
    }

    /** The shown row of the entry with this goods name, or null. */
    private View row(String name) {
        return childWith(list(), R.id.good_title, name);
    }

}
