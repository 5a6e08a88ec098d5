/*
 * Drives the home tab of a real MainActivity against the test server. startHome builds the
 * activity and waits until the hot goods grid holds six cells and the topic list two rows, the
 * point at which the page's sections have loaded. Goods are found by title, either in the hot grid
 * (hotRow) or in any topic row's grid (topicRow), so the same product can be checked in both
 * places. Banners sit in a pager with a very large count that starts in its middle; clickBanner
 * jumps near that middle and searches the pages the pager holds for the one whose action tag has
 * the wanted type. Cart tests log in first and compare the server's cart with the counts shown.
 */
package com.gardatra.egou.fragment.rootfragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;
import com.gardatra.egou.activity.ActivitiesActivity;
import com.gardatra.egou.activity.ActivitiesActivityTwo;
import com.gardatra.egou.activity.CateProductActivity;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.activity.MainActivity;
import com.gardatra.egou.activity.ProductDetailActivity;
import com.gardatra.egou.activity.SearchHistoryActivity;
import com.gardatra.egou.activity.SpecialNewsActivity;
import com.gardatra.egou.activity.StandardAction;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.shixian.PullToRefreshView;
import com.gardatra.egou.view.GradationScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: its sections from the server, what they open, and plus/minus on its goods. */
public class IndexFragmentTest extends ShopTestCase {

    /**
     * Set by startHome; helpers read views through it.
     */
    private MainActivity main;

    private MainActivity startHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) main.findViewById(R.id.gridview_goods)).getChildCount() == 6
                        && ((ViewGroup) main.findViewById(R.id.topic)).getChildCount() == 2;
            }
        });
        return main;
    }

    @Test
    public void homeShowsServerContent() {
        startHome();
        ViewPager banners = (ViewPager) main.findViewById(R.id.vp_top_banner);
        // Five banners repeated 1000000 times give the carousel its count, while the indicator has
        // one dot per real banner.
        assertEquals(5 * 1000000, banners.getAdapter().getCount());
        assertEquals(5, ((LinearLayout) main.findViewById(R.id.vp_indicator)).getChildCount());
        assertEquals(Arrays.asList("鲜果特惠", "零食狂欢", "蔬菜专区", "饮品专区"),
                childTexts((GridView) main.findViewById(R.id.function_key), R.id.tv));
        ViewGroup topics = (ViewGroup) main.findViewById(R.id.topic);
        assertEquals(Arrays.asList("纯牛奶 250ml×12", "鲜榨橙汁 1L", "蛋黄酥 6枚", "苏打饼干 400g"),
                childTexts((ViewGroup) topics.getChildAt(0).findViewById(R.id.gridview), R.id.title));
        // The second topic's grid holds five goods.
        assertEquals(5, ((ViewGroup) topics.getChildAt(1).findViewById(R.id.gridview)).getChildCount());
        // A topic row bound again gets a new goods grid adapter; the one it replaces leaves the event bus.
        Object replaced = ((GridView) topics.getChildAt(0).findViewById(R.id.gridview)).getAdapter();
        ((ListView) topics).getAdapter().getView(0, topics.getChildAt(0), topics);
        // The replaced adapter has left the bus; otherwise it would keep receiving cart events.
        assertFalse(EventBus.getDefault().isRegistered(replaced));
        assertTrue(EventBus.getDefault().isRegistered(((GridView) topics.getChildAt(0).findViewById(R.id.gridview)).getAdapter()));
        ViewGroup hot = (ViewGroup) main.findViewById(R.id.gridview_goods);
        assertEquals("智利车厘子 500g", text(hot.getChildAt(0), R.id.title));
        assertEquals("￥59.9", text(hot.getChildAt(0), R.id.textview_shop_price));
        assertEquals("￥79.0", text(hot.getChildAt(0), R.id.textview_market_price));
        // The notice (gg type 1) shows in a dialog.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The notice dialog is shown as soon as the page has loaded.
        assertTrue(notice.isShowing());
        assertEquals("春季鲜果节开始啦，满49元免运费！", shadowOf(notice).getMessage().toString());
        assertEquals("小蜗提示", shadowOf(notice).getTitle().toString());
        // Back from another tab, the page is kept: no second load, no second notice.
        main.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        main.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) main.findViewById(R.id.gridview_goods)).getChildCount() == 6;
            }
        });
        // Only one dialog has ever been shown, so coming back reused the page instead of reloading
        // it and showing the notice again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The search box opens the search history.
        main.findViewById(R.id.btn_do_search).performClick();
        // The search box opens the search history screen.
        assertEquals(SearchHistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Go to top: shown once scrolled past 800 px, it scrolls back and hides.
        final GradationScrollView scroll = (GradationScrollView) main.findViewById(R.id.gradation_scroll_view);
        View goTop = main.findViewById(R.id.go_top);
        // 900 is past the 800 px threshold, so the button shows as soon as the scroll is set.
        scroll.scrollTo(0, 900);
        assertEquals(View.VISIBLE, goTop.getVisibility());
        goTop.performClick();
        // The click hides the button at once, while the scroll back to 0 finishes later, hence the
        // wait.
        assertEquals(View.GONE, goTop.getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scroll.getScrollY() == 0;
            }
        });
    }

    @Test
    public void homeWithoutANoticeShowsItsContentAndNoDialog() {
        // A null notice on the server means no dialog should ever be shown.
        server.notice = null;
        startHome();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void carouselTurnsAndMovesTheDot() {
        startHome();
        final ViewPager banners = (ViewPager) main.findViewById(R.id.vp_top_banner);
        final int first = banners.getCurrentItem();
        // The start is the middle, 2500000, a multiple of 5, so it shows banner 0 and can turn a
        // long way in either direction.
        assertEquals(5 * 1000000 / 2, first);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The carousel turns by itself; the wait ends on the first forward move.
                return banners.getCurrentItem() > first;
            }
        });
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.vp_indicator);
        // Position modulo 5 gives the real banner, e.g. 2500001 gives 1, and exactly that dot is
        // selected.
        int selected = banners.getCurrentItem() % 5;
        for (int i = 0; i < 5; i++) {
            assertEquals(i == selected, dots.getChildAt(i).isSelected());
        }
    }

    @Test
    public void opensBannersKeysTopicsAndGoods() {
        startHome();
        // Banner 0 carries a product action, for product 1.
        Intent product = clickBanner(0, "product");
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(1, product.getIntExtra("PRODUCT_ID", 0));
        Intent promotion = clickBanner(1, "activity");
        assertEquals(ActivitiesActivity.class.getName(), promotion.getComponent().getClassName());
        assertEquals(101, promotion.getIntExtra("ACTIVITY_ID", 0));
        // A good_category banner restarts MainActivity with the category id instead of opening a
        // separate screen.
        Intent tab = clickBanner(2, "good_category");
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(2, tab.getIntExtra("CATEGORY_ID", 0));
        Intent category = clickBanner(3, "category");
        assertEquals(CateProductActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(11, category.getIntExtra("CATEGORY_ID", 0));
        // The banner with no action tag opens news item 1.
        Intent news = clickBanner(4, null);
        assertEquals(SpecialNewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(1, news.getIntExtra("newId", 0));

        ((ViewGroup) main.findViewById(R.id.function_key)).getChildAt(1).findViewById(R.id.imageview).performClick();
        // Function key 1 passes both its activity id and its name.
        Intent key = nextStarted();
        assertEquals(ActivitiesActivity.class.getName(), key.getComponent().getClassName());
        assertEquals(102, key.getIntExtra("ACTIVITY_ID", 0));
        assertEquals("零食狂欢", key.getStringExtra("ACTIVITY_NAME"));

        ((ViewGroup) main.findViewById(R.id.topic)).getChildAt(1).findViewById(R.id.imageview).performClick();
        // The second topic row's image opens that topic's activity.
        Intent topic = nextStarted();
        assertEquals(ActivitiesActivityTwo.class.getName(), topic.getComponent().getClassName());
        assertEquals(202, topic.getIntExtra("ACTIVITY_ID", 0));

        hotRow("海南香蕉 1kg").findViewById(R.id.imageview).performClick();
        Intent goods = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), goods.getComponent().getClassName());
        // A hot goods cell's image opens its product, here 4.
        assertEquals(4, goods.getIntExtra("PRODUCT_ID", 0));
    }

    @Test
    public void categoryBannerOpensTheCategoriesTabOnItsCategory() {
        startHome();
        // The intent the banner started builds a second MainActivity, which must open on tab 1 and
        // load 休闲零食's five level-3 entries instead of the default category.
        final MainActivity second = Robolectric.buildActivity(MainActivity.class, clickBanner(2, "good_category")).setup().get();
        assertEquals(1, second.getTabHost().getCurrentTab());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) second.findViewById(R.id.constellation)).getChildCount() == 5;
            }
        });
        assertEquals(Arrays.asList("饼干", "糕点", "果汁饮料", "牛奶乳品", "咖啡茶饮"),
                childTexts((ViewGroup) second.findViewById(R.id.constellation), View.NO_ID));
    }

    @Test
    public void plusAndMinusChangeTheServerCartAndTheCounts() {
        final String key = server.login(MOBILE);
        app.setSessionKey(key);
        startHome();
        // The badge on the main screen shows the cart's total count.
        final TextView badge = main.getShopView();
        hotRow("海南香蕉 1kg").findViewById(R.id.plus_ico).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // One add must appear on the server, on the badge and in both the hot and the
                // topic cell, since the same product appears in both grids and both follow cart
                // changes.
                return server.cartQuantity(key, 4) == 1 && "1".equals(badge.getText().toString())
                        && "1".equals(text(hotRow("海南香蕉 1kg"), R.id.shopcart_num))
                        && "1".equals(text(topicRow("海南香蕉 1kg"), R.id.shopcart_num));
            }
        });
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Once the count is above 0, the minus button shows in the other grid too.
        assertEquals(View.VISIBLE, topicRow("海南香蕉 1kg").findViewById(R.id.minus_ico).getVisibility());
        hotRow("海南香蕉 1kg").findViewById(R.id.minus_ico).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Back at 0, the badge and the cell's count are hidden again.
                return server.cartQuantity(key, 4) == 0 && badge.getVisibility() == View.GONE
                        && hotRow("海南香蕉 1kg").findViewById(R.id.shopcart_num).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void plusRefusedWithoutLoginOrStock() {
        startHome();
        topicRow("有机菠菜 300g").findViewById(R.id.plus_ico).performClick();
        // Without a login, plus opens the login screen instead of adding.
        assertEquals(LoginActivity.class.getName(), waitForStarted(LoginActivity.class).getComponent().getClassName());
        logIn();
        topicRow("新鲜胡萝卜 500g").findViewById(R.id.plus_ico).performClick();
        // Logged in, plus on a product without enough stock only toasts, and its count stays
        // hidden.
        waitForToast("商品库存不足");
        assertEquals(View.GONE, topicRow("新鲜胡萝卜 500g").findViewById(R.id.shopcart_num).getVisibility());
    }

    @Test
    public void pullingDownReloadsThePageAndThenShowsTheHeaderBarAgain() throws Exception {
        logIn();
        startHome();
        // bananas put in the cart elsewhere show on the page once it is pulled down
        NetworkUtils.addToShopCart(app, 4, 2);
        Object oldHot = ((GridView) main.findViewById(R.id.gridview_goods)).getAdapter();
        ListView topics = (ListView) main.findViewById(R.id.topic);
        // The current adapters are kept so the test can check that the refresh replaced them and
        // unregistered them from the bus.
        Object oldTopicGrid = ((GridView) topics.getChildAt(0).findViewById(R.id.gridview)).getAdapter();
        ((IndexFragment) main.getSupportFragmentManager().findFragmentByTag("首页"))
                .onHeaderRefresh((PullToRefreshView) main.findViewById(R.id.pull_to_refresh_view));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The hot cell shows 2 only after the pull-down reload has fetched the cart again.
                return "2".equals(text(hotRow("海南香蕉 1kg"), R.id.shopcart_num));
            }
        });
        // Advances the main looper's clock by one second, so tasks posted with a delay after the
        // refresh run before the header bar is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_header_bar).getVisibility());
        // the replaced adapters no longer hear cart events
        assertFalse(EventBus.getDefault().isRegistered(oldHot) || EventBus.getDefault().isRegistered(oldTopicGrid));
    }

    /** Shows the banner of ad index ad (the pager keeps the pages either side) and clicks it. */
    private Intent clickBanner(int ad, String type) {
        ViewPager banners = (ViewPager) main.findViewById(R.id.vp_top_banner);
        // Jumps without smoothing to the middle position plus ad; since the middle is a multiple
        // of 5, that position shows banner number ad.
        banners.setCurrentItem(5 * 1000000 / 2 + ad, false);
        // idle lays out the pager, so the page for this position and its neighbours become
        // children.
        idle();
        for (int i = 0; i < banners.getChildCount(); i++) {
            View page = banners.getChildAt(i);
            Object action = page.getTag(R.id.tag_action);
            // A null type matches the page with no action tag; otherwise the tag's StandardAction
            // type must equal type.
            if (type == null ? action == null : action != null && type.equals(((StandardAction) action).type)) {
                page.performClick();
                return nextStarted();
            }
        }
        // Fails with the type named when no held page matches, rather than returning null.
        throw new AssertionError("no banner of type " + type);
    }

    private View hotRow(String name) {
        // Searches the hot grid's cells by title.
        return childWith((ViewGroup) main.findViewById(R.id.gridview_goods), R.id.title, name);
    }

    private View topicRow(String name) {
        ViewGroup topics = (ViewGroup) main.findViewById(R.id.topic);
        // Searches each topic row's grid in turn and returns the first cell with that title, or
        // null when no row has it.
        for (int i = 0; i < topics.getChildCount(); i++) {
            View row = childWith((ViewGroup) topics.getChildAt(i).findViewById(R.id.gridview), R.id.title, name);
            if (row != null) {
                return row;
            }
        }
        return null;
    }
}
