/*
 * Walks the online reservation path from a doctor's first clinic through the Persian calendar and
 * a day's free times to the service list, against Backend.Server. services() drives the shared
 * steps and returns the service page; the tests then tap a service and check the server's
 * reservations and schedule, or first change server state to provoke each refusal dialog. setUp
 * logs in and marks the patient's mobile approved locally.
 */
package selvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.time.LocalDate;

import ir.braderex.novinvisit.Backend;
import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.activity.Info;
import ir.braderex.novinvisit.activity.Root;
import ir.braderex.novinvisit.activity.SingleDoctor;
import ir.braderex.novinvisit.utils.Roozh;
import ir.braderex.novinvisit.views.PersianCalendarView;
import models.Doctor;
import models.User;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnlineReserveTest {
    /**
     * Reserved dates and the tapped calendar day are relative to today, so the tests rely on no
     * fixed dates.
     */
    static final LocalDate TOMORROW = LocalDate.now().plusDays(1);
    OnlineReservePage page;

    @Rule
    public final Backend.Server server = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        Backend.logIn("0012345678", "1234");
        Context c = RuntimeEnvironment.getApplication();
        User.setUserApproved(c, true, false, User.getPatientMobile(c));
    }

    /**
     * Converts a Gregorian date to Persian and returns its day cell, moving the calendar forward
     * once if the shown month lacks it, e.g. when tomorrow starts a new Persian month.
     */
    TextView cell(LocalDate d) {
        PersianCalendarView cal = page.findViewById(R.id.persianCalendar);
        Roozh p = new Roozh();
        p.GregorianToPersian(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
        if (cal.getDayTextView(p.getYear(), p.getMonth(), p.getDay()) == null)
            cal.findViewById(R.id.calNextMonth).performClick();
        return cal.getDayTextView(p.getYear(), p.getMonth(), p.getDay());
    }

    ServiceSelectPage services(String time) throws Exception {
        // A doctor with one clinic is serialized with Gson into the SingleDoctor intent; tapping
        // that clinic's reserve button opens the reservation page.
        Doctor d = new Doctor("محمد", "کریمی", "پزشک عمومی", "10234", "null", 1, 1, true, true, "متخصص", "", "",
                new JSONArray("[{\"Address\":\"تجریش\",\"Phone\":\"02122700001\",\"Latitude\":35.8,\"Longitude\":51.4}]"));
        SingleDoctor doctor = Robolectric.buildActivity(SingleDoctor.class,
                new Intent().putExtra("doctor", new Gson().toJson(d))).setup().get();
        ((ViewGroup) doctor.findViewById(R.id.clinicsContainer)).getChildAt(0).findViewById(R.id.onlineReserve).performClick();
        page = Robolectric.buildActivity(OnlineReservePage.class, Backend.next(doctor)).setup().get();
        // Today's cell must show a count in Persian digits within parentheses.
        assertTrue(cell(LocalDate.now()).getText().toString().contains("(۴)"));
        cell(TOMORROW).performClick();
        ViewGroup rows = page.findViewById(R.id.reservesContainer);
        String times = "";
        // Collects every listed time and taps reserve on the row matching the wanted time, so the
        // later assertion also confirms that slot was offered.
        for (int k = 0; k < rows.getChildCount(); k++) {
            TextView row = rows.getChildAt(k).findViewById(R.id.timeTv);
            times += row.getText() + " ";
            if (row.getText().toString().equals(time))
                rows.getChildAt(k).findViewById(R.id.reserveBtn).performClick();
        }
        assertEquals("09:00 10:00 11:30 17:00 ", times);
        TextView free = cell(LocalDate.now().plusDays(3));
        // A day three days ahead must be both disabled and free of a parenthesized count.
        assertFalse(free.isEnabled() || free.getText().toString().contains("("));
        return Robolectric.buildActivity(ServiceSelectPage.class, Backend.next(page)).setup().get();
    }

    static String reserve(String id, String pass, String time) {
        // Query that books doctor 1, service 1 tomorrow at the given time directly on the server,
        // used to change slots without going through the app.
        return "/reserve?IdentityID=" + id + "&Password=" + pass + "&DoctorID=1&ServiceID=1&Date=" + TOMORROW + "&Time=" + time;
    }

    /** A day's free slot is reserved for a service fitting its remain; the server stores it; back to Root. */
    @Test
    public void reserves() throws Exception {
        ServiceSelectPage services = services("17:00");
        ViewGroup list = services.findViewById(R.id.container);
        assertEquals("ویزیت\n", Backend.texts(list));
        list.getChildAt(0).performClick();
        Backend.waitUntil(() -> Backend.dialogText().contains("رزرو گردید"));
        assertTrue(Backend.get("/myReserves?IdentityID=0012345678&Password=1234").contains(
                "\"VisitDate\": \"" + TOMORROW + "\", \"ServiceName\": \"ویزیت\", \"VisitTime\": \"17:00\""));
        // After the booking, 17:00 must be gone from the doctor's schedule for tomorrow.
        assertFalse(Backend.get("/schedule?DoctorID=1").contains("\"" + TOMORROW + "\", \"ScheduleTime\": \"17:00\""));
        Backend.clickDialog(R.id.yes_btn);
        assertEquals(Root.class.getName(), Backend.next(services).getComponent().getClassName());
    }

    /** Slot taken meanwhile -> retry message; unconfirmed mobile -> the mobile confirmation dialog; over the limit -> support -> Info. */
    @Test
    public void refusals() throws Exception {
        ServiceSelectPage services = services("17:00");
        ViewGroup list = services.findViewById(R.id.container);
        // Another user books 17:00 on the server after the page listed it, so the app's attempt is
        // refused with a retry message.
        Backend.get(reserve("0087654321", "4321", "17:00"));
        list.getChildAt(0).performClick();
        Backend.waitUntil(() -> Backend.dialogText().contains("لطفا دوباره تلاش نمایید"));
        // Changing the mobile on the server leaves it unconfirmed, which produces the mobile
        // confirmation dialog on the next tap.
        Backend.get("/changeMobile?IdentityID=0012345678&Password=1234&Mobile=09120000000");
        list.getChildAt(0).performClick();
        Backend.waitUntil(() -> Backend.dialogText().contains("هنوز تایید نشده است"));
        Backend.get("/verifyUser?IdentityID=0012345678&Password=1234");
        // Verifying the user and booking 09:00 directly leaves the user already holding a
        // reservation, so the 17:00 tap now exceeds the limit.
        Backend.get(reserve("0012345678", "1234", "09:00"));
        list.getChildAt(0).performClick();
        Backend.waitUntil(() -> Backend.dialogText().contains("تماس با پشتیبانی"));
        Backend.clickDialog(R.id.yes_btn);
        assertEquals(Info.class.getName(), Backend.next(services).getComponent().getClassName());
    }
}
