/*
 * Tests the reserve history tab of Root. A seed patient's reserves are compared with the server's
 * /myReserves answer, and a user with no reserves gets the no-data panel. Dates are matched by
 * formatting each ISO date the way the tab's date text is expected to end.
 */
package ir.braderex.novinvisit.activity;

import static ir.braderex.novinvisit.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.icu.text.SimpleDateFormat;
import android.icu.util.ULocale;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import ir.braderex.novinvisit.Backend;
import ir.braderex.novinvisit.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Expected text colours, indexed by a reserve's Status of 0, 1 or 2.
     */
    static final int[] COLOURS = {0xFFFF9800, 0xFF4CAF50, 0xFFF44336};
    View tab;

    @Rule
    public final Backend.Server server = new Backend.Server();

    /**
     * Formats an ISO date in the Persian calendar with Latin digits as day, month name and year,
     * with a leading space. DoctorPanelFragTest uses it too.
     */
    static String persian(String date) {
        return " " + new SimpleDateFormat("d MMMM y", new ULocale("fa_IR@calendar=persian;numbers=latn"))
                .format(Date.from(LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }

    ViewGroup open(String id, String pass) throws Exception {
        Backend.logIn(id, pass);
        Root root = Robolectric.buildActivity(Root.class).setup().get();
        root.findViewById(R.id.historyBtn).performClick();
        tab = Backend.fragment(root, History.class).getView();
        return tab.findViewById(R.id.container);
    }

    /** All my reserves with Persian dates and status colours; pull to refresh asks the server again. */
    @Test
    public void reserves() throws Exception {
        ViewGroup list = open("0012345678", "1234");
        JSONArray mine = new JSONArray(Backend.get("/myReserves?IdentityID=0012345678&Password=1234"));
        // Seven children means the six reserves from index 1 on, after one leading child, which is
        // why block k is child k + 1.
        Backend.waitUntil(() -> list.getChildCount() == 7);
        for (int k = 0; k < 6; k++) {
            View block = list.getChildAt(k + 1);
            JSONObject r = mine.getJSONObject(k);
            // The tab lists reserves in the server's order.
            assertEquals(r.getString("DoctorName") + r.getString("VisitTime"), text(block, R.id.doctorName) + text(block, R.id.reserveTime));
            assertTrue(text(block, R.id.reserveDate).endsWith(persian(r.getString("VisitDate"))));
            assertEquals(COLOURS[r.getInt("Status")], ((TextView) block.findViewById(R.id.statusTv)).getCurrentTextColor());
        }
        assertEquals(View.GONE, tab.findViewById(R.id.noDataRelative).getVisibility());
        Backend.get("/reserve?IdentityID=0012345678&Password=1234&DoctorID=1&ServiceID=1&Time=09:00&Date=" + LocalDate.now());
        Backend.pull(tab.findViewById(R.id.swipeLayout));
        // The reserve made directly on the server shows up only after the pull, which adds an
        // eighth child.
        Backend.waitUntil(() -> list.getChildCount() == 8);
    }

    /** A user without reserves gets the no-data panel. */
    @Test
    public void noReserves() throws Exception {
        ViewGroup list = open("0087654321", "4321");
        Backend.waitUntil(() -> tab.findViewById(R.id.noDataRelative).getVisibility() == View.VISIBLE);
        // Only the leading child remains.
        assertEquals(1, list.getChildCount());
    }
}
