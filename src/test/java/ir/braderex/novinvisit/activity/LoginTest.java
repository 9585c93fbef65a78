/*
 * Tests the login screen against the test server. Credentials are typed and sent, and the outcome
 * is read from the started activity, the latest dialog and what User stores.
 */
package ir.braderex.novinvisit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import ir.braderex.novinvisit.Backend;
import ir.braderex.novinvisit.R;
import models.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    Login login;

    @Rule
    public final Backend.Server server = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        login = Robolectric.buildActivity(Login.class).setup().get();
    }

    void send(String id, String pass) {
        ((EditText) login.findViewById(R.id.identityId)).setText(id);
        ((EditText) login.findViewById(R.id.password)).setText(pass);
        login.findViewById(R.id.LoginBtnSend).performClick();
    }

    /** A right identity id and password store the user and open Splash. */
    @Test
    public void logsIn() throws Exception {
        send("0012345678", "1234");
        // Backend.next waits for the server's answer to start the next activity.
        assertEquals(Splash.class.getName(), Backend.next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("0012345678", User.getUserIdentityId(login));
        assertEquals("1234", User.getUserPass(login));
    }

    /** A wrong password shows the server's message; no answer, a failure message; offline shows "please connect"; none logs in. */
    @Test
    public void refusedAndOffline() throws Exception {
        send("0012345678", "9999");
        Backend.waitUntil(() -> Backend.dialogText().contains("کد ملی یا رمز عبور اشتباه است."));
        Backend.clickDialog(R.id.yes_btn);
        // With the server gone, the same login gets the failure dialog.
        Backend.stop();
        send("0012345678", "1234");
        Backend.waitUntil(() -> Backend.dialogText().contains("خطا در ورود"));
        // The wrong-password dialog was closed by its yes button, so only the failure dialog is
        // showing.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        Backend.network(null);
        send("0012345678", "1234");
        // The offline dialog is shown at once, with no wait before the check.
        assertTrue(Backend.dialogText().contains("لطفا به اینترنت متصل شوید."));
        assertNull(shadowOf(login).getNextStartedActivity());
        // None of the three attempts leaves a stored login.
        assertFalse(User.isLogedIn(login));
    }
}
