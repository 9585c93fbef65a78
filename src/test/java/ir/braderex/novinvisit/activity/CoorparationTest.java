/*
 * Drives the doctor-introduction form against the test server. Fields are filled and the form's
 * last view is clicked to send, then the outcome is read from toasts, the latest dialog and the
 * server's /debug/state. The rule gives each test a fresh server before setUp builds the form, so
 * the form's speciality request reaches that server.
 */
package ir.braderex.novinvisit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoorparationTest {
    Coorparation form;

    @Rule
    public final Backend.Server server = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        form = Robolectric.buildActivity(Coorparation.class).setup().get();
    }

    void send(String first, String last, String mobile) {
        ((EditText) form.findViewById(R.id.firstName)).setText(first);
        ((EditText) form.findViewById(R.id.lastName)).setText(last);
        ((EditText) form.findViewById(R.id.mobile)).setText(mobile);
        // The send control is found by position, as the last child of the content view's root, so
        // reordering that layout breaks every test here.
        ViewGroup page = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        page.getChildAt(page.getChildCount() - 1).performClick();
    }

    /**
     * Waits for a dialog holding the message, checks that the form stays open until the dialog's
     * yes button is clicked, then checks that the click finishes it.
     */
    void closesAfter(String message) throws Exception {
        Backend.waitUntil(() -> Backend.dialogText().contains(message));
        assertFalse(form.isFinishing());
        Backend.clickDialog(R.id.yes_btn);
        assertTrue(form.isFinishing());
    }

    /** The specialities fill the spinner; send stores the introduction and the success dialog closes the form. */
    @Test
    public void introducesDoctor() throws Exception {
        Spinner specialities = form.findViewById(R.id.speciallSpinner);
        Backend.waitUntil(() -> specialities.getAdapter() != null && specialities.getAdapter().getCount() == 16);
        // Position 7 of the 16 loaded specialities is the one whose text the stored introduction
        // must carry below.
        specialities.setSelection(7);
        ((RadioButton) form.findViewById(R.id.foqeTakhasosYes)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.genderFemale)).setChecked(true);
        send("شیرین", "نادری", "09131234567");
        closesAfter("\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u0627 \u0645\u0648\u0641\u0642\u064a\u062a");
        // The expected substring relies on the server's key order and spacing. Foghetakhasos "1"
        // comes from the yes radio and Gender "2" from the female one.
        assertTrue(Backend.get("/debug/state").contains("{\"FirstName\": \"شیرین\", \"LastName\": \"نادری\", \"Mobile\": \"09131234567\", "
                + "\"Foghetakhasos\": \"1\", \"Speciality\": \"     کودکان\", \"Gender\": \"2\"}"));
    }

    /** Without the speciality list (no answer, none cached) the user is told, and send goes out with no speciality. */
    @Test
    public void sendsWithoutSpecialities() throws Exception {
        Spinner first = form.findViewById(R.id.speciallSpinner);
        Backend.waitUntil(() -> first.getAdapter() != null);
        // The first form may have cached the list, so the server is stopped and the specialities
        // table deleted, which leaves the rebuilt form with neither source.
        Backend.stop();
        new DbHandler(form).delete("specialities");
        form = Robolectric.buildActivity(Coorparation.class).setup().get();
        Backend.waitUntil(() -> "خطا در دریافت تخصص ها !".equals(ShadowToast.getTextOfLatestToast()));
        // start() picks a new port and repoints Statics.baseUrl, so the send below reaches the new
        // server.
        Backend.start();
        send("شیرین", "نادری", "09131234567");
        closesAfter("\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u0627 \u0645\u0648\u0641\u0642\u064a\u062a");
        assertTrue(Backend.get("/debug/state").contains("\"Speciality\": \"\""));
    }

    /** An empty field or no network only toasts; a failed send shows the failure dialog, which closes the form. */
    @Test
    public void refusesAndFails() throws Exception {
        // A last name of only a space is refused like an empty one.
        send("شیرین", " ", "09131234567");
        assertEquals("تمامی فیلدها را تکمیل نمایید.", ShadowToast.getTextOfLatestToast());
        NetworkInfo on = Backend.network(null);
        send("شیرین", "نادری", "09131234567");
        assertEquals("لطفا اینترنت خود را فعال نمایید.", ShadowToast.getTextOfLatestToast());
        // Neither refusal gets as far as a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        Backend.network(on);
        Backend.stop();
        send("شیرین", "نادری", "09131234567");
        closesAfter("مشکلی در ارسال فرم پیش آمد.");
    }
}
