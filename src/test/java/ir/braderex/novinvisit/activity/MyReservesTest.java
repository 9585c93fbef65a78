/*
 * Tests of the MyReserves tab for the patient account. They cover the summary counts shown in
 * Persian digits, pull-to-refresh after a reserve is added directly on the server, and the
 * reserves and favourite-doctors dialogs. setUp opens the tab through its footer button and waits
 * for the first load, marked by a not-set count of "۲". Each test therefore starts from the same
 * loaded state.
 */
package ir.braderex.novinvisit.activity;

import static ir.braderex.novinvisit.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.time.LocalDate;

import ir.braderex.novinvisit.Backend;
import ir.braderex.novinvisit.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyReservesTest {
    Root root;
    View tab;

    @Rule
    public final Backend.Server server = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        Backend.logIn("0012345678", "1234");
        root = Robolectric.buildActivity(Root.class).setup().get();
        root.findViewById(R.id.myReservesBtn).performClick();
        tab = Backend.fragment(root, MyReserves.class).getView();
        // Counts are rendered in Persian digits, so the comparisons use "۲" and not "2".
        Backend.waitUntil(() -> text(tab, R.id.notSetReservesCountTv).equals("۲"));
    }

    /** Confirmed count, days to the nearest visit, the not-confirmed card; pull to refresh asks the server again. */
    @Test
    public void counts() throws Exception {
        assertEquals("۱", text(tab, R.id.reservesCountTv));
        assertEquals("۲", text(tab, R.id.nearestReserveDaysTv));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.notSetReservesCardView).getVisibility());
        // The reserve for today is made by a direct server request, not through the UI. The tab
        // shows it only after the pull below, with the not-set count going from ۲ to ۳ and the
        // nearest visit becoming ۰ days away.
        Backend.get("/reserve?IdentityID=0012345678&Password=1234&DoctorID=1&ServiceID=1&Time=09:00&Date=" + LocalDate.now());
        // Pulling mainScroll asks the server again.
        Backend.pull(tab.findViewById(R.id.mainScroll));
        Backend.waitUntil(() -> text(tab, R.id.notSetReservesCountTv).equals("۳"));
        assertEquals("۰", text(tab, R.id.nearestReserveDaysTv));
    }

    /** The reserves dialog, the favourite doctors dialog whose card opens SingleDoctor, new reserve -> search tab. */
    @Test
    public void dialogs() throws Exception {
        tab.findViewById(R.id.reservesBtn).performClick();
        Backend.waitUntil(() -> Backend.dialogText().contains("دکتر امیر صادقی"));
        assertTrue(Backend.dialogText().contains("دکتر محمد کریمی\nمعاینه کامل"));
        // موسوی appears only in the favourite doctors dialog, not in the reserves dialog.
        assertFalse(Backend.dialogText().contains("موسوی"));
        tab.findViewById(R.id.doctorsBtn).performClick();
        Backend.waitUntil(() -> Backend.dialogText().contains("دکتر حسن موسوی"));
        ViewGroup cards = ShadowDialog.getLatestDialog().findViewById(R.id.container);
        // Four favourite cards are shown; the first belongs to کریمی and is sent to SingleDoctor
        // as the "doctor" extra.
        assertEquals(4, cards.getChildCount());
        cards.getChildAt(0).performClick();
        Intent doctor = shadowOf(root).getNextStartedActivity();
        assertEquals(SingleDoctor.class.getName(), doctor.getComponent().getClassName());
        assertTrue(doctor.getStringExtra("doctor").contains("کریمی"));
        tab.findViewById(R.id.newReserveBtn).performClick();
        // For a patient, page 3 of Root's static viewPager is the search tab, the last of four.
        assertEquals(3, Root.viewPager.getCurrentItem());
    }
}
