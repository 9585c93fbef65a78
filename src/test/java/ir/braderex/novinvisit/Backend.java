package ir.braderex.novinvisit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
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
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the server stand-in of stubs/ for a test class and waits for the app's callbacks. */
public final class Backend {
    private static Process server;
    private static String url;

    /** A rule giving each test of a class a fresh server: start() before, stop() after. */
    public static final class Server extends ExternalResource {
        protected void before() throws Exception {
            start();
        }

        protected void after() {
            stop();
        }
    }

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

    /** The server's user k as it stores it now. */
    public static JSONObject user(int k) {
        try {
            return new JSONObject(get("/debug/state")).getJSONArray("users").getJSONObject(k);
        } catch (Exception e) {
            throw new RuntimeException(e);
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

    /** The texts of the latest dialog, "" while there is none. */
    public static String dialogText() {
        return ShadowDialog.getLatestDialog() == null ? "" : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Clicks the view of the latest dialog with this id. */
    public static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The text of the TextView with this id under v. */
    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Pulls a SwipeRefreshLayout down: calls its refresh listener. */
    public static void pull(View swipe) throws Exception {
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /** Sets the active network the app sees (null: offline); returns the one before. */
    public static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    /** Waits until the activity starts another and returns its intent. */
    public static Intent next(Activity a) throws InterruptedException {
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The activity's fragment of this class. */
    public static <T> T fragment(FragmentActivity a, Class<T> kind) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (kind.isInstance(f))
                return kind.cast(f);
        return null;
    }
}
