/*
 * Drives the goods detail screen under Robolectric against the server that the tests control. Each
 * test opens the screen for a goods id and waits for the banner adapter before it asserts, then
 * checks the shown fields, the two cart counters, the description HTML and the cart, plus and
 * minus buttons. Every cart change is confirmed twice: on screen, and in the server's own cart
 * quantity for the session key. One test also follows a change into the home screen's topic rows.
 * The last test checks that the screen is registered on the default EventBus while alive and
 * unregistered once destroyed.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;
import com.gardatra.egou.network.NetworkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The goods screen: what it shows, its cart button, and plus/minus. */
public class ProductDetailActivityTest extends ShopTestCase {

    /**
     * Starts the screen with the id and a name extra, then waits until the top banner pager has an
     * adapter. The tests take that as the sign the goods have loaded, so later assertions on the
     * fields don't race the load.
     */
    private ProductDetailActivity open(int id) {
        final ProductDetailActivity detail = start(ProductDetailActivity.class,
                new Intent().putExtra("PRODUCT_ID", id).putExtra("GOOD_NAME", "x"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewPager) detail.findViewById(R.id.vp_top_banner)).getAdapter() != null;
            }
        });
        return detail;
    }

    /**
     * Logs in and puts two of goods 1 in the server cart before the screen opens, so a counter
     * reading 2 must come from the server's cart and not from a click.
     */
    @Test
    public void showsTheGoodsAndWhatTheCartHolds() throws Exception {
        logIn();
        NetworkUtils.addToShopCart(app, 1, 2);
        final ProductDetailActivity detail = open(1);
        assertEquals("智利车厘子 500g", text(detail, R.id.title_body));
        assertEquals("￥59.9", text(detail, R.id.product_price));
        assertEquals("￥79.0", text(detail, R.id.jiesheng_price));
        assertEquals("60分钟达", text(detail, R.id.shipping_type));
        assertEquals("鲜果坊", text(detail, R.id.tv_brand_name));
        assertEquals("智利", text(detail, R.id.tv_place));
        assertEquals("500g/盒", text(detail, R.id.tv_size));
        assertEquals("冷链直达，坏果包赔", text(detail, R.id.tv_note));
        assertEquals("2", text(detail, R.id.shopcart_num2));
        // shopcart_num2 is asserted at once, but shopcart_num is waited on, both for its text and
        // for becoming visible.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(text(detail, R.id.shopcart_num))
                        && detail.findViewById(R.id.shopcart_num).getVisibility() == View.VISIBLE;
            }
        });
        // Three banner pages must give three indicator dots, with the first selected and the
        // second not.
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.vp_top_banner)).getAdapter().getCount());
        ViewGroup dots = (ViewGroup) detail.findViewById(R.id.vp_indicator);
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected() && !dots.getChildAt(1).isSelected());
        // The description is the HTML last loaded into the WebView with a base URL; it must hold
        // both the place line and the image's absolute src.
        String html = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("产地：智利") && html.contains("src=\"http://mall.example/images/desc/1.jpg\""));

        // Once logged in, the cart button goes straight to the cart screen rather than to login,
        // unlike in loginAndStockRules.
        detail.findViewById(R.id.shopingcar).performClick();
        assertEquals(ShopCartActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void descriptionKeepsAbsoluteImageAddresses() throws Exception {
        // Replaces the first goods' html with one https image and one image whose address starts
        // with //, then serves that data. The https src must stay as it is, and the // one must
        // gain an http: scheme.
        JSONObject data = seedData();
        data.getJSONArray("goods").getJSONObject(0)
                .put("html", "<img src=\"https://img.shop.example/1a.jpg\"/><img src=\"//img.shop.example/1b.jpg\"/>");
        serve(data);
        String html = shadowOf((WebView) open(1).findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("src=\"https://img.shop.example/1a.jpg\"") && html.contains("src=\"http://img.shop.example/1b.jpg\""));
    }

    @Test
    public void loginAndStockRules() {
        // Not logged in: the cart button opens login with REDIRECT_TO set to shopcart, and plus
        // also leads to login while the count stays 0.
        final ProductDetailActivity detail = open(5);
        detail.findViewById(R.id.shopingcar).performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("shopcart", login.getStringExtra("REDIRECT_TO"));
        detail.findViewById(R.id.plus_ico).performClick();
        waitForStarted(LoginActivity.class);
        assertEquals("0", text(detail, R.id.shopcart_num2));
        // Logged in: 菠菜 has one left.
        final String key = server.login(MOBILE);
        app.setSessionKey(key);
        // With the session key now set on the app, the same screen's plus adds one. A second plus
        // hits the stock limit and shows the toast, and both the counter and the server quantity
        // stay at 1.
        detail.findViewById(R.id.plus_ico).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(text(detail, R.id.shopcart_num2));
            }
        });
        detail.findViewById(R.id.plus_ico).performClick();
        waitForToast("商品库存不足");
        assertEquals("1", text(detail, R.id.shopcart_num2));
        assertEquals(1, server.cartQuantity(key, 5));
    }

    @Test
    public void plusAndMinusChangeTheCartAndTheHomeRows() {
        final String key = server.login(MOBILE);
        app.setSessionKey(key);
        // The goods are opened from the home screen's topic row, so the detail screen runs with
        // the intent the home screen really started.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return topicRow(main, "黄心土豆 1kg") != null;
            }
        });
        topicRow(main, "黄心土豆 1kg").findViewById(R.id.imageview).performClick();
        final ProductDetailActivity detail = start(ProductDetailActivity.class, nextStarted());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "黄心土豆 1kg".equals(text(detail, R.id.title_body));
            }
        });
        // Plus must reach the server cart for goods 6 and both counters before the home row is
        // checked.
        detail.findViewById(R.id.plus_ico).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.cartQuantity(key, 6) == 1 && "1".equals(text(detail, R.id.shopcart_num2))
                        && "1".equals(text(detail, R.id.shopcart_num));
            }
        });
        // idle is called before reading the home row, so that queued work from the detail screen's
        // change has run.
        idle();
        // The home's topic row follows (FirstEvent).
        assertEquals("1", text(topicRow(main, "黄心土豆 1kg"), R.id.shopcart_num));
        // Minus back to 0 must empty the server cart, show 0 in shopcart_num2 and hide
        // shopcart_num entirely instead of showing 0.
        detail.findViewById(R.id.minus_ico).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.cartQuantity(key, 6) == 0 && "0".equals(text(detail, R.id.shopcart_num2))
                        && detail.findViewById(R.id.shopcart_num).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void aClosedGoodsScreenNoLongerHearsCartEvents() {
        // Built with a controller so that the lifecycle can be driven by hand: registered after
        // setup, and no longer registered after pause, stop and destroy.
        ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(app, ProductDetailActivity.class).putExtra("PRODUCT_ID", 1)).setup();
        ProductDetailActivity detail = controller.get();
        assertTrue(EventBus.getDefault().isRegistered(detail));
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(detail));
    }

    /**
     * Walks each child of the home's topic container and searches that child's gridview for a row
     * titled with the name. It returns null when the container is absent or no row matches yet,
     * which is what the waits above poll on.
     */
    private static View topicRow(MainActivity main, String name) {
        ViewGroup topics = (ViewGroup) main.findViewById(R.id.topic);
        for (int i = 0; topics != null && i < topics.getChildCount(); i++) {
            View row = childWith((ViewGroup) topics.getChildAt(i).findViewById(R.id.gridview), R.id.title, name);
            if (row != null) {
                return row;
            }
        }
        return null;
    }
}
