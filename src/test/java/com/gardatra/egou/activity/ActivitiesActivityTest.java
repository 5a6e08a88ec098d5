/*
 * Drives the two promotion screens against the test server from ShopTestCase. ActivitiesActivity,
 * opened with a promotion id, lists goods and sends taps to login, the cart or goods detail.
 * ActivitiesActivityTwo, opened with a topic id, shows grouped goods grids with category chips.
 * Each test starts a screen with ACTIVITY_ID and ACTIVITY_NAME extras and waits on row counts,
 * because the goods arrive asynchronously. It then taps views and checks either the intents
 * started or the server's cart. The session key set on app decides whether cart taps go to login
 * or reach the server.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The promotion screens: a function key's ActivitiesActivity and a topic's ActivitiesActivityTwo. */
public class ActivitiesActivityTest extends ShopTestCase {

    @Test
    public void promotionListsGoodsAndAddsThemToTheCart() {
        // As the home's function key 鲜果特惠 opens it.
        final ActivitiesActivity promotion = start(ActivitiesActivity.class,
                new Intent().putExtra("ACTIVITY_ID", 101).putExtra("ACTIVITY_NAME", "鲜果特惠"));
        final ViewGroup list = (ViewGroup) promotion.findViewById(R.id.itemListView);
        // Promotion 101 has four goods, so four children means every row has been bound.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 4;
            }
        });
        assertEquals("鲜果特惠", text(promotion, R.id.title));
        // Once the rows are shown, the progress bar must be hidden.
        assertEquals(View.GONE, promotion.findViewById(R.id.progess_bar).getVisibility());
        assertEquals(Arrays.asList("智利车厘子 500g", "新西兰奇异果 6个装", "烟台红富士苹果 2.5kg", "海南香蕉 1kg"),
                childTexts(list, R.id.tvName));
        assertEquals("￥9.9", text(childWith(list, R.id.tvName, "海南香蕉 1kg"), R.id.tvPrice));

        // Not logged in: the login screen and a login for the cart.
        childWith(list, R.id.tvName, "海南香蕉 1kg").findViewById(R.id.btn).performClick();
        // With no session key, a cart tap opens LoginActivity and adds nothing.
        waitForStarted(LoginActivity.class);
        promotion.findViewById(R.id.fab).performClick();
        // While logged out, the floating cart button also routes to login, carrying shopcart as
        // where to go afterwards.
        assertEquals("shopcart", nextStarted().getStringExtra("REDIRECT_TO"));
        final String key = server.login(MOBILE);
        // From here on, cart calls carry this key, which the server issued for MOBILE.
        app.setSessionKey(key);
        // Each tap adds one more (the row's count follows FirstEvent).
        for (final int n : new int[]{1, 2}) {
            // Banana is product 4. After the nth tap the server quantity and the screen counter
            // must both read n, so two taps give 1 then 2. That proves each tap adds one.
            childWith(list, R.id.tvName, "海南香蕉 1kg").findViewById(R.id.btn).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return server.cartQuantity(key, 4) == n
                            && String.valueOf(n).equals(promotion.getShopCartCounter().getText().toString());
                }
            });
        }
        // A tap on the row itself, not its button, opens goods detail for product 4.
        childWith(list, R.id.tvName, "海南香蕉 1kg").performClick();
        Intent goods = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(4, goods.getIntExtra("PRODUCT_ID", 0));
        promotion.findViewById(R.id.fab).performClick();
        assertEquals(ShopCartActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void topicShowsGroupsAndTheChipsJumpToThem() {
        // The user is logged in before start so the plus taps reach the server.
        final String key = server.login(MOBILE);
        app.setSessionKey(key);
        // As the home's topic 周末厨房 opens it.
        final ActivitiesActivityTwo topic = start(ActivitiesActivityTwo.class,
                new Intent().putExtra("ACTIVITY_ID", 202).putExtra("ACTIVITY_NAME", "周末厨房"));
        final ListView list = (ListView) topic.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is checked first, because rows exist only once it is set. The first
                // group sits at child 1, so at least two children are needed.
                return list.getAdapter() != null && list.getChildCount() >= 2;
            }
        });
        assertEquals("周末厨房", text(topic, R.id.title));
        assertEquals("新鲜蔬菜", text(list.getChildAt(1), R.id.tv));
        assertEquals(Arrays.asList("有机菠菜 300g", "黄心土豆 1kg", "新鲜胡萝卜 500g"),
                childTexts((ViewGroup) list.getChildAt(1).findViewById(R.id.gridview), R.id.title));
        RecyclerView chips = (RecyclerView) topic.findViewById(R.id.typeRecyclerViewTwo);
        // The chips name the groups in the same order as the rows.
        assertEquals(Arrays.asList("新鲜蔬菜", "应季水果"), childTexts(chips, View.NO_ID));

        // Plus on a group's goods.
        final ViewGroup vegetables = (ViewGroup) list.getChildAt(1).findViewById(R.id.gridview);
        // Potato is product 6. The row badge, the server quantity and the screen's cart counter
        // must all reach 1.
        childWith(vegetables, R.id.title, "黄心土豆 1kg").findViewById(R.id.plus_ico).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.cartQuantity(key, 6) == 1
                        && "1".equals(text(childWith(vegetables, R.id.title, "黄心土豆 1kg"), R.id.shopcart_num))
                        && "1".equals(topic.getShopCartCounter().getText().toString());
            }
        });

        // The second chip jumps to the second group, and the pinned strip shows.
        chips.getChildAt(1).performClick();
        // The second chip scrolls the list so group 应季水果, at adapter position 2, becomes the first
        // visible row.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getFirstVisiblePosition() == 2;
            }
        });
        assertEquals("应季水果", text(list.getChildAt(0), R.id.tv));
        // Away from the top, the pinned typeRecyclerView shows and the inline chip strip hides, so
        // only one strip is visible.
        assertEquals(View.VISIBLE, topic.findViewById(R.id.typeRecyclerView).getVisibility());
        assertEquals(View.GONE, chips.getVisibility());

        // A row bound again gets a new goods grid adapter; the one it replaces leaves the event bus.
        Object replaced = ((GridView) list.getChildAt(0).findViewById(R.id.gridview)).getAdapter();
        // Passing the current row as convertView rebinds position 2 into the same view, as list
        // recycling does.
        list.getAdapter().getView(2, list.getChildAt(0), list);
        Object grid = ((GridView) list.getChildAt(0).findViewById(R.id.gridview)).getAdapter();
        // The replaced grid adapter must be unregistered, or rebound rows would leave old grids
        // still receiving bus events.
        assertFalse(EventBus.getDefault().isRegistered(replaced));
        assertTrue(EventBus.getDefault().isRegistered(grid));
    }
}
