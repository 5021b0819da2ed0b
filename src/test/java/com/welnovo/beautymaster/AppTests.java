/*
 * Shared helpers for the Robolectric screen tests. They reset process-wide singletons between
 * tests, drain the main looper, collect the text a screen shows, and run a local HTTPS server that
 * answers update checks. Tests call forgetHeldAds in set-up before any screen starts. They then
 * use idle or idleUntil so that posted and background work can land, and read the result with
 * shownTexts.
 */
package com.welnovo.beautymaster;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingStandIn;
import com.pay.ad.manager.ad.AdManagerInsertPage;
import com.pay.ad.manager.ad.AdManagerInsertVideo;
import com.pay.ad.manager.ad.AdManagerNative;
import com.pay.ad.manager.ad.AdManagerOpenScreen;
import com.pay.ad.manager.ad.AdManagerVideo;
import com.pay.ad.manager.fbase.DeviceUuidFactory;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.robolectric.RuntimeEnvironment;

/** Shared set-up of the app's screen tests. */
public final class AppTests {
    /**
     * Holds only static helpers, so it is never built.
     */
    private AppTests() {
    }

    /**
     * Forgets the ads and the device id the library's singletons hold from earlier tests, and the
     * billing stand-in's purchases; the start's own init (MainApp, posted on the main looper) then
     * loads into fresh ones.
     */
    public static void forgetHeldAds() throws Exception {
        BillingStandIn.clear();
        // A device has an ANDROID_ID, which every statistics event's device id is built from;
        // Robolectric's starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2c8a9e0d4b7c13");
        // Each listed class keeps its singleton in a private static field named instance, which
        // reflection sets to null. A class without that field makes getDeclaredField throw
        // NoSuchFieldException, which fails the set-up.
        for (Class<?> c : new Class<?>[]{AdManagerInsertPage.class, AdManagerInsertVideo.class,
                AdManagerVideo.class, AdManagerOpenScreen.class, AdManagerNative.class, DeviceUuidFactory.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    public static void idle() {
        // Runs every task already due on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background work lands in between. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The 5000 ms cap keeps a condition that never holds from hanging the run. Once the time
        // is up the method returns without failing, so callers assert afterwards.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            // The sleep gives pool threads time to run and post their results before the next idle
            // drains them.
            Thread.sleep(20);
        }
        // One last drain runs what background work posted just as the condition turned true.
        idle();
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its whole subtree, so none of its children are visited.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped, so a blank label never adds "" to the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * An update server on this machine: answers every HTTPS request with its body. Its key is the
     * test resource update-server.p12, which surefire's argLine also gives the JVM as its trust store.
     */
    public static final class UpdateServer implements AutoCloseable {
        /**
         * Counts served requests, so tests can tell how many checks reached the network.
         */
        public final AtomicInteger hits = new AtomicInteger();
        private final String body;
        private final HttpsServer server;

        public UpdateServer(String body) throws Exception {
            this.body = body;
            // The same password opens the PKCS12 file and its key entry.
            char[] password = "update-server".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = AppTests.class.getResourceAsStream("/update-server.p12")) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            // With null trust managers and a null random source, the default ones are used. The
            // server presents its key and asks nothing of clients.
            tls.init(keys.getKeyManagers(), null, null);
            // Port 0 lets the system pick a free port, which host() reads back. A backlog of 0
            // takes the default.
            server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", exchange -> {
                // The count rises before the reply, so a request counts even if writing the body
                // fails.
                hits.incrementAndGet();
                byte[] bytes = this.body.getBytes(StandardCharsets.UTF_8);
                // The length sent is the exact UTF-8 byte count of the body, so the reply has a
                // fixed length.
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        }

        /** The host (with port) to put in the update check's setting. */
        public String host() {
            return "localhost:" + server.getAddress().getPort();
        }

        @Override
        public void close() {
            // A delay of 0 stops at once, and later connections are refused; the
            // refused-connection test relies on this.
            server.stop(0);
        }
    }
}
