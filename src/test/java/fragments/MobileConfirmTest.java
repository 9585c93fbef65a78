/*
 * Robolectric tests of mobile verification, driven through the reserve flow against the
 * Backend.Server rule. Each test logs in, opens a speciality search, opens the first doctor and
 * taps the online-reserve button of that doctor's first clinic, then follows the dialogs. The SMS
 * log the server exposes at /debug/sms is checked to hold exactly one message, whose code equals
 * the one sendVerifyMsg stored in the app.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import ir.braderex.novinvisit.Backend;
import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.activity.SearchResult;
import ir.braderex.novinvisit.activity.SingleDoctor;
import models.User;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MobileConfirmTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final Backend.Server server = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        User.isLogedIn(app);
        Backend.logIn("0011111111", "1111");
    }

    /**
     * Waits for the result list to fill and for the doctor page to show its clinic text before
     * reaching into the first clinic row. getNextStartedActivity gives the intent that the list
     * click started.
     */
    private View reserveButton() throws Exception {
        SearchResult search = Robolectric.buildActivity(SearchResult.class, new Intent(app, SearchResult.class).putExtra("SpecialityID", "1")).setup().get();
        LinearLayout list = search.findViewById(R.id.verticalContainer);
        Backend.waitUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        SingleDoctor doctor = Robolectric.buildActivity(SingleDoctor.class, shadowOf(search).getNextStartedActivity()).setup().get();
        Backend.waitUntil(() -> Backend.texts(doctor.getWindow().getDecorView()).contains("دانشگاه تهران"));
        return doctor.<LinearLayout>findViewById(R.id.clinicsContainer).getChildAt(0).findViewById(R.id.onlineReserve);
    }

    /**
     * Checking for exactly one message lets a second call prove that a refused request sent
     * nothing new.
     */
    private static JSONObject onlySms() throws Exception {
        JSONArray sent = new JSONArray(Backend.get("/debug/sms"));
        assertEquals(1, sent.length());
        assertEquals(sent.getJSONObject(0).getString("code"), User.getUserVerifyCode(RuntimeEnvironment.getApplication()));
        return sent.getJSONObject(0);
    }

    /** An unapproved user's reserve asks to confirm the mobile; yes sends the code; a new request within 60 s is refused. */
    @Test
    public void sendsCodeToStoredMobile() throws Exception {
        View reserve = reserveButton();
        reserve.performClick();
        assertTrue(Backend.dialogText().contains("آیا شماره شما 09350000000 است ؟"));
        Backend.clickDialog(R.id.yes_btn);
        Backend.waitUntil(() -> Backend.dialogText().startsWith("به محض دریافت پیامک تأیید"));
        assertEquals("09350000000", onlySms().getString("to"));
        // The send records a start time, and the immediate second click below falls within 60 s of
        // it.
        assertFalse(User.getUserVerifyCodeStartTime(app).isEmpty());
        reserve.performClick();
        assertTrue(Backend.dialogText().startsWith("کاربر گرامی هر 60 ثانیه میتوانید درخواست دهید."));
        // Still a single message: the refused request sent no SMS.
        onlySms();
    }

    /** No -> a new number, stored by changeMobile on the server and in the app, then the code goes to it. */
    @Test
    public void changesMobileThenSendsCode() throws Exception {
        reserveButton().performClick();
        // No opens a dialog that asks for the number, which is the latest dialog shown.
        Backend.clickDialog(R.id.no_btn);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.<EditText>findViewById(R.id.answerEt).setText("09121112222");
        ask.findViewById(R.id.yes_btn).performClick();
        Backend.waitUntil(() -> Backend.dialogText().startsWith("به محض دریافت پیامک تأیید"));
        // The new number must reach both the server's user record and the app's stored copy, and
        // the code must then go to it.
        assertEquals("09121112222", Backend.user(1).getString("mobile"));
        assertEquals("09121112222", User.getPatientMobile(app));
        assertEquals("09121112222", onlySms().getString("to"));
    }
}
