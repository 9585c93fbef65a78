/*
 * Tests the doctor panel tab of Root for a seed doctor: the reserve counts, pull-to-refresh, and
 * the reserves dialog that pages through dates. setUp waits for the seed total, so every test
 * starts from loaded counts.
 */
package ir.braderex.novinvisit.activity;

import static ir.braderex.novinvisit.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import java.time.LocalDate;

import ir.braderex.novinvisit.Backend;
import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.DbHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DoctorPanelFragTest {
    View tab;

    @Rule
    public final Backend.Server server = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        Backend.logIn("0087654321", "4321");
        Root root = Robolectric.buildActivity(Root.class).setup().get();
        root.findViewById(R.id.myClinic).performClick();
        tab = Backend.fragment(root, DoctorPanelFrag.class).getView();
        // The counts are shown in Persian digits, and four is the seed doctor's total.
        Backend.waitUntil(() -> text(tab, R.id.totalReservesTv).equals("۴"));
    }

    /** Today's and all reserve counts; pull to refresh asks the server again. */
    @Test
    public void counts() throws Exception {
        assertEquals("۱", text(tab, R.id.todayReservesTv));
        // The reserve is made on the server directly, so the tab only shows it after the pull
        // below.
        Backend.get("/reserve?IdentityID=0012345678&Password=1234&DoctorID=3&ServiceID=5&Time=17:00&Date=" + LocalDate.now());
        Backend.pull(tab.findViewById(R.id.mainScroll));
        Backend.waitUntil(() -> text(tab, R.id.totalReservesTv).equals("۵"));
        assertEquals("۲", text(tab, R.id.todayReservesTv));
    }

    /** The reserves dialog shows one date at a time, next/prev page through the dates; reopened with none, prev is off. */
    @Test
    public void reservesByDate() throws Exception {
        tab.findViewById(R.id.reservesBtn).performClick();
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.nextDay) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        View next = d.findViewById(R.id.nextDay), prev = d.findViewById(R.id.prevDay);
        // Seed reserves fall on today, tomorrow and four days on. The dialog steps straight from
        // day 1 to day 4, skipping the dates that have no reserves.
        String[] names = {"مریم احمدی", "مریم احمدی", "علی رضایی"}, times = {"10:00", "11:30", "09:00"};
        int[] days = {0, 1, 4};
        for (int k = 0; k < 3; k++) {
            String shown = Backend.texts(d.findViewById(R.id.reservesDialMainLinear));
            // Each date shows only its own reserve, so the next date's time must be absent.
            assertTrue(shown, shown.contains(names[k]) && shown.contains(times[k]) && !shown.contains(times[(k + 1) % 3]));
            assertTrue(text(d.getWindow().getDecorView(), R.id.header).endsWith(HistoryTest.persian(LocalDate.now().plusDays(days[k]).toString())));
            // Prev is enabled from the second date on, and next is enabled up to the
            // second-to-last date.
            assertEquals(k > 0, prev.isEnabled());
            assertEquals(k < 2, next.isEnabled());
            next.performClick();
        }
        // From the last date, one step back lands on the second date.
        prev.performClick();
        assertTrue(Backend.texts(d.findViewById(R.id.reservesDialMainLinear)).contains("11:30"));
        d.findViewById(R.id.closeBtn).performClick();
        // With no server and the cached reserves table deleted, the reopened dialog has nothing to
        // show.
        Backend.stop();
        new DbHandler(tab.getContext()).delete("doctorReserves");
        tab.findViewById(R.id.reservesBtn).performClick();
        // Waits for a dialog other than the one just closed.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().findViewById(R.id.prevDay) != null);
        Dialog none = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, none.findViewById(R.id.noDataRelative).getVisibility());
        assertFalse(none.findViewById(R.id.prevDay).isEnabled());
    }
}
