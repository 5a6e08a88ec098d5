/*
 * Starts the customer service screen with an empty intent and clicks its first three rows in
 * order. The first opens the dialer, the second wraps a send-mail intent in a chooser, and the
 * third puts the account text on the clipboard and shows a toast.
 */
package com.gardatra.egou.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ConsumerServiceActivityTest extends ShopTestCase {

    @Test
    public void dialsMailsAndCopiesTheAccount() {
        ConsumerServiceActivity service = start(ConsumerServiceActivity.class, new Intent());
        ListView rows = (ListView) service.findViewById(R.id.listview);
        // Rows are read by position, so the test depends on the list keeping phone, mail, account
        // in that order.
        assertEquals("400 000 0000", text(rows.getChildAt(0), R.id.tv_content));

        rows.getChildAt(0).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        rows.getChildAt(1).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent sits inside the chooser as its EXTRA_INTENT, so it is unwrapped before
        // its action and recipients are checked.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"service@shop.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        rows.getChildAt(2).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("shop_official", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }
}
