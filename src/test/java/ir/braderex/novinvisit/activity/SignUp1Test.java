/*
 * Tests of the SignUp1 registration form, opened from Login's fifth layout child. fill writes six
 * values into the fields in a fixed order and clicks the last child of the fields' parent as the
 * send button. One test registers a new account, checks the server's stored state and logs in with
 * it. The other checks the rules for a missing field, unequal passwords, a blank mobile and an
 * identity code already taken.
 */
package ir.braderex.novinvisit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;

import ir.braderex.novinvisit.Backend;
import ir.braderex.novinvisit.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUp1Test {
    Login login;
    SignUp1 form;

    @Rule
    public final Backend.Server server = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        login = Robolectric.buildActivity(Login.class).setup().get();
        ((ViewGroup) login.findViewById(R.id.loginLayout)).getChildAt(4).performClick();
        form = Robolectric.buildActivity(SignUp1.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * values must be given in the order of ids below, six of them.
     */
    void fill(String... values) {
        int[] ids = {R.id.firstName, R.id.lastName, R.id.identityCode, R.id.pass, R.id.passRepeat, R.id.mobile};
        for (int k = 0; k < ids.length; k++)
            ((EditText) form.findViewById(ids[k])).setText(values[k]);
        ViewGroup page = (ViewGroup) form.findViewById(R.id.firstName).getParent();
        page.getChildAt(page.getChildCount() - 1).performClick();
    }

    /** A valid form creates the account, the server's message leads back to Login, and the account logs in. */
    @Test
    public void registersAndLogsIn() throws Exception {
        fill("نیما", "کمالی", "0099999999", "5555", "5555", "09121112233");
        Backend.waitUntil(() -> Backend.dialogText().contains("ثبت نام با موفقیت انجام شد"));
        Backend.clickDialog(R.id.yes_btn);
        assertTrue(form.isFinishing());
        // The server's debug state must hold the new identity code and names exactly as typed.
        assertTrue(Backend.get("/debug/state").contains("\"IdentityID\": \"0099999999\", \"FirstName\": \"نیما\", \"LastName\": \"کمالی\""));
        ((EditText) login.findViewById(R.id.identityId)).setText("0099999999");
        ((EditText) login.findViewById(R.id.password)).setText("5555");
        login.findViewById(R.id.LoginBtnSend).performClick();
        // Logging in with the new account leads to Splash.
        assertEquals(Splash.class.getName(), Backend.next(login).getComponent().getClassName());
    }

    /** The first empty required field is focused, unequal passwords toast, a taken id shows the server's refusal. */
    @Test
    public void refusesBadForms() throws Exception {
        // With the last name empty, focus moves to it and nothing is sent.
        fill("نیما", "", "0099999999", "5555", "5555", "09121112233");
        assertTrue(form.findViewById(R.id.lastName).isFocused());
        fill("نیما", "کمالی", "0099999999", "5555", "5556", "09121112233");
        assertEquals("رمزعبور های وارد شده یکسان نیستند", ShadowToast.getTextOfLatestToast());
        // A mobile of one space is treated as empty, so focus moves to the mobile field.
        fill("نیما", "کمالی", "0099999999", "5555", "5555", " ");
        assertTrue(form.findViewById(R.id.mobile).isFocused());
        // 0012345678 is the account the other tests log in with, so the server refuses it and the
        // form stays open after its dialog closes.
        fill("نیما", "کمالی", "0012345678", "5555", "5555", "09121112233");
        Backend.waitUntil(() -> Backend.dialogText().contains("این کد ملی قبلا ثبت شده است."));
        Backend.clickDialog(R.id.yes_btn);
        assertFalse(form.isFinishing());
    }
}
