/*
 * Checks the feedback screen for a logged-in user: typed text reaches the test server and the
 * screen moves on to the main screen, while blank text is refused locally. Both cases go through
 * send(), so only the typed content differs.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.widget.EditText;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedBackActivityTest extends ShopTestCase {

    private FeedBackActivity send(String content) {
        FeedBackActivity feedBack = start(FeedBackActivity.class, new Intent());
        feedBack.findViewById(R.id.edittext_content).performClick();
        ((EditText) feedBack.findViewById(R.id.edittext_content)).setText(content);
        feedBack.findViewById(R.id.submit_btn).performClick();
        return feedBack;
    }

    @Test
    public void sendsTheTextThenReturnsToTheMainScreen() {
        logIn();
        FeedBackActivity feedBack = send("希望增加夜间配送");
        waitForToast("感谢您的意见反馈，蜗牛一直为您服务。");
        assertEquals(Arrays.asList("希望增加夜间配送"), server.feedback());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(feedBack.isFinishing());
    }

    @Test
    public void blankTextIsNotSent() {
        logIn();
        FeedBackActivity feedBack = send("  \n ");
        assertEquals("您还没有输入任何反馈意见", ShadowToast.getTextOfLatestToast());
        // idle() lets queued work run before the server is read, so an empty feedback list means
        // nothing was sent at all, not just nothing sent yet.
        idle();
        assertEquals(Collections.emptyList(), server.feedback());
        assertEquals(false, feedBack.isFinishing());
    }
}
