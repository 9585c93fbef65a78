/*
 * Opens the profile tab of Root for a logged-in user and checks the form against the server's
 * stored user through an edit and save, a back press with unsaved changes, and a save that never
 * gets an answer. setUp waits until the first-name field has been filled from the stored user, so
 * each test starts from a loaded form.
 */
package ir.braderex.novinvisit.activity;

import static ir.braderex.novinvisit.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import ir.braderex.novinvisit.Backend;
import ir.braderex.novinvisit.R;
import models.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    /**
     * Fixed order in which fields() serializes the form; the expected strings in the tests follow
     * this order.
     */
    static final int[] FIELDS = {R.id.userFirstName, R.id.userLastName, R.id.userMelliCode, R.id.userMobile, R.id.userAge, R.id.userEmail, R.id.userAddress};
    Root root;
    View tab;
    EditText first;

    @Rule
    public final Backend.Server server = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        Backend.logIn("0012345678", "1234");
        root = Robolectric.buildActivity(Root.class).setup().get();
        root.findViewById(R.id.myProfileBtn).performClick();
        tab = Backend.fragment(root, UserProfile.class).getView();
        first = tab.findViewById(R.id.userFirstName);
        Backend.waitUntil(() -> first.getText().toString().equals("علی"));
    }

    /**
     * Appends each field's text followed by "+|" when enabled or "|" when disabled, so one string
     * shows both content and edit state; an enabled field holding 34 becomes 34+|.
     */
    String fields() {
        StringBuilder s = new StringBuilder();
        for (int id : FIELDS)
            s.append(text(tab, id)).append(tab.findViewById(id).isEnabled() ? "+|" : "|");
        return s.toString();
    }

    String storedName() throws Exception {
        return User.getUserData(root).getJSONObject("patient").getString("FirstName");
    }

    /** The stored user; edit enables the fields; save updates server, store and fields; back while editing asks first, also after another dialog. */
    @Test
    public void editAndSave() throws Exception {
        assertEquals("علی|رضایی|0012345678|09121234567|34|ali.rezaei@example.com|تهران، خیابان ولیعصر|", fields());
        assertEquals(1, ((Spinner) tab.findViewById(R.id.userGender)).getSelectedItemPosition());
        tab.findViewById(R.id.editProBtn).performClick();
        // After edit, the national code and mobile fields stay disabled while the other five
        // become editable.
        assertEquals("علی+|رضایی+|0012345678|09121234567|34+|ali.rezaei@example.com+|تهران، خیابان ولیعصر+|", fields());
        first.setText("علیرضا");
        tab.findViewById(R.id.saveProBtn).performClick();
        Backend.waitUntil(() -> !first.isEnabled() && first.getText().toString().equals("علیرضا"));
        assertEquals("علیرضا", storedName());
        assertTrue(Backend.get("/debug/state").contains("\"FirstName\": \"علیرضا\""));
        // Opening and declining the log-out dialog first checks that the unsaved-changes prompt
        // still appears when another dialog was shown before it.
        root.findViewById(R.id.logOutTv).performClick();
        Backend.clickDialog(R.id.no_btn);
        tab.findViewById(R.id.editProBtn).performClick();
        first.setText("رضا");
        root.onBackPressed();
        assertTrue(Backend.dialogText().contains("ذخیره نشده"));
        // Declining discards the edit, so the field goes back to the last saved name and is
        // disabled again.
        Backend.clickDialog(R.id.no_btn);
        Backend.waitUntil(() -> !first.isEnabled() && first.getText().toString().equals("علیرضا"));
    }

    /** A save the server never answers shows the failure toast and keeps the stored user. */
    @Test
    public void saveFails() throws Exception {
        tab.findViewById(R.id.editProBtn).performClick();
        first.setText("رضا");
        // Stopping the backend before the tap means the save gets no answer; the form must then
        // revert to the stored name and lock, and the stored user must not change.
        Backend.stop();
        tab.findViewById(R.id.saveProBtn).performClick();
        Backend.waitUntil(() -> "خطا در بروزرسانی . دوباره تلاش کنید".equals(ShadowToast.getTextOfLatestToast()));
        Backend.waitUntil(() -> first.getText().toString().equals("علی"));
        assertFalse(first.isEnabled());
        assertEquals("علی", storedName());
    }
}
