/*
 * Drives the category goods screen against the test server. Starting it with CATEGORY_ID loads
 * that category's goods into a grid. The category, brand and sort labels each open a popup menu,
 * and the entry picked reloads the grid. choose taps a label and picks a menu row; expectGoods
 * waits until the grid is visible with exactly the given titles in order, since loads finish
 * asynchronously. Other tests check that the grid adapter leaves the EventBus when the screen is
 * destroyed, that grid and toolbar taps start the right screens, and that the filters open no menu
 * for an unknown category.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The category goods screen as a category banner opens it: goods, category/brand/sort filters, empty box. */
public class CateProductActivityTest extends ShopTestCase {

    /**
     * choose and expectGoods both read this field, so each test assigns it before calling them.
     */
    private CateProductActivity screen;

    @Test
    public void filtersByBrandSortAndCategory() {
        // The home's category banner (type 4, category 11 水果).
        screen = start(CateProductActivity.class, new Intent().putExtra("CATEGORY_ID", 11).putExtra("VISIT_URL", ""));
        // Category 11 shows the four fruits in the server's default order, and its name fills both
        // the title and the category label.
        expectGoods("智利车厘子 500g", "新西兰奇异果 6个装", "烟台红富士苹果 2.5kg", "海南香蕉 1kg");
        assertEquals("水果", text(screen, R.id.title));
        assertEquals("水果", text(screen, R.id.tv_select_cate));

        // Brand 鲜果坊 keeps two of the four fruits.
        choose(R.id.tv_select_brand, "鲜果坊");
        expectGoods("智利车厘子 500g", "烟台红富士苹果 2.5kg");
        assertEquals("鲜果坊", text(screen, R.id.tv_select_brand));
        // The three sorts reorder the same two goods: the apple comes first by low price and by
        // sales, and the cherry first by high price.
        choose(R.id.tv_select_order, "价格从低到高");
        expectGoods("烟台红富士苹果 2.5kg", "智利车厘子 500g");
        choose(R.id.tv_select_order, "价格从高到低");
        expectGoods("智利车厘子 500g", "烟台红富士苹果 2.5kg");
        choose(R.id.tv_select_order, "销量从高到低");
        expectGoods("烟台红富士苹果 2.5kg", "智利车厘子 500g");

        // Another category drops the brand and keeps the sort.
        choose(R.id.tv_select_cate, "蔬菜");
        // Vegetables come in sales order, so the sort was applied to the new category. The brand
        // label goes back to its prompt.
        expectGoods("黄心土豆 1kg", "新鲜胡萝卜 500g", "有机菠菜 300g");
        assertEquals("蔬菜", text(screen, R.id.title));
        assertEquals("选择品牌", text(screen, R.id.tv_select_brand));

        // A category without goods shows the empty box.
        choose(R.id.tv_select_cate, "菌菇");
        // 菌菇 has no goods, so the empty box takes the grid's place.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.empty_product_box).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, screen.findViewById(R.id.gridview_goods).getVisibility());
    }

    @Test
    public void theGoodsGridLeavesTheEventBusWhenTheScreenEnds() {
        // Built through a controller so the lifecycle can be run through to destroy.
        ActivityController<CateProductActivity> controller = Robolectric.buildActivity(CateProductActivity.class,
                new Intent(app, CateProductActivity.class).putExtra("CATEGORY_ID", 11).putExtra("VISIT_URL", "")).setup();
        screen = controller.get();
        expectGoods("智利车厘子 500g", "新西兰奇异果 6个装", "烟台红富士苹果 2.5kg", "海南香蕉 1kg");
        Object grid = ((GridView) screen.findViewById(R.id.gridview_goods)).getAdapter();
        assertTrue(EventBus.getDefault().isRegistered(grid));
        // Destroy must unregister the adapter, or the ended screen's grid would keep receiving bus
        // events.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(grid));
    }

    @Test
    public void goodsAndCartButtonOpenTheirScreens() {
        logIn();
        // Category 122 has two vegetables, and the second, 新鲜胡萝卜, is product 7.
        screen = start(CateProductActivity.class, new Intent().putExtra("CATEGORY_ID", 122));
        expectGoods("黄心土豆 1kg", "新鲜胡萝卜 500g");
        ((ViewGroup) screen.findViewById(R.id.gridview_goods)).getChildAt(1).findViewById(R.id.imageview).performClick();
        Intent goods = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(7, goods.getIntExtra("PRODUCT_ID", 0));
        // The cart and search buttons each start their screen, read in order with nextStarted.
        screen.findViewById(R.id.layout_shopcart).performClick();
        assertEquals(ShopCartActivity.class.getName(), nextStarted().getComponent().getClassName());
        screen.findViewById(R.id.btn_do_search).performClick();
        assertEquals(SearchHistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void filtersOpenNothingWhileNoCategoryHasLoaded() {
        // a banner to a category the shop no longer has: its load ends without goods or filters
        screen = start(CateProductActivity.class, new Intent().putExtra("CATEGORY_ID", 999));
        final AtomicBoolean loaded = new AtomicBoolean();
        // The marker queued after the screen's load lets the checks run only once that load has
        // ended.
        screen.runOnDataLoadingThread(new Runnable() {
            public void run() {
                loaded.set(true);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loaded.get();
            }
        });
        screen.findViewById(R.id.tv_select_cate).performClick();
        screen.findViewById(R.id.tv_select_brand).performClick();
        // With no category or brand list loaded, neither label opened any popup.
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    /** Opens the filter menu under the label and picks the entry. */
    private void choose(int label, String entry) {
        // Lets the popup show before it is fetched from the shadow application.
        screen.findViewById(label).performClick();
        idle();
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        // View.NO_ID matches the entry by the menu row's own text.
        childWith(menu, View.NO_ID, entry).performClick();
    }

    private void expectGoods(String... names) {
        final List<String> expected = Arrays.asList(names);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Visibility is checked as well as the titles, so a grid hidden by an earlier
                // empty result never passes.
                return screen.findViewById(R.id.gridview_goods).getVisibility() == View.VISIBLE
                        && expected.equals(childTexts((ViewGroup) screen.findViewById(R.id.gridview_goods), R.id.title));
            }
        });
    }
}
