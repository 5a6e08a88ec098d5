/*
 * One test opens each screen listed in a table through ShopTestCase.start, with the listed extras,
 * and waits until it shows its data. A view id of 0 needs only that the screen stays open, and a
 * null text needs an adapter view with rows. Otherwise a visible TextView under the window must
 * contain the given text. The web view screen and one order list get extra checks, every failure
 * is rethrown with its screen's name, and shows is the recursive search for the text.
 */
package com.gardatra.egou;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts every screen of the manifest but MainActivity (others test it; it must never be destroyed)
 * with the extras its callers pass, and waits until each shows what it loads.
 */
public class ScreensTest extends ShopTestCase {

    @Test
    public void everyScreenOpens() throws Exception {
        // Goods 1 goes into the cart twice, so the cart, checkout and user screens have data.
        // recIds carry that cart into checkout, where 2 × 59.9 shows as ￥119.8.
        logIn();
        long[] recIds = fillCart(1, 2);
        // The web view screen must load exactly this address.
        String url = "http://api.shop.example/news/1.html";
        // screen, view it fills (0: none), its text (null: a list with rows), then the extras
        Object[][] screens = {
                {"activity.AboutUsActivity", R.id.version, "V1.01"},
                {"activity.ActivitiesActivity", R.id.itemListView, null, "ACTIVITY_ID", 101},
                {"activity.ActivitiesActivityTwo", R.id.list, null, "ACTIVITY_ID", 201},
                {"activity.AddNewAddressActivity", R.id.tv_consignee, "张伟", "IS_EDIT", true, "EDIT_ADDRESSID", 1003L},
                {"activity.CateProductActivity", R.id.gridview_goods, null, "CATEGORY_ID", 111},
                {"activity.ConsumerServiceActivity", R.id.listview, null},
                {"activity.FeedBackActivity", 0, null},
                {"activity.GoodsSearchActivity", R.id.gridview_goods, null, "KEYWORD", "菠菜"},
                {"activity.HongActivity", R.id.listview, null, "TOTAL_COST", 60.0, "SHOULD_RETURN", true, "TO_USE_HONGID", 0L},
                {"activity.IntegralActivity", R.id.listview, null, "USER_INTEGRAL", 1200},
                {"activity.IntegralExchangeActivity", R.id.listview, null, "USER_INTEGRAL", 1200},
                {"activity.IntegralExchangeHongActivity", R.id.integral_name, "¥10 现金券", "USER_INTEGRAL", 1200,
                        "HONG_ID", 1L, "HONG_NAME", "¥10 现金券", "HONG_INTEGRAL", "100积分"},
                {"activity.LoginActivity", 0, null, "REDIRECT_TO", "usercenter"},
                {"activity.NetworkActivity", 0, null},
                {"activity.PaySuccessActivity", R.id.order_key, "202612151005", "ORDER_ID", 1005L, "PAY_TYPE", 11},
                {"activity.ProductDetailActivity", R.id.title_body, "智利车厘子 500g", "PRODUCT_ID", 1},
                {"activity.SearchHistoryActivity", R.id.hot_keyword, null},
                {"activity.ShopCartActivity", R.id.good_title, "智利车厘子 500g"},
                {"activity.ShopcartSettleActivity", R.id.tv_need_pay, "￥119.8", "REC_IDS", recIds},
                {"activity.SpecialNewsActivity", R.id.title, "春季鲜果节", "newId", 1},
                {"activity.UserAddressListActivity", R.id.listview, null, "SHOULD_RETURN", false},
                {"activity.UserOrderListActivity", R.id.listview, null},
                {"activity.UserOrderListActivityTwo", R.id.listview, null, "POSITION", 0},
                {"activity.UserOrderViewActivity", R.id.order_key, "202612151005", "ORDER_ID", 1005L},
                {"activity.UserOrderViewActivityTwo", R.id.order_key, "202612151005", "ORDER_ID", 1005L},
                {"activity.UserSettingActivity", R.id.listview_setting, null},
                {"activity.WebViewActivity", 0, null, "VISIT_URL", url},
                // the older version's screens
                {"AboutUsActivity", R.id.version, "V1.01"},
                {"ActivitiesActivity", R.id.gridview_goods, null, "ACTIVITY_ID", 101},
                {"CateProductActivity", R.id.gridview_goods, null, "CATEGORY_ID", 111},
                {"ConsumerServiceActivity", R.id.listview, null},
                {"FeedBackActivity", 0, null},
                {"GoodCategroyActivity", R.id.gridview_categories, null},
                {"GoodsSearchActivity", R.id.gridview_goods, null, "KEYWORD", "菠菜"},
                {"HongActivity", R.id.listview, null, "TOTAL_COST", 60.0, "SHOULD_RETURN", true, "TO_USE_HONGID", 0L},
                {"IndexActivity", R.id.gridview_goods, null},
                {"IntegralActivity", R.id.listview, null, "USER_INTEGRAL", 1200},
                {"IntegralExchangeActivity", R.id.listview, null, "USER_INTEGRAL", 1200},
                {"IntegralExchangeHongActivity", R.id.integral_name, "¥10 现金券", "USER_INTEGRAL", 1200,
                        "HONG_ID", 1L, "HONG_NAME", "¥10 现金券", "HONG_INTEGRAL", "100积分"},
                {"ProductDetailActivity", R.id.title_body, "智利车厘子 500g", "PRODUCT_ID", 1},
                {"SearchHistoryActivity", R.id.hot_keyword, null},
                {"ShopCartActivity", R.id.good_title, "智利车厘子 500g"},
                {"ShopcartSettleActivity", R.id.tv_need_pay, "￥119.8", "REC_IDS", recIds},
                {"SpecialNewsActivity", R.id.title, "春季鲜果节", "newId", 1},
                {"UserCenterActivity", R.id.textview_integral, "1200"},
                {"UserOrderListActivity", R.id.listview, null},
        };
        for (Object[] screen : screens) {
            Intent intent = new Intent();
            // Extras follow the three fixed columns as key and value pairs from index 3, so a row
            // of length 3 adds none.
            for (int i = 3; i < screen.length; i += 2) {
                Object value = screen[i + 1];
                // Intent has no putExtra for Object, so each boxed value is unboxed into its
                // matching typed overload. Any other value must be a String, or the cast throws.
                if (value instanceof Integer) intent.putExtra((String) screen[i], (int) (Integer) value);
                else if (value instanceof Long) intent.putExtra((String) screen[i], (long) (Long) value);
                else if (value instanceof Double) intent.putExtra((String) screen[i], (double) (Double) value);
                else if (value instanceof Boolean) intent.putExtra((String) screen[i], (boolean) (Boolean) value);
                else if (value instanceof long[]) intent.putExtra((String) screen[i], (long[]) value);
                else intent.putExtra((String) screen[i], (String) value);
            }
            try {
                @SuppressWarnings("unchecked")
                Class<Activity> type = (Class<Activity>) Class.forName("com.gardatra.egou." + screen[0]);
                // start builds the screen, runs it through setup and idles the main looper.
                final Activity activity = start(type, intent);
                final int id = (Integer) screen[1];
                final String shown = (String) screen[2];
                waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        // A finishing screen keeps the wait failing until it times out, and an id
                        // of 0 asks for nothing more.
                        View view = id == 0 ? null : activity.findViewById(id);
                        return !activity.isFinishing() && (id == 0 || (shown == null
                                ? view != null && ((AdapterView<?>) view).getCount() > 0
                                : shows(activity.getWindow().getDecorView(), id, shown)));
                    }
                });
                // onPageFinished is called by hand, as a finished load would call it, and the page
                // must then be visible.
                if (screen[0].equals("activity.WebViewActivity")) {
                    WebView page = (WebView) activity.findViewById(R.id.webview);
                    assertEquals(url, shadowOf(page).getLastLoadedUrl());
                    // the loaded page is shown
                    shadowOf(page).getWebViewClient().onPageFinished(page, url);
                    assertEquals(View.VISIBLE, page.getVisibility());
                }
                // Each row is bound afresh with no convertView, which covers rows that are not
                // laid out on screen.
                if (screen[0].equals("UserOrderListActivity")) {
                    // the unpaid and the unshipped order offer their cancel button
                    AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.listview);
                    int cancellable = 0;
                    for (int i = 0; i < list.getCount(); i++) {
                        View cancel = list.getAdapter().getView(i, null, list).findViewById(R.id.cancel_order);
                        cancellable += cancel.getVisibility() == View.VISIBLE ? 1 : 0;
                    }
                    assertEquals(2, cancellable);
                }
            } catch (Throwable e) {
                throw new AssertionError(screen[0] + " did not open", e);
            }
        }
    }

    /** Whether a visible view with this id, under root, shows the text. */
    private static boolean shows(View root, int id, String text) {
        // An invisible view hides its subtree, so no text inside it ever counts.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The matching view must be a TextView or the cast throws. The match is on a substring, so
        // text around the wanted value is allowed.
        if (root.getId() == id && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        // The instanceof test in the loop condition guards the cast, so a leaf view ends the loop
        // at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), id, text)) {
                return true;
            }
        }
        return false;
    }
}
