/*
 * Tests the doctor's schedule form. A seed doctor logs in, the clinic tab's button starts the
 * form, and the test builds the form from that started intent. Times are ticked on the pager's day
 * pages and count and weeks are typed, then the result is read from the latest dialog and from the
 * server's /schedule list for doctor 3.
 */
package ir.braderex.novinvisit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import java.time.LocalDate;

import ir.braderex.novinvisit.Backend;
import ir.braderex.novinvisit.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoctorNewScheduleTest {
    Root root;
    DoctorNewSchedule form;

    @Rule
    public final Backend.Server server = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        Backend.logIn("0087654321", "4321");
        root = Robolectric.buildActivity(Root.class).setup().get();
        root.findViewById(R.id.myClinic).performClick();
        Backend.fragment(root, DoctorPanelFrag.class).getView().findViewById(R.id.saveNewSchedule).performClick();
        form = Robolectric.buildActivity(DoctorNewSchedule.class, shadowOf(root).getNextStartedActivity()).setup().get();
    }

    void tick(int days, String time) throws Exception {
        ViewPager pager = form.findViewById(R.id.sheduleViewPager);
        // Maps a date to its page, with getDayOfWeek running from Monday=1 to Sunday=7. (v+1)%7
        // puts Saturday at 0 and Friday at 6, so 6 minus that puts Saturday on page 6 and Friday
        // on page 0. For example, a Wednesday gives (3+1)%7=4, which is page 2.
        int page = 6 - (LocalDate.now().plusDays(days).getDayOfWeek().getValue() + 1) % 7;
        pager.setCurrentItem(page);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // The pager builds page fragments only when they are shown, so the page's view is awaited
        // before it is used.
        Backend.waitUntil(() -> adapter.getItem(page).getView() != null);
        // Each time cell is found by a tag equal to its time text.
        adapter.getItem(page).getView().findViewWithTag(time).performClick();
    }

    void save(String count, String weeks) {
        ((EditText) form.findViewById(R.id.countEt)).setText(count);
        ((EditText) form.findViewById(R.id.weeksEt)).setText(weeks);
        form.findViewById(R.id.saveScheduleBtn).performClick();
    }

    static String slot(int days, String time) {
        // Remain 2 matches the count of 2 that the tests using this helper save.
        return "\"ScheduleDate\": \"" + LocalDate.now().plusDays(days) + "\", \"ScheduleTime\": \"" + time + "\", \"Remain\": 2";
    }

    /** Times ticked on today's and tomorrow's pages are saved for `weeks` weeks and become free slots of the doctor. */
    @Test
    public void savesSchedule() throws Exception {
        assertEquals(7, ((ViewPager) form.findViewById(R.id.sheduleViewPager)).getAdapter().getCount());
        tick(0, "08:00");
        tick(1, "20:00");
        save("2", "2");
        Backend.waitUntil(() -> Backend.dialogText().contains("با موفقیت ثبت شد."));
        String slots = Backend.get("/schedule?DoctorID=3");
        // With 2 weeks, tomorrow's 20:00 also appears seven days later, at day 8.
        assertTrue(slots.contains(slot(0, "08:00")) && slots.contains(slot(1, "20:00")) && slots.contains(slot(8, "20:00")));
        // 08:00 was ticked only on today's page, so tomorrow has no 08:00 slot, and day 14 lies
        // past the two weeks.
        assertFalse(slots.contains(slot(1, "08:00")) || slots.contains(slot(14, "08:00")));
        Backend.clickDialog(R.id.yes_btn);
        assertTrue(form.isFinishing());
    }

    /** Made again (as on rotation), the form still saves the times ticked on its pages. */
    @Test
    public void savesAfterRecreate() throws Exception {
        // This form is built without the panel's intent. The tick after recreate() is on the
        // rebuilt activity's page and must still reach the save.
        ActivityController<DoctorNewSchedule> again = Robolectric.buildActivity(DoctorNewSchedule.class).setup();
        form = again.get();
        tick(0, "08:00");
        form = again.recreate().get();
        tick(0, "08:00");
        save("2", "1");
        Backend.waitUntil(() -> Backend.dialogText().contains("با موفقیت ثبت شد."));
        assertTrue(Backend.get("/schedule?DoctorID=3").contains(slot(0, "08:00")));
    }

    /** Empty count or weeks -> toast; a schedule the server refuses -> failure dialog; offline -> "connect" dialog. */
    @Test
    public void refusals() throws Exception {
        save("", "");
        assertEquals("تعداد ملاقات در هر ساعت را مشخص کنید .", ShadowToast.getTextOfLatestToast());
        // Count is checked before weeks, so a filled count with empty weeks gives the weeks toast,
        // and "0" passes this local check.
        save("0", "");
        assertEquals("تعداد هفته جهت ثبت زمان را مشخص کنید .", ShadowToast.getTextOfLatestToast());
        save("0", "1");
        // A count of 0 gets past the form but the save fails, which shows the failure dialog.
        Backend.waitUntil(() -> Backend.dialogText().contains("خطا در ثبت ! دوباره تلاش کنید."));
        Backend.clickDialog(R.id.yes_btn);
        assertTrue(form.isFinishing());
        // While offline, the panel's button shows its own dialog and starts no form.
        Backend.network(null);
        Backend.fragment(root, DoctorPanelFrag.class).getView().findViewById(R.id.saveNewSchedule).performClick();
        assertTrue(Backend.dialogText().contains("جهت ثبت برنامه به اینترنت"));
        assertNull(shadowOf(root).getNextStartedActivity());
    }
}
