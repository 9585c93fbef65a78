/*
 * Exercises ConnectionHelper's list calls with and without the offline copy, and the progress
 * callbacks of refreshAllData, against Backend.Server. Each call gets a fresh listener from
 * array(), which also resets got; await() then polls until that listener has stored a result and
 * returns it as a string. A test therefore issues one call between array() and await(), and
 * count() parses the result as a JSON array.
 */
package ir.braderex.novinvisit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Looper;

import java.time.LocalDate;

import ir.braderex.novinvisit.Backend;
import models.User;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionHelperTest {
    final Context c = RuntimeEnvironment.getApplication();
    /**
     * Uses the test instance itself as the "no answer yet" marker, so null remains free to mean a
     * call that delivered null.
     */
    Object got;

    @Rule
    public final Backend.Server server = new Backend.Server();

    ConnectionHelper.listenersJsonArray array() {
        got = this;
        return new ConnectionHelper.listenersJsonArray() {
            public void onPreDataGet() {
            }

            public void onDataGot(JSONArray data) {
                // Keeps the data only when delivered on the main looper; otherwise stores a string
                // that a later count() cannot parse as an array, failing the test.
                got = Looper.myLooper() == Looper.getMainLooper() ? data : "off the main thread";
            }
        };
    }

    Object await() throws Exception {
        Backend.waitUntil(() -> got != this);
        return got == null ? null : got.toString();
    }

    int count() throws Exception {
        // Fails with a parsing or null error when the call delivered null or the off-thread
        // marker, so only real arrays yield a count.
        return new JSONArray((String) await()).length();
    }

    /**
     * Logs in, runs refreshAllData and records each callback as text, e.g. "pre 1/7 2/7 ... 7/7
     * done", returning once the done marker has been appended.
     */
    String refresh(String id, String pass) throws Exception {
        Backend.logIn(id, pass);
        StringBuilder s = new StringBuilder();
        ConnectionHelper.refreshAllData(c, new ConnectionHelper.listenersProgress() {
            public void onPreProgress() {
                s.append("pre");
            }

            public void onProgressUpdate(int total, int current) {
                s.append(" ").append(current).append("/").append(total);
            }

            public void onProgressComplete() {
                s.append(" done");
            }
        });
        Backend.waitUntil(() -> s.toString().endsWith("done"));
        return s.toString();
    }

    /** getOffline true hands the cached copy without asking; false asks and re-caches; no answer -> the cached copy or null. */
    @Test
    public void cache() throws Exception {
        Backend.logIn("0012345678", "1234");
        ConnectionHelper.getMyReserves(c, true, array());
        assertEquals(6, count());
        // Books a slot for today on the server directly, so the live list grows from 6 to 7 while
        // the cached copy still holds 6.
        Backend.get("/reserve?IdentityID=0012345678&Password=1234&DoctorID=1&ServiceID=1&Time=09:00&Date=" + LocalDate.now());
        ConnectionHelper.getMyReserves(c, true, array());
        assertEquals(6, count());
        ConnectionHelper.getMyReserves(c, false, array());
        assertEquals(7, count());
        ConnectionHelper.getMyReserves(c, true, array());
        assertEquals(7, count());
        // With the server stopped, the live request falls back to the cached 7; favourite doctors
        // were never fetched in this test, so there is nothing cached and the listener gets null.
        Backend.stop();
        ConnectionHelper.getMyReserves(c, false, array());
        assertEquals(7, count());
        ConnectionHelper.getFavDoctors(c, false, array());
        assertNull(await());
    }

    /** refreshAllData reports each list in order, then completes; a type-2 user also gets the panel's lists cached. */
    @Test
    public void refreshAll() throws Exception {
        assertEquals("pre 1/7 2/7 3/7 4/7 5/7 6/7 7/7 done", refresh("0012345678", "1234"));
        // Logs the first user out before refreshing as the second account, whose refresh reports
        // nine steps instead of seven.
        User.setLogedIn(false, null, "", c);
        assertEquals("pre 1/9 2/9 3/9 4/9 5/9 6/9 7/9 8/9 9/9 done", refresh("0087654321", "4321"));
        Backend.stop();
        ConnectionHelper.getDoctorCurrentReserves(c, true, array());
        assertEquals(3, count());
        ConnectionHelper.getCurrentReserves(c, true, array());
        assertEquals(0, count());
    }

    /** Calls for the user send the stored identity id and password; a wrong stored password is refused. */
    @Test
    public void identity() throws Exception {
        Backend.logIn("0011111111", "1111");
        ConnectionHelper.getCurrentReserves(c, false, array());
        assertEquals(2, count());
        // Stores the same user data again with password 1234 instead of 1111, so the next live
        // call carries credentials the server refuses and the listener gets null.
        User.setLogedIn(true, User.getUserData(c), "1234", c);
        ConnectionHelper.getFavDoctors(c, false, array());
        assertNull(await());
    }
}
