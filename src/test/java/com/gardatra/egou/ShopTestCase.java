/*
 * Base for the Robolectric job tests. Before each test it starts a local shop server, points the
 * JVM's HTTP and HTTPS proxy properties at it, trusts only that server's certificate for
 * HttpsURLConnection, and keeps the Robolectric application; after each test it stops whichever
 * server is current. Subclasses then start screens, poll the main looper with waitFor until
 * background loads land, and use the login, cart, coupon and view search helpers. All of these
 * talk to the same server field, which serve may replace.
 */
package com.gardatra.egou;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatra.egou.activity.MainActivity;
import com.gardatra.egou.entity.ShopCart;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.ShopcartDetailResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import shop.ShopServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: each test gets a fresh shop server replacement, which the JVM's HTTP and
 * HTTPS proxy settings put in place of the app's fixed host (its TLS certificate trusted for
 * HTTPS connections), and the app as Robolectric creates it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShopTestCase.RealTabHost.class, ShopTestCase.RealTabSpec.class})
public abstract class ShopTestCase {
    /** Robolectric's own TabHost shadow puts the tab buttons outside the TabWidget: run the real one. */
    @Implements(android.widget.TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // This shadow has no methods and stands in for Robolectric's own TabSpec shadow, so the real
    // TabSpec code runs next to RealTabHost.
    @Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // The seeded user's mobile number, used to log in and to read that user's orders.
    protected static final String MOBILE = "13800138000";
    protected ShopServer server;
    protected GardaTraApplication app;

    @Before
    public void startServer() throws Exception {
        // Only the hosts are set here. use sets the ports, so the ports always follow the current
        // server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyHost", "127.0.0.1");
        use(ShopServer.start(0));
        // load(null, null) starts an empty key store, so the server's certificate becomes the only
        // trusted one.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("shop", ShopServer.certificate());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // This applies to HttpsURLConnection objects created from now on anywhere in this JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        app = (GardaTraApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Stops the current server, which after serve is the replacement and not the first one
        // started.
        server.stop();
    }

    private void use(ShopServer started) {
        server = started;
        // System properties are JVM-wide, so each new server takes over the proxy ports from the
        // one before.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    /** The seed data file's contents, for a test that serves a changed copy with serve(). */
    protected static JSONObject seedData() throws Exception {
        // Reads from a path relative to the working directory on every call, so each caller gets
        // its own copy to change.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/shop/shop-data.json")), StandardCharsets.UTF_8));
    }

    /** Puts a fresh server seeded from this data in place of the test's server. */
    protected void serve(JSONObject data) throws Exception {
        File file = File.createTempFile("shop-data", ".json");
        // The file is removed only when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The old server stops before the new one starts, and use then moves the proxy ports, so
        // requests from now on reach the new data.
        server.stop();
        use(ShopServer.start(0, file.getPath()));
    }

    /** Starts with the seeded user logged in, as after LoginActivity. */
    protected void logIn() {
        // The server issues the session key directly, without going through the login screen.
        app.setSessionKey(server.login(MOBILE));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass fixes the component, so callers pass a bare Intent that holds only extras.
        intent.setClass(app, type);
        // setup runs create, start, post-create and resume and makes the window visible, and idle
        // then runs what those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds: the app loads on background threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        waitFor(condition, true);
    }

    /**
     * Waits for the condition with the main looper held (runMainLooper false), as on a device, where
     * a click's network thread runs before the list's next layout re-binds the clicked row.
     */
    protected static void waitFor(Callable<Boolean> condition, boolean runMainLooper) {
        // The deadline is 10 s of real time, polled every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                if (runMainLooper) {
                    // Running the looper delivers the results that background threads have posted
                    // to it.
                    idle();
                }
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in 10 s");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // True for any toast shown since ShadowToast was last reset, including toasts
                // shown before this call.
                return ShadowToast.showedToast(text);
            }
        });
    }

    protected Intent nextStarted() {
        // Removes the returned intent from the queue, and returns null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits until a screen of this type is started (skipping other started screens) and returns its intent. */
    protected Intent waitForStarted(final Class<? extends Activity> type) {
        // A one-element array lets the anonymous Callable keep what it found across polls.
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Draining stops once the type is found, so intents started after it stay queued
                // for later calls, while those before it are discarded.
                for (Intent next = nextStarted(); next != null && found[0] == null; next = nextStarted()) {
                    if (type.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Puts these goods (id, quantity pairs) in the logged-in user's cart; returns all its rec ids, as 结算 sends them. */
    protected long[] fillCart(int... goodsAndQuantity) throws Exception {
        for (int i = 0; i < goodsAndQuantity.length; i += 2) {
            // One call per id and quantity pair, made directly on the test thread. An odd-length
            // argument throws ArrayIndexOutOfBoundsException at its last pair.
            NetworkUtils.addToShopCart(app, goodsAndQuantity[i], goodsAndQuantity[i + 1]);
        }
        ShopcartDetailResponse cart = NetworkUtils.loadShopcartDetail(app);
        List<Long> recIds = new ArrayList<>();
        // Covers up to five cart groups. A null group adds nothing, and ids come out group by
        // group in entry order.
        for (ShopCart group : new ShopCart[]{cart.getCart1(), cart.getCart2(), cart.getCart3(), cart.getCart4(), cart.getCart5()}) {
            for (int i = 0; group != null && i < group.getEntries().length; i++) {
                recIds.add(group.getEntries()[i].getRecId());
            }
        }
        // Unboxed by hand into the long[] that REC_IDS is passed as.
        long[] ids = new long[recIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = recIds.get(i);
        }
        return ids;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** From checkout, picks the coupon list's first (满50减10) in the coupon screen it opens, as a tap there hands it back. */
    protected void pickFirstCoupon(Activity settle, Class<? extends Activity> couponScreen) {
        settle.findViewById(R.id.tv_hong).performClick();
        // The tap started the coupon screen for a result, and its intent is started here as a real
        // screen.
        ShadowActivity.IntentForResult pick = shadowOf(settle).getNextStartedActivityForResult();
        Activity hong = start(couponScreen, pick.intent);
        final ListView coupons = (ListView) hong.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly three rows must be laid out before the first one can be tapped.
                return coupons.getChildCount() == 3;
            }
        });
        coupons.getChildAt(0).performClick();
        // Feeds the coupon screen's result back to checkout with result code 222, the code the
        // voucher picker finishes with.
        shadowOf(settle).receiveResult(pick.intent, 222, shadowOf(hong).getResultIntent());
    }

    /** Waits until the view with this id shows this text. */
    protected static void waitForText(final Activity activity, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // An exact match, unlike the substring match in ScreensTest.shows.
                return text.equals(text(activity, id));
            }
        });
    }

    /** Waits until the main screen's cart badge shows this count. */
    protected static void waitForBadge(final MainActivity main, final String count) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The text and the visibility must both hold in the same poll.
                return count.equals(main.getShopView().getText().toString())
                        && main.getShopView().getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Waits until the view with this id is there and visible. */
    protected static void waitForVisible(final Activity activity, final int id) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(id) != null && activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** The shown row (child) of a list or grid whose view with this id (NO_ID: the row itself) reads text, or null. */
    protected static View childWith(ViewGroup list, int id, String text) {
        // Only laid-out children are searched, so a row scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View found = id == View.NO_ID ? list.getChildAt(i) : list.getChildAt(i).findViewById(id);
            // Views that are not TextViews are skipped, and the first exact match wins.
            if (found instanceof TextView && text.equals(((TextView) found).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of the views with this id in the shown rows of a list or grid, in order. */
    protected static List<String> childTexts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a TextView of this id add nothing, so the result can be shorter than
            // the child count.
            View found = id == View.NO_ID ? list.getChildAt(i) : list.getChildAt(i).findViewById(id);
            if (found instanceof TextView) {
                texts.add(((TextView) found).getText().toString());
            }
        }
        return texts;
    }
}
