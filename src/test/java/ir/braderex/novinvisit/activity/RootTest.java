/*
 * Tests of the Root activity's tabs for a doctor (five pages) and a patient (four pages). For a
 * doctor they check the title, the enabled state and highlight of each footer tab, the info,
 * cooperate and help buttons on every page. They also cover logout with its confirmation dialog,
 * the push id sent for the next account to log in, the double-back exit, and the Info screen.
 * started and dialogText read the next started activity and the latest dialog's question text.
 */
package ir.braderex.novinvisit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.braderex.novinvisit.Backend;
import ir.braderex.novinvisit.R;
import models.User;

@RunWith(RobolectricTestRunner.class)
public class RootTest {
    @Rule
    public final Backend.Server server = new Backend.Server();

    /**
     * Throws NullPointerException when no activity was started, so call it only right after an
     * action that starts one.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Reads only question_tv of the latest dialog, unlike Backend.dialogText used in the other
     * tests.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.question_tv)).getText().toString();
    }

    /** A doctor's five tabs with titles, highlight and help; info -> Info; cooperate -> Coorparation. */
    @Test
    public void doctorTabs() throws Exception {
        Backend.logIn("0087654321", "4321");
        Root root = Robolectric.buildActivity(Root.class).setup().get();
        ViewPager pager = root.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5f, ((LinearLayout) root.findViewById(R.id.footerMainLinear)).getWeightSum(), 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.myClinic).getVisibility());
        int[] tabs = {R.id.myProfileBtn, R.id.myClinic, R.id.historyBtn, R.id.myReservesBtn, R.id.searchBtn};
        String[] titles = {"حساب کاربری من", "مطب من", "سابقه نوبت‌های گرفته شده", "نوبت‌های من", "جستجو"};
        String[] help = {null, "پزشکان محترم", "سابقه پزشکی", "نوبت های گرفته شده", "نتایج جستجو"};
        int hover = root.getResources().getColor(R.color.baseColorHover);
        // A doctor opens on page 4, so the first pass clicks nothing. Each lower page is reached
        // by its footer button, and only the current tab is disabled and drawn with
        // baseColorHover.
        for (int page = 4; page >= 0; page--) {
            if (page < 4)
                root.findViewById(tabs[page]).performClick();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(titles[page], ((TextView) root.findViewById(R.id.topBarTitle)).getText().toString());
            for (int t = 0; t < 5; t++) {
                assertEquals(t != page, root.findViewById(tabs[t]).isEnabled());
                assertEquals(t == page, ((ColorDrawable) root.findViewById(tabs[t]).getBackground()).getColor() == hover);
            }
            assertEquals(page == 4, root.findViewById(R.id.cooperateBtn).getVisibility() == View.VISIBLE);
            assertEquals(page == 0, root.findViewById(R.id.infoBtn).getVisibility() == View.VISIBLE);
            // help[0] is null and contains(null) would throw, so the profile page skips the help
            // check.
            if (page > 0) {
                root.findViewById(R.id.helpBtn).performClick();
                assertTrue(dialogText().contains(help[page]));
            }
        }
        // The loop ends on page 0, the only page where infoBtn is visible.
        root.findViewById(R.id.infoBtn).performClick();
        assertEquals(Info.class.getName(), started(root));
        // Returning to search, page 4, makes cooperateBtn visible again.
        root.findViewById(R.id.searchBtn).performClick();
        root.findViewById(R.id.cooperateBtn).performClick();
        assertEquals(Coorparation.class.getName(), started(root));
        // Starting Info and Coorparation leaves Root running.
        assertFalse(root.isFinishing());
    }

    /** A patient's four tabs and logout with confirmation; the next account to log in sends its own push id. */
    @Test
    public void patientLogout() throws Exception {
        Backend.logIn("0012345678", "1234");
        Root root = Robolectric.buildActivity(Root.class).setup().get();
        ViewPager pager = root.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // A patient opens on page 3, the search tab, the last of four.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("جستجو", ((TextView) root.findViewById(R.id.topBarTitle)).getText().toString());
        assertEquals(4f, ((LinearLayout) root.findViewById(R.id.footerMainLinear)).getWeightSum(), 0);
        assertEquals(View.GONE, root.findViewById(R.id.myClinic).getVisibility());
        root.findViewById(R.id.myProfileBtn).performClick();
        assertEquals("حساب کاربری من", ((TextView) root.findViewById(R.id.topBarTitle)).getText().toString());
        Backend.waitUntil(() -> Backend.texts(root.findViewById(R.id.viewPager)).contains("رضایی"));
        root.findViewById(R.id.logOutTv).performClick();
        assertTrue(dialogText().contains("خارج شوید"));
        Backend.clickDialog(R.id.yes_btn);
        // Runs the work posted after the yes button before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(root).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertFalse(User.isLogedIn(root));
        Login next = Robolectric.buildActivity(Login.class, login).setup().get();
        ((EditText) next.findViewById(R.id.identityId)).setText("0087654321");
        ((EditText) next.findViewById(R.id.password)).setText("4321");
        next.findViewById(R.id.LoginBtnSend).performClick();
        // Backend.next follows Login through to its next activity, then a fresh Root is built for
        // the new account. The wait passes once user 2 on the server has a RegID.
        Backend.next(next);
        Robolectric.buildActivity(Root.class).setup();
        Backend.waitUntil(() -> Backend.user(2).has("RegID"));
    }

    /** A single back only toasts, a second one within 2 s exits. */
    @Test
    public void doubleBackExits() throws Exception {
        Backend.logIn("0012345678", "1234");
        Root root = Robolectric.buildActivity(Root.class).setup().get();
        root.onBackPressed();
        assertEquals("جهت خروج ، یکبار دیگر بازگشت را فشار دهید", ShadowToast.getTextOfLatestToast());
        // 2001 ms is just past the 2 s window, so the second press counts as a first press again
        // and starts nothing. The third press falls within the window and starts the exit intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        root.onBackPressed();
        assertNull(shadowOf(root).getNextStartedActivity());
        root.onBackPressed();
        Intent exit = shadowOf(root).getNextStartedActivity();
        // A Root built from the exit intent finishes at once.
        assertTrue(Robolectric.buildActivity(Root.class, exit).setup().get().isFinishing());
    }

    /** Info shows the app and its support contact; its back button closes it. */
    @Test
    public void info() {
        Info info = Robolectric.buildActivity(Info.class).setup().get();
        // Collects all text in the window so the two phrases can be found wherever the layout puts
        // them.
        String texts = Backend.texts(info.getWindow().getDecorView());
        assertTrue(texts.contains("نوین ویزیت") && texts.contains("پشتیبانی"));
        info.findViewById(R.id.backBtn).performClick();
        assertTrue(info.isFinishing());
    }
}
