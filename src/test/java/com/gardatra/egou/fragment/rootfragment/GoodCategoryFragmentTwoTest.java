/*
 * Drives the categories tab inside a full MainActivity. openTab builds the activity, switches to
 * tab 1 and waits for the default category's goods, and every other helper reads views through the
 * main field it sets. expectGoods polls the goods list's titles until they equal the given order,
 * which is how category switches and sorts are checked. The tab loads on its dataLoadHandler; two
 * tests post runnables there, either to learn when a load has run or to hold loads back. Both rely
 * on that handler running posted tasks one at a time in order.
 */
package com.gardatra.egou.fragment.rootfragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;
import com.gardatra.egou.activity.GoodsSearchActivity;
import com.gardatra.egou.activity.MainActivity;
import com.gardatra.egou.activity.ProductDetailActivity;
import com.gardatra.egou.adatper.cate.GoodsListViewAdapter;
import com.gardatra.egou.response.GoodsEntry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The categories tab: level-1 list, level-3 grid, goods of the chosen category, sorts and search. */
public class GoodCategoryFragmentTwoTest extends ShopTestCase {

    /**
     * Set by openTab; the tests assume openTab has run first.
     */
    private MainActivity main;

    private void openTab() {
        // setup takes the activity through create, start, resume and visible, so the tab widget
        // can be clicked straight away.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        // 进口水果, the first level-3 category under the first level-1 category, lists these two
        // goods.
        expectGoods("智利车厘子 500g", "新西兰奇异果 6个装");
    }

    @Test
    public void showsCategoriesAndTheGoodsOfTheChosenOne() throws Exception {
        openTab();
        ViewGroup level1 = list(R.id.listview);
        // Level-1 categories, with the indicator of the chosen one, row 0, visible.
        assertEquals(Arrays.asList("生鲜果蔬", "休闲零食"), childTexts(level1, R.id.text));
        assertEquals(View.VISIBLE, level1.getChildAt(0).findViewById(R.id.indicator).getVisibility());
        // The level-3 grid of 生鲜果蔬.
        assertEquals(Arrays.asList("进口水果", "国产水果", "热带水果", "叶菜类", "根茎类"),
                childTexts(list(R.id.constellation), View.NO_ID));
        // Another level-3 category.
        clickAndLayOutWhileLoading(list(R.id.constellation).getChildAt(1));
        // 国产水果 lists one good; the layout pass just before this wait would have thrown had the
        // list's data changed off the UI thread.
        expectGoods("烟台红富士苹果 2.5kg");
        // Another level-1 category: its level-3 grid and the goods of its first level-3 category.
        level1.getChildAt(1).performClick();
        // Choosing 休闲零食 loads its level-3 grid and the goods of its first entry, 饼干.
        expectGoods("奥利奥夹心饼干 388g", "苏打饼干 400g");
        assertEquals(Arrays.asList("饼干", "糕点", "果汁饮料", "牛奶乳品", "咖啡茶饮"),
                childTexts(list(R.id.constellation), View.NO_ID));
        // The indicator moves to the chosen level-1 row and leaves row 0.
        assertEquals(View.VISIBLE, list(R.id.listview).getChildAt(1).findViewById(R.id.indicator).getVisibility());
        assertEquals(View.GONE, list(R.id.listview).getChildAt(0).findViewById(R.id.indicator).getVisibility());
        // Back from the home tab, the tab shows the same lists and goods.
        main.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        main.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        // idle lets the tab switch finish before reading; the lists must still show 休闲零食's state,
        // not reset to the defaults.
        idle();
        assertEquals(Arrays.asList("生鲜果蔬", "休闲零食"), childTexts(list(R.id.listview), R.id.text));
        assertEquals(Arrays.asList("饼干", "糕点", "果汁饮料", "牛奶乳品", "咖啡茶饮"),
                childTexts(list(R.id.constellation), View.NO_ID));
        assertEquals(Arrays.asList("奥利奥夹心饼干 388g", "苏打饼干 400g"), childTexts(list(R.id.lsit_view), R.id.title));
        // A goods row opens its screen.
        list(R.id.lsit_view).getChildAt(1).performClick();
        Intent goods = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), goods.getComponent().getClassName());
        // Row 1, 苏打饼干, opens product 9.
        assertEquals(9, goods.getIntExtra("PRODUCT_ID", 0));
    }

    @Test
    public void sortsByPriceAndSalesBothWays() {
        openTab();
        // 进口水果: 智利车厘子 59.9元 (120 sold), 新西兰奇异果 29.9元 (200 sold).
        String cherry = "智利车厘子 500g";
        String kiwi = "新西兰奇异果 6个装";
        // The first sales click sorts most sold first: 200 sold before 120.
        main.findViewById(R.id.xiaoliang).performClick();
        expectGoods(kiwi, cherry);
        // The first price click sorts dearest first: 59.9 before 29.9.
        main.findViewById(R.id.jiage).performClick();
        expectGoods(cherry, kiwi);
        // A second click on the same sort reverses it, cheapest first.
        main.findViewById(R.id.jiage).performClick();
        expectGoods(kiwi, cherry);
        // The default sort brings back the server's order.
        main.findViewById(R.id.zonghe).performClick();
        expectGoods(cherry, kiwi);
        main.findViewById(R.id.xiaoliang).performClick();
        // Sales chosen again after other sorts starts descending again; only a repeated click on
        // it reverses it.
        expectGoods(kiwi, cherry);
        main.findViewById(R.id.xiaoliang).performClick();
        // That repeated click gives fewest sold first.
        expectGoods(cherry, kiwi);
    }

    @Test
    public void aFirstSubcategoryWithNothingBelowItLeavesTheFirstCategoryThatHasGoods() throws Exception {
        // The shop lists 菌菇, with no categories below it yet, first under 生鲜果蔬.
        JSONObject data = seedData();
        JSONObject fresh = data.getJSONArray("categories").getJSONObject(0);
        JSONArray level2 = fresh.getJSONArray("children");
        // Moves the third level-2 entry, which has nothing below it, to the front and keeps the
        // other two after it in order.
        fresh.put("children", new JSONArray().put(level2.get(2)).put(level2.get(0)).put(level2.get(1)));
        // The changed data is served before openTab builds the activity, so its first load sees
        // it; openTab then waits for the 进口水果 goods, so the tab must pass over the empty entry.
        serve(data);
        openTab();
        assertEquals(Arrays.asList("进口水果", "国产水果", "热带水果", "叶菜类", "根茎类"),
                childTexts(list(R.id.constellation), View.NO_ID));
    }

    @Test
    public void searchesAndAddsToCartFromTheTab() {
        // The key is kept because the server's cart is later read through it.
        final String key = server.login(MOBILE);
        app.setSessionKey(key);
        openTab();
        ((EditText) tab().getView().findViewById(R.id.edittext_search)).setText(" 苹果 ");
        // The search button passes the keyword trimmed of its surrounding spaces.
        main.findViewById(R.id.search_button).performClick();
        Intent search = nextStarted();
        assertEquals(GoodsSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("苹果", search.getStringExtra("KEYWORD"));
        // Blank: no search.
        ((EditText) tab().getView().findViewById(R.id.edittext_search)).setText("  ");
        main.findViewById(R.id.search_button).performClick();
        // A blank keyword starts nothing.
        assertEquals(null, nextStarted());

        // Plus on 新西兰奇异果, product 2.
        childWith(list(R.id.lsit_view), R.id.title, "新西兰奇异果 6个装").findViewById(R.id.plus_ico).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View row = childWith(list(R.id.lsit_view), R.id.title, "新西兰奇异果 6个装");
                // Done only when the server's cart, the row's count and the main badge all show 1.
                return server.cartQuantity(key, 2) == 1 && "1".equals(text(row, R.id.shopcart_num))
                        && "1".equals(main.getShopView().getText().toString());
            }
        });
        assertTrue(main.getShopView().getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRecycledGoodsRowAddsAndShowsTheItemOfEachBind() throws Exception {
        final String key = server.login(MOBILE);
        app.setSessionKey(key);
        openTab();
        ListView goods = (ListView) list(R.id.lsit_view);
        GoodsListViewAdapter adapter = (GoodsListViewAdapter) goods.getAdapter();
        View row = goods.getChildAt(0);
        // Plus on 智利车厘子 (1), the row recycled for 新西兰奇异果 (2), plus again, all before the first request runs.
        final CountDownLatch go = new CountDownLatch(1);
        tab().dataLoadHandler.post(new Runnable() {
            public void run() {
                try {
                    go.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // First plus, while the row is bound to 智利车厘子 (product 1).
        row.findViewById(R.id.plus_ico).performClick();
        // Rebinding the same row view to position 1, as ListView recycling does; the second plus
        // must act on the newly bound item, not on the one the first click saw.
        adapter.getView(1, row, goods);
        row.findViewById(R.id.plus_ico).performClick();
        // Releases the handler so the queued requests run.
        go.countDown();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each product ends with exactly one, so neither request used the other bind's
                // item.
                return server.cartQuantity(key, 1) == 1 && server.cartQuantity(key, 2) == 1;
            }
        });

        // Bound again to an item without an image address, the row drops the picture it showed.
        final ImageView image = (ImageView) row.findViewById(R.id.imageview);
        // Waits until the first item's picture has loaded, so the drawable checked at the end
        // really had a picture to drop.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() instanceof BitmapDrawable;
            }
        });
        GoodsEntry noImage = new GoodsEntry();
        noImage.setName("散装鸡蛋");
        noImage.setOriginalImage("");
        // The adapter's data becomes a single item without an image address, then the same row is
        // bound to it.
        adapter.setListGoods(Arrays.asList(noImage));
        adapter.getView(0, row, goods);
        assertEquals(null, image.getDrawable());
    }

    /**
     * Clicks, waits with the UI thread held until the tab's loading thread has done the load the
     * click started, then moves the goods list as a layout pass does when the grid above it changes
     * height: a list whose contents changed off the UI thread throws there.
     */
    private void clickAndLayOutWhileLoading(View view) throws InterruptedException {
        view.performClick();
        final CountDownLatch loaded = new CountDownLatch(1);
        // Because the handler runs posts in order, this one runs after the load the click queued.
        tab().dataLoadHandler.post(new Runnable() {
            public void run() {
                loaded.countDown();
            }
        });
        // The ten-second cap turns a stuck loader into a failure rather than a hang.
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        View goods = main.findViewById(R.id.lsit_view);
        // Shifting the list's top by one pixel forces a layout pass, where ListView compares its
        // item count with the adapter's.
        goods.layout(goods.getLeft(), goods.getTop() + 1, goods.getRight(), goods.getBottom());
    }

    /** The tab's fragment: the home tab's, kept beside it, has views with the same ids. */
    private GoodCategoryFragmentTwo tab() {
        // Looked up by the tag 分类 rather than by view id.
        return (GoodCategoryFragmentTwo) main.getSupportFragmentManager().findFragmentByTag("分类");
    }

    private ViewGroup list(int id) {
        return (ViewGroup) main.findViewById(id);
    }

    private void expectGoods(String... names) {
        final List<String> expected = Arrays.asList(names);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list may not exist yet while the tab is being built, so it is checked for
                // null before its titles are read.
                return main.findViewById(R.id.lsit_view) != null
                        && expected.equals(childTexts(list(R.id.lsit_view), R.id.title));
            }
        });
    }
}
