/*
 * Robolectric tests of the Main search fragment inside Root. They check that the spinners fill
 * from the server's lists, that picking a city narrows the regions, and that the search button
 * starts SearchResult with the chosen IDs as extras. They also check that pull-to-refresh recovers
 * once the server was unreachable. setUp logs in and clears Main's static caches, so each test
 * loads its lists afresh. open builds Root and takes its Main fragment, and pick selects a row by
 * its text; both then let 600 ms of main looper time pass before the test reads the views.
 */
package ir.braderex.novinvisit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.time.Duration;

import ir.braderex.novinvisit.Backend;
import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.DbHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Set by open; every test must call open before touching root or main.
     */
    Root root;
    Main main;

    @Rule
    public final Backend.Server server = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        Backend.logIn("0012345678", "1234");
        // cities is reached through reflection, so renaming that field makes setUp fail with
        // NoSuchFieldException. Passing null as the receiver to set works only because the field
        // is static.
        Field cities = Main.class.getDeclaredField("cities");
        cities.setAccessible(true);
        cities.set(null, null);
        // Static fields survive from one test to the next in the same JVM. Clearing them starts
        // each test with nothing held in Main.
        Main.regions = null;
        Main.specialities = null;
    }

    void open() {
        root = Robolectric.buildActivity(Root.class).setup().get();
        main = Backend.fragment(root, Main.class);
        // 600 ms of main looper time lets work posted by the fragment's setup run before the test
        // checks the views.
        idle(600);
    }

    /**
     * idleFor advances the paused main looper's clock and runs the tasks that fall due in that
     * span; it does not sleep in real time.
     */
    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static int count(Spinner s) {
        // A spinner with no adapter yet counts as 0, so wait conditions can be checked before the
        // lists arrive instead of throwing.
        return s.getAdapter() == null ? 0 : s.getAdapter().getCount();
    }

    @SuppressWarnings("unchecked")
    static void pick(Spinner s, String row) {
        // Selecting by the row's text keeps the test independent of row order. Selection callbacks
        // go through the looper, so the idle afterwards lets them run.
        s.setSelection(((ArrayAdapter<String>) s.getAdapter()).getPosition(row), false);
        idle(600);
    }

    /** The lists fill the spinners, a city filters the regions (a region of the city before, or one unpicked, is dropped), search opens SearchResult with the choices. */
    @Test
    public void searchesWithChoices() throws Exception {
        open();
        // The server serves 5 cities and 16 specialities; both must be present before any pick.
        Backend.waitUntil(() -> count(main.citySpinner) == 5 && count(main.speciallSpinner) == 16);
        idle(600);
        // With no city picked, all 10 regions are listed.
        assertEquals(10, count(main.regionSpinner));
        pick(main.citySpinner, "تهران");
        pick(main.regionSpinner, "ونک");
        pick(main.citySpinner, "اصفهان");
        main.getView().findViewById(R.id.searchSend).performClick();
        Intent isfahan = shadowOf(root).getNextStartedActivity();
        assertNull(isfahan.getStringExtra("Clinic_Region"));
        // Building SearchResult from the started intent proves the extras are enough to load 3
        // doctors.
        SearchResult list = Robolectric.buildActivity(SearchResult.class, isfahan).setup().get();
        Backend.waitUntil(() -> list.verticalContainer.getChildCount() == 3);
        // After اصفهان is picked, only its 3 regions remain, with جلفا at index 2, and the spinner
        // stays enabled.
        assertEquals(3, count(main.regionSpinner));
        assertEquals("جلفا", main.regionSpinner.getAdapter().getItem(2));
        assertTrue(main.regionSpinner.isEnabled());
        pick(main.regionSpinner, "جلفا");
        // The speciality row text starts with spaces; pick matches the adapter text exactly, so
        // they must be kept.
        pick(main.speciallSpinner, "     کودکان");
        main.getView().findViewById(R.id.searchSend).performClick();
        Intent search = shadowOf(root).getNextStartedActivity();
        assertEquals(SearchResult.class.getName(), search.getComponent().getClassName());
        // The IDs are the server's values for the chosen speciality, city and region, passed as
        // strings.
        assertEquals("4", search.getStringExtra("SpecialityID"));
        assertEquals("2", search.getStringExtra("CityID"));
        assertEquals("5", search.getStringExtra("Clinic_Region"));
        assertTrue(root.isFinishing());
        // Choosing the unpicked prompt row again must send no Clinic_Region at all rather than an
        // empty value.
        pick(main.regionSpinner, "انتخاب منطقه");
        main.getView().findViewById(R.id.searchSend).performClick();
        assertNull(shadowOf(root).getNextStartedActivity().getStringExtra("Clinic_Region"));
    }

    /** With the server down (the regions cached) the form opens NoConnection; pulling it down once the server is back fills the spinners; a pull drops the choices. */
    @Test
    public void pullToRefreshReloads() throws Exception {
        // Only the regions list is stored in the local database before the server stops. Cities
        // and specialities then have no source, so the form falls through to NoConnection.
        new DbHandler(RuntimeEnvironment.getApplication()).insertAndUpdate("regions", Backend.get("/regions"), "");
        Backend.stop();
        open();
        // next consumes one started intent per call, so each check of this condition drains the
        // queue until NoConnection appears.
        Backend.waitUntil(() -> NoConnection.class.getName().equals(next()));
        // Nothing reached the city spinner while the server was down.
        assertEquals(0, count(main.citySpinner));
        Backend.start();
        Backend.pull(main.mainSwipe);
        Backend.waitUntil(() -> count(main.citySpinner) == 5 && count(main.regionSpinner) == 10 && count(main.speciallSpinner) == 16);
        idle(600);
        pick(main.citySpinner, "اصفهان");
        pick(main.regionSpinner, "جلفا");
        // A second pull resets the choices. Regions go back to all 10, the city ID is sent as an
        // empty string, and no region is sent.
        Backend.pull(main.mainSwipe);
        idle(600);
        assertEquals(10, count(main.regionSpinner));
        main.getView().findViewById(R.id.searchSend).performClick();
        Intent search = shadowOf(root).getNextStartedActivity();
        assertEquals("", search.getStringExtra("CityID"));
        assertNull(search.getStringExtra("Clinic_Region"));
    }

    /**
     * Returns the class name of the next started activity, or null when none is queued. Each call
     * removes that intent from the shadow's queue.
     */
    String next() {
        Intent i = shadowOf(root).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }
}
