/*
 * Covers both search screens. The history screen turns a tapped hot keyword, a tapped kept keyword
 * or a typed keyword into a start of the results screen with a KEYWORD extra. The results screen
 * loads the goods for a keyword into its grid. The results field is shared with the helpers row
 * and expectGoods, so each test assigns it before calling them. Cart changes from a result row are
 * checked in the row, in the screen's cart counter, on the server, and through the FirstEvent
 * posts that other screens follow.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.gardatra.egou.FirstEvent;
import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/** Searching: the search history screen (hot keywords, typed keywords, history) and the results screen. */
public class SearchTest extends ShopTestCase {

    /**
     * Read by row and expectGoods, so it must point at the live screen, including after a
     * recreate.
     */
    private GoodsSearchActivity results;

    @Test
    public void historyScreenSearchesAndKeepsKeywords() {
        SearchHistoryActivity history = start(SearchHistoryActivity.class, new Intent());
        ViewGroup hot = (ViewGroup) history.findViewById(R.id.hot_keyword);
        assertEquals(11, hot.getChildCount());
        childWith(hot, View.NO_ID, "苹果").performClick();
        assertKeyword("苹果");
        EditText input = (EditText) history.findViewById(R.id.edittext_search);
        // The typed keyword has surrounding spaces and the search that starts must carry it
        // trimmed. Sending goes through the editor action, not a button.
        input.setText(" 饼干 ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertKeyword("饼干");

        // Opened again, the screen shows the keywords it kept.
        history = start(SearchHistoryActivity.class, new Intent());
        ViewGroup mine = (ViewGroup) history.findViewById(R.id.my_keyword);
        assertEquals(new HashSet<>(Arrays.asList("苹果", "饼干")), new HashSet<>(childTexts(mine, View.NO_ID)));
        childWith(mine, View.NO_ID, "饼干").performClick();
        assertKeyword("饼干");
        // The delete button must clear the kept list both on this screen, once queued work has
        // run, and for the next start of the screen.
        history.findViewById(R.id.delete_img).performClick();
        idle();
        assertEquals(0, mine.getChildCount());
        history = start(SearchHistoryActivity.class, new Intent());
        assertEquals(0, ((ViewGroup) history.findViewById(R.id.my_keyword)).getChildCount());
    }

    @Test
    public void resultsForAKeywordANewSearchAndNone() {
        // The KEYWORD extra fills the search field and gives the first results. A new search typed
        // into the field replaces the grid, and a keyword with no goods shows the empty box and
        // hides both the grid and the progress bar.
        results = start(GoodsSearchActivity.class, new Intent().putExtra("KEYWORD", "苹果"));
        expectGoods("烟台红富士苹果 2.5kg");
        assertEquals("苹果", text(results, R.id.edittext_search));
        ((EditText) results.findViewById(R.id.edittext_search)).setText("饼干");
        results.findViewById(R.id.btn_do_search).performClick();
        expectGoods("奥利奥夹心饼干 388g", "苏打饼干 400g");
        ((EditText) results.findViewById(R.id.edittext_search)).setText("矿泉水");
        results.findViewById(R.id.btn_do_search).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.findViewById(R.id.empty_box).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, results.findViewById(R.id.gridview_goods).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.progess_bar).getVisibility());
    }

    @Test
    public void recreatedResultsKeepTheLastSearch() {
        Intent intent = new Intent(app, GoodsSearchActivity.class).putExtra("KEYWORD", "苹果");
        // The controller is kept so the screen can be recreated. The new instance must show the
        // last typed search, not the KEYWORD extra it was first started with.
        ActivityController<GoodsSearchActivity> controller = Robolectric.buildActivity(GoodsSearchActivity.class, intent).setup();
        results = controller.get();
        expectGoods("烟台红富士苹果 2.5kg");
        ((EditText) results.findViewById(R.id.edittext_search)).setText("饼干");
        results.findViewById(R.id.btn_do_search).performClick();
        expectGoods("奥利奥夹心饼干 388g", "苏打饼干 400g");
        // Reassigned because recreate yields a new activity instance, and the helpers read this
        // field.
        results = controller.recreate().get();
        expectGoods("奥利奥夹心饼干 388g", "苏打饼干 400g");
    }

    @Test
    public void plusAndMinusOnResults() {
        results = start(GoodsSearchActivity.class, new Intent().putExtra("KEYWORD", "饼干"));
        expectGoods("奥利奥夹心饼干 388g", "苏打饼干 400g");
        // Plus without a session opens login. Once a key is set, the same plus adds one to the
        // server cart for goods 9 and shows 1 both in the row and in the screen's counter.
        row("苏打饼干 400g").findViewById(R.id.plus_ico).performClick();
        waitForStarted(LoginActivity.class);
        final String key = server.login(MOBILE);
        app.setSessionKey(key);
        row("苏打饼干 400g").findViewById(R.id.plus_ico).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.cartQuantity(key, 9) == 1 && "1".equals(text(row("苏打饼干 400g"), R.id.shopcart_num))
                        && "1".equals(results.getShopCartCounter().getText().toString());
            }
        });
        assertEquals(View.VISIBLE, results.getShopCartCounter().getVisibility());
        // A listener of the test's own is registered for the minus step and always unregistered in
        // finally, so it can't hear events in later tests.
        final CartEvents events = new CartEvents();
        EventBus.getDefault().register(events);
        try {
            row("苏打饼干 400g").findViewById(R.id.minus_ico).performClick();
            // The row hides its count right after the click, while the server count, the screen
            // counter and the event are waited for.
            assertEquals(View.GONE, row("苏打饼干 400g").findViewById(R.id.shopcart_num).getVisibility());
            // The cart is empty now, and the other screens hear that goods 9 is at 0.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return server.cartQuantity(key, 9) == 0
                            && results.getShopCartCounter().getVisibility() == View.GONE
                            && events.heard.contains("9:0");
                }
            });
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // Out of stock.
        ((EditText) results.findViewById(R.id.edittext_search)).setText("胡萝卜");
        // The stock rule holds on results too: plus on goods 7 toasts, and the server cart keeps 0
        // of it.
        results.findViewById(R.id.btn_do_search).performClick();
        expectGoods("新鲜胡萝卜 500g");
        row("新鲜胡萝卜 500g").findViewById(R.id.plus_ico).performClick();
        waitForToast("商品库存不足");
        assertEquals(0, server.cartQuantity(key, 7));
    }

    /** Hears the cart events that the goods lists of other screens follow, as "id:number". */
    public static class CartEvents {
        /**
         * Copy-on-write, so that events added from the posting thread and reads from the waiting
         * check need no locking.
         */
        final List<String> heard = new CopyOnWriteArrayList<>();

        /**
         * EventBus finds this handler by its onEvent name. Each event is kept as id:number, so 9:0
         * means goods 9 reached 0.
         */
        public void onEvent(FirstEvent event) {
            heard.add(event.getId() + ":" + event.getNumber());
        }
    }

    /**
     * Takes the next started intent and checks that it targets the results screen with exactly
     * this keyword.
     */
    private void assertKeyword(String keyword) {
        Intent search = nextStarted();
        assertEquals(GoodsSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(keyword, search.getStringExtra("KEYWORD"));
    }

    private View row(String name) {
        // Finds a result row by the text of its title view; it is null while the grid lacks it.
        return childWith((ViewGroup) results.findViewById(R.id.gridview_goods), R.id.title, name);
    }

    private void expectGoods(String... names) {
        // Waits until the grid is visible and its titles equal the names in the same order. This
        // is list equality, so an extra, missing or reordered row keeps it waiting.
        final List<String> expected = Arrays.asList(names);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.findViewById(R.id.gridview_goods).getVisibility() == View.VISIBLE
                        && expected.equals(childTexts((ViewGroup) results.findViewById(R.id.gridview_goods), R.id.title));
            }
        });
    }
}
