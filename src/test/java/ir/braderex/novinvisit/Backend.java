package ir.braderex.novinvisit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import ir.braderex.novinvisit.activity.Root;
import ir.braderex.novinvisit.utils.ConnectionHelper;
import ir.braderex.novinvisit.utils.Statics;
import models.User;
import org.robolectric.RuntimeEnvironment;

/** Starts the server stand-in of stubs/ for a test class and waits for the app's callbacks. */
public final class Backend {
    private static Process server;
    private static String url;

    /** A fresh server with the seed data on a free port; Statics.baseUrl points at it. */
    public static void start() throws Exception {
        stop();
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = new ProcessBuilder("python3", "stubs/server.py", "--port", String.valueOf(port))
                .directory(new File(System.getProperty("user.dir"))).inheritIO().start();
        url = "http://127.0.0.1:" + port;
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        Statics.baseUrl = url;
    }

    public static void stop() {
        if (server != null) {
            server.destroy();
            server = null;
        }
    }

    /**
     * Logs a seed account in through the app's own login call. The app's static caches outlive a
     * test (Robolectric keeps one class loader), so they are cleared first.
     */
    public static void logIn(String identityId, String password) throws Exception {
        java.lang.reflect.Field type2 = User.class.getDeclaredField("isUserType2");
        type2.setAccessible(true);
        type2.set(null, null);
        Root.offlineDoctorsUpdated = false;
        Root.isRegidcalled = false;
        boolean[] done = {false};
        ConnectionHelper.login(RuntimeEnvironment.getApplication(), identityId, password, new ConnectionHelper.listenersString() {
            public void onPreDataGet() {
            }

            public void onDataGot(String data) {
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
    }

    /** Runs the main looper until the condition holds, at most 15 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A plain GET on the server, for reading what it stored. */
    public static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Every text shown under a view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
