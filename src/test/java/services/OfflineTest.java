/*
 * Covers the app offline: Root starts updateOfflineDoctors, which copies the server's doctor and
 * service lists into DbHandler, and once the network is set to null, SearchResult and the
 * reservation pages work from that copy. Each test calls storeOffline() first, since it runs the
 * service to completion and only then cuts the network.
 */
package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import ir.braderex.novinvisit.Backend;
import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.activity.Root;
import ir.braderex.novinvisit.activity.SearchResult;
import ir.braderex.novinvisit.activity.SingleDoctor;
import ir.braderex.novinvisit.utils.DbHandler;
import models.User;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import selvevik.ServiceSelectPage;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final Backend.Server server = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        User.isLogedIn(app);
        Backend.logIn("0012345678", "1234");
    }

    /**
     * Builds Root, takes the service start it issued, runs updateOfflineDoctors by hand and waits
     * until it stops itself before turning the network off, so the copy is complete.
     */
    private void storeOffline() throws Exception {
        Robolectric.buildActivity(Root.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(updateOfflineDoctors.class.getName(), started.getComponent().getClassName());
        updateOfflineDoctors service = Robolectric.buildService(updateOfflineDoctors.class, started).create().startCommand(0, 1).get();
        Backend.waitUntil(() -> shadowOf(service).isStoppedBySelf());
        Backend.network(null);
    }

    /**
     * Starts SearchResult with every search extra set, empty strings for unused criteria, and
     * waits until exactly the given number of doctor rows is listed.
     */
    private SearchResult search(String speciality, String city, int doctors) throws Exception {
        Intent i = new Intent(app, SearchResult.class).putExtra("SpecialityID", speciality).putExtra("Foghetakhasos", "").putExtra("Gender", "")
                .putExtra("LastName", "").putExtra("FirstName", "").putExtra("MedicalID", "").putExtra("Status", "").putExtra("CityID", city)
                .putExtra("Clinic_Region", "");
        SearchResult search = Robolectric.buildActivity(SearchResult.class, i).setup().get();
        LinearLayout list = search.findViewById(R.id.verticalContainer);
        Backend.waitUntil(() -> list.getChildCount() == doctors);
        return search;
    }

    /** Root starts updateOfflineDoctors once per process; it stores every doctor and every service. */
    @Test
    public void storesDoctorsOncePerProcess() throws Exception {
        storeOffline();
        DbHandler db = new DbHandler(app);
        // The stored values must equal the server's answers for /doctors and /services exactly.
        assertEquals(Backend.get("/doctors"), db.getString("doctors", "value"));
        assertEquals(Backend.get("/services"), db.getString("services", "value"));
        Robolectric.buildActivity(Root.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Offline, every stored doctor matching the search (one answer, more than a page) and the filters, else the no-data panel. */
    @Test
    public void searchesStoredDoctors() throws Exception {
        storeOffline();
        // With no speciality or city given, all 14 stored doctors come back in a single answer.
        search("", "", 14);
        SearchResult search = search("1", "1", 2);
        View list = search.findViewById(R.id.verticalContainer);
        assertEquals("دکتر محمد کریمی\nمتخصص پزشک عمومی\nدکتر مریم کاظمی\nمتخصص پزشک عمومی\n", Backend.texts(list));
        search.filterClick(null);
        Dialog filter = ShadowDialog.getLatestDialog();
        // Narrowing by first name keeps one of the two doctors.
        filter.<EditText>findViewById(R.id.doctorFirstname).setText("مریم");
        filter.findViewById(R.id.filterSend).performClick();
        Backend.waitUntil(() -> Backend.texts(list).contains("کاظمی"));
        assertEquals("دکتر مریم کاظمی\nمتخصص پزشک عمومی\n", Backend.texts(list));
        search.filterClick(null);
        filter = ShadowDialog.getLatestDialog();
        // Toggling the online-reserve flipper adds a filter neither remaining doctor matches, so
        // the no-data panel appears and the list is empty.
        filter.findViewById(R.id.onlineReserveFlipper).performClick();
        filter.findViewById(R.id.filterSend).performClick();
        Backend.waitUntil(() -> search.findViewById(R.id.noDataRelative).getVisibility() == View.VISIBLE);
        assertEquals("", Backend.texts(list));
    }

    /** Offline, an approved user's clinic reserve lists the doctor's services; a tap opens the SMS app. */
    @Test
    public void reservesBySms() throws Exception {
        storeOffline();
        // Marks the user approved locally, as the offline clinic reserve path requires.
        User.setUserApproved(app, true, false, User.getPatientMobile(app));
        SearchResult search = search("1", "1", 2);
        search.<LinearLayout>findViewById(R.id.verticalContainer).getChildAt(0).performClick();
        SingleDoctor doctor = Robolectric.buildActivity(SingleDoctor.class, shadowOf(search).getNextStartedActivity()).setup().get();
        doctor.<LinearLayout>findViewById(R.id.clinicsContainer).getChildAt(0).findViewById(R.id.onlineReserve).performClick();
        ServiceSelectPage page = Robolectric.buildActivity(ServiceSelectPage.class, Backend.next(doctor)).setup().get();
        LinearLayout services = page.findViewById(R.id.container);
        assertEquals("ویزیت\nمعاینه کامل\n", Backend.texts(services));
        // Tapping the second service and confirming the dialog starts an SMS intent whose number
        // and body are checked next.
        services.getChildAt(1).performClick();
        Backend.clickDialog(R.id.yes_btn);
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:30001234567890", sms.getDataString());
        assertEquals("001234567810010002", sms.getStringExtra("sms_body"));
        // After handing off the SMS, the page also starts Root.
        assertEquals(Root.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
