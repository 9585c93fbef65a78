/*
 * Tests of the SearchResult list. They cover ten-card pages, with the next page appended when the
 * scroll reaches the end, and filters sent from the dialog, including one sent while a page is
 * still loading. They also cover a search opened with a speciality alone, a province alone, and no
 * match. open is static and builds the activity from an intent with empty filter extras.
 * SingleDoctorTest also uses it. filter and loading reach the filter button by layout position and
 * the private isLoading flag by reflection.
 */
package ir.braderex.novinvisit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;

import ir.braderex.novinvisit.Backend;
import ir.braderex.novinvisit.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {
    SearchResult list;

    @Rule
    public final Backend.Server server = new Backend.Server();

    /**
     * Every filter extra is set to an empty string, and Clinic_Region is set as an explicit null.
     */
    static SearchResult open(String speciality, String city) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResult.class);
        for (String k : new String[] {"Foghetakhasos", "Gender", "LastName", "FirstName", "MedicalID", "Status"})
            i.putExtra(k, "");
        // The String cast picks the putExtra(String, String) overload; a bare null would be
        // ambiguous.
        i.putExtra("SpecialityID", speciality).putExtra("CityID", city).putExtra("Clinic_Region", (String) null);
        return Robolectric.buildActivity(SearchResult.class, i).setup().get();
    }

    int cards() {
        return list.verticalContainer.getChildCount();
    }

    Dialog filter() {
        // The filter button is taken as the last child of noDataRelative's grandparent, so it
        // depends on that layout nesting.
        ViewGroup page = (ViewGroup) list.noDataRelative.getParent().getParent();
        page.getChildAt(page.getChildCount() - 1).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * isLoading is read by reflection; any reflection failure becomes an AssertionError so a
     * renamed field fails the test plainly.
     */
    boolean loading() {
        try {
            Field f = SearchResult.class.getDeclaredField("isLoading");
            f.setAccessible(true);
            return f.getBoolean(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Ten doctors a page, the next page appended at the end of the list (an empty page past it shows no no-data panel); the filter dialog reloads from page 1. */
    @Test
    public void pagesAndFilters() throws Exception {
        list = open("", "");
        Backend.waitUntil(() -> cards() == 10);
        // Scrolling to the end loads page 2, which adds 4 cards for 14 in all.
        list.mainScroll.scrollTo(0, 100000);
        Backend.waitUntil(() -> cards() == 14 && !loading());
        // A second scroll asks for page 3, which is empty. currentPage becomes 3, but the cards
        // stay at 14 and the no-data panel stays hidden, since earlier pages were filled.
        list.mainScroll.scrollTo(0, 200000);
        assertEquals(3, list.currentPage);
        Backend.waitUntil(() -> !loading());
        assertEquals(View.GONE, list.noDataRelative.getVisibility());
        assertEquals(14, cards());
        Dialog d = filter();
        View superFlipper = d.findViewById(R.id.fogheTakhasosFlipper), online = d.findViewById(R.id.onlineReserveFlipper);
        // Each flipper is clicked twice; together with sending, that narrows the list to three
        // doctors, reloaded from page 1.
        superFlipper.performClick();
        superFlipper.performClick();
        online.performClick();
        online.performClick();
        d.findViewById(R.id.filterSend).performClick();
        Backend.waitUntil(() -> cards() == 3);
        String shown = Backend.texts(list.verticalContainer);
        assertTrue(shown, shown.contains("دکتر رضا حسینی") && shown.contains("دکتر حسن موسوی") && shown.contains("دکتر لیلا عباسی"));
        d = filter();
        ((EditText) d.findViewById(R.id.doctorLastname)).setText("عباسی");
        d.findViewById(R.id.onlineReserveFlipper).performClick();
        d.findViewById(R.id.filterSend).performClick();
        Backend.waitUntil(() -> cards() == 1);
        assertTrue(Backend.texts(list.verticalContainer).contains("دکتر لیلا عباسی"));
        d = filter();
        // One further click on the online flipper leaves no match, so the panel shows and the
        // container is empty.
        d.findViewById(R.id.onlineReserveFlipper).performClick();
        d.findViewById(R.id.filterSend).performClick();
        Backend.waitUntil(() -> list.noDataRelative.getVisibility() == View.VISIBLE);
        assertEquals(0, cards());
    }

    /** A filter sent while the next page still loads lists only the filtered doctors. */
    @Test
    public void filterWhileLoading() throws Exception {
        list = open("", "");
        Backend.waitUntil(() -> cards() == 10);
        list.mainScroll.scrollTo(0, 100000);
        // The page 2 request is still in flight when the filter is sent.
        assertTrue(loading());
        Dialog d = filter();
        ((EditText) d.findViewById(R.id.doctorLastname)).setText("عباسی");
        d.findViewById(R.id.filterSend).performClick();
        Backend.waitUntil(() -> !loading() && cards() > 0);
        // A late page 2 response could add cards after the first wait passes. The real-time pause
        // and the extra wait give it the chance to land before the count is checked.
        Thread.sleep(300);
        Backend.waitUntil(() -> true);
        assertEquals(1, cards());
    }

    /** Opened with a speciality alone, the filter dialog opens. */
    @Test
    public void filterWithoutExtras() throws Exception {
        // The intent carries no component and only SpecialityID; the list still loads 2 doctors
        // and the filter dialog still opens.
        list = Robolectric.buildActivity(SearchResult.class, new Intent().putExtra("SpecialityID", "2")).setup().get();
        Backend.waitUntil(() -> cards() == 2);
        assertTrue(filter().isShowing());
    }

    /** A province alone lists only its doctors (CityID reaches the request); no match shows the no-data panel. */
    @Test
    public void provinceAndNoData() throws Exception {
        // CityID 3 with an empty speciality lists only that province's three doctors.
        list = open("", "3");
        Backend.waitUntil(() -> cards() == 3);
        String shown = Backend.texts(list.verticalContainer);
        assertTrue(shown, shown.contains("دکتر نرگس جعفری") && shown.contains("دکتر فاطمه رحیمی") && shown.contains("دکتر کامران شریفی"));
        assertEquals(View.GONE, list.noDataRelative.getVisibility());
        // Speciality 5 has no doctor in city 1, so no cards are shown and the no-data panel
        // appears.
        list = open("5", "1");
        Backend.waitUntil(() -> list.noDataRelative.getVisibility() == View.VISIBLE);
        assertEquals(0, cards());
    }
}
