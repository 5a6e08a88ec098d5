/*
 * Tests the SMS-code login screen as reached from the me tab. openFromMeTab waits for that tab's
 * background loads, taps the not-logged-in head image and starts the LoginActivity it launched.
 * type and buttonSays are helpers for filling fields and for polling the send button's label. The
 * tests cover a login that stores the session key, the refusal of a short number and of a wrong
 * code, and the resend countdown driven by the main looper's clock.
 */
package com.gardatra.egou.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;
import com.gardatra.egou.base.BaseFragment;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ShopTestCase {

    /** Opens the login screen as the me tab's login prompt does. */
    private LoginActivity openFromMeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 3 is the me tab, whose fragment is found below by its tag.
        main.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
        idle();
        // the me tab's loads, which find no session and log out, end before the login starts
        final CountDownLatch loaded = new CountDownLatch(1);
        ((BaseFragment) main.getSupportFragmentManager().findFragmentByTag("我的")).runOnDataLoadingThread(new Runnable() {
            public void run() {
                loaded.countDown();
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loaded.getCount() == 0;
            }
        });
        main.findViewById(R.id.head_image_nologin).performClick();
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return start(LoginActivity.class, intent);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns a condition instead of asserting, so waitFor can retry it until the label changes
     * after the asynchronous send.
     */
    private static Callable<Boolean> buttonSays(final Button button, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(button.getText().toString());
            }
        };
    }

    @Test
    public void logsInWithTheCodeTheServerSent() throws Exception {
        // The mobile number, the code and the session key reach the shop over TLS alone: no plain proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        final LoginActivity login = openFromMeTab();
        type(login, R.id.edittext_mobile, MOBILE);
        Button send = (Button) login.findViewById(R.id.btn_send_verify_code);
        send.performClick();
        // The countdown label is taken as the sign that the send finished, after which the server
        // holds a code for the number.
        waitFor(buttonSays(send, "60 s 后重新发送"));

        type(login, R.id.edittext_verify_code, server.codeFor(MOBILE));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The session key held by app must equal the one saved through PreferenceHelper.
        assertEquals(app.getSessionKey(), PreferenceHelper.getSessionKey(app));
        // getPersonalInfo then works with the new session, and its flag is 1.
        assertEquals(1, NetworkUtils.getPersonalInfo(app).getFlag());
    }

    @Test
    public void badNumberAndWrongCodeAreRefused() {
        LoginActivity login = openFromMeTab();
        Button send = (Button) login.findViewById(R.id.btn_send_verify_code);
        // A ten-digit number is refused before any request. The error shows on the send button
        // itself, and after idle() the server holds no code for it.
        type(login, R.id.edittext_mobile, "1380013800");
        send.performClick();
        assertEquals("手机号码不正确", send.getText().toString());
        idle();
        assertNull(server.codeFor("1380013800"));

        type(login, R.id.edittext_mobile, MOBILE);
        send.performClick();
        waitFor(buttonSays(send, "60 s 后重新发送"));
        // Whatever code the server made, the typed one differs: 111111 if the server's is 000000,
        // otherwise 000000.
        type(login, R.id.edittext_verify_code, "000000".equals(server.codeFor(MOBILE)) ? "111111" : "000000");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("验证码错误");
        assertNull(app.getSessionKey());
        assertFalse(login.isFinishing());
    }

    @Test
    public void countdownRunsSixtySecondsThenOffersANewCode() {
        LoginActivity login = openFromMeTab();
        type(login, R.id.edittext_mobile, MOBILE);
        Button send = (Button) login.findViewById(R.id.btn_send_verify_code);
        send.performClick();
        waitFor(buttonSays(send, "60 s 后重新发送"));
        // a tap during the countdown sends no other code and leaves its pace (the home tab's notice may show meanwhile)
        send.performClick();
        // Waits until no ProgressDialog is showing, so no request from the second tap is still
        // running when the ticks are counted.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog shown : ShadowDialog.getShownDialogs()) {
                    if (shown instanceof ProgressDialog && shown.isShowing()) {
                        return false;
                    }
                }
                return true;
            }
        });
        // one tick a second: 59 s ... 1 s, then the button offers a new code
        for (int left = 59; left >= 1; left--) {
            // idleFor moves the main looper's clock on one second and runs the tick due then. 59
            // ticks count down from 59 to 1, and the sixtieth restores the label.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(left + " s 后重新发送", send.getText().toString());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", send.getText().toString());
    }
}
