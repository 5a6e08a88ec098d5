/*
 * Starts the special news screen with a newId extra, waits until its WebView has been given a URL,
 * then checks the title and the URL loaded. An id the shop no longer has must load an empty URL
 * instead.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The special news screen as the home's news banner opens it. */
public class SpecialNewsActivityTest extends ShopTestCase {

    @Test
    public void showsTheArticleTitleAndLoadsItsPage() {
        final SpecialNewsActivity news = start(SpecialNewsActivity.class, new Intent().putExtra("newId", 1));
        final WebView page = (WebView) news.findViewById(R.id.webview);
        // The shadow's last loaded URL stays null until the screen loads one, so the wait ends on
        // the first load.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(page).getLastLoadedUrl() != null;
            }
        });
        // The title is read after the wait, once the article's answer has been applied.
        assertEquals("春季鲜果节", text(news, R.id.title));
        assertEquals("http://api.shop.example/news/1.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void anArticleTheShopNoLongerHasOpensAnEmptyPage() {
        // the server answers an empty name and page: "#"
        final SpecialNewsActivity news = start(SpecialNewsActivity.class, new Intent().putExtra("newId", 99));
        final WebView page = (WebView) news.findViewById(R.id.webview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(page).getLastLoadedUrl() != null;
            }
        });
        assertEquals("", shadowOf(page).getLastLoadedUrl());
    }
}
