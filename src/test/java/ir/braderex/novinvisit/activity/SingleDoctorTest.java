/*
 * Tests of the SingleDoctor page, reached by clicking the only card of a SearchResult list. They
 * cover the reserve tab's name, speciality, badges, photo, clinic rows with dial intents, and the
 * map marker after the fragment's view is rebuilt. They also cover the details tab's five rows,
 * the defaults for a doctor without photo or phone reserve, and a recreated page keeping its own
 * doctor. openOnlyDoctorOf fills controller and page, which the tests then read.
 */
package ir.braderex.novinvisit.activity;

import static ir.braderex.novinvisit.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;

import fragments.DoctorDetailsFragment;
import fragments.DoctorReserveFragment;
import ir.braderex.novinvisit.Backend;
import ir.braderex.novinvisit.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SingleDoctorTest {
    SingleDoctor page;
    ActivityController<SingleDoctor> controller;

    @Rule
    public final Backend.Server server = new Backend.Server();

    /**
     * Waits for exactly one card, so the speciality and city must match a single doctor; the
     * click's started intent then builds SingleDoctor.
     */
    void openOnlyDoctorOf(String speciality, String city) throws Exception {
        SearchResult list = SearchResultTest.open(speciality, city);
        Backend.waitUntil(() -> list.verticalContainer.getChildCount() == 1);
        list.verticalContainer.getChildAt(0).performClick();
        controller = Robolectric.buildActivity(SingleDoctor.class, shadowOf(list).getNextStartedActivity()).setup();
        page = controller.get();
    }

    /**
     * Samples pixel (32, 32) of the rounded photo's bitmap. The cast fails if the image is not a
     * RoundedBitmapDrawable, and the bitmap must be at least 33 pixels on each side.
     */
    static int centre(Drawable d) {
        return ((RoundedBitmapDrawable) d).getBitmap().getPixel(32, 32);
    }

    /** The reserve tab shows the doctor, the server's photo, badges, a dialable row per clinic, the first clinic on the map (its view built again too); details come from the server. */
    @Test
    public void showsDoctor() throws Exception {
        openOnlyDoctorOf("2", "1");
        View reserve = Backend.fragment(page, DoctorReserveFragment.class).getView();
        assertEquals("دکتر رضا حسینی", text(reserve, R.id.doctorName));
        assertEquals("فوق تخصص قلب و عروق", text(reserve, R.id.speciality));
        assertEquals("30987", text(reserve, R.id.medicalIdTv));
        assertEquals(View.VISIBLE, reserve.findViewById(R.id.medicalIdContainer).getVisibility());
        assertEquals(R.drawable.img_success, shadowOf(reserve.findViewById(R.id.onlineReserve).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.img_success, shadowOf(reserve.findViewById(R.id.telephoneReserve).getBackground()).getCreatedFromResId());
        ImageView photo = reserve.findViewById(R.id.profileImg);
        Backend.waitUntil(() -> photo.getDrawable() != null);
        assertEquals(0xff2196f3, centre(photo.getDrawable()));
        assertNull(photo.getBackground());
        ViewGroup clinics = reserve.findViewById(R.id.clinicsContainer);
        assertEquals(2, clinics.getChildCount());
        // Clinic rows follow the server's order; index 1 is the second clinic.
        assertEquals("مطب 2 : تهران، تجریش، بیمارستان شهدا", text(clinics.getChildAt(1), R.id.clinicName));
        clinics.getChildAt(1).findViewById(R.id.call).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the clinic's number as a tel: URI and does not place a call.
        assertEquals("tel:02122700033", dial.getDataString());
        Field map = DoctorReserveFragment.class.getDeclaredField("googleMap");
        map.setAccessible(true);
        DoctorReserveFragment fragment = Backend.fragment(page, DoctorReserveFragment.class);
        GoogleMap first = (GoogleMap) map.get(fragment);
        // Detaching and attaching with commitNow rebuilds the fragment's view at once. The map
        // must then be a new instance that still marks the first clinic.
        page.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        page.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        GoogleMap rebuilt = (GoogleMap) map.get(fragment);
        assertNotSame(first, rebuilt);
        LatLng marker = rebuilt.getMarkers().get(0).getPosition();
        // A 1e-9 tolerance requires the stored coordinates exactly.
        assertEquals(35.7796, marker.latitude, 1e-9);
        assertEquals(51.3757, marker.longitude, 1e-9);
        page.findViewById(R.id.giftsTab).performClick();
        ViewGroup gifts = Backend.fragment(page, DoctorDetailsFragment.class).getView().findViewById(R.id.giftsContainer);
        // The details tab always shows five rows once loaded.
        Backend.waitUntil(() -> gifts.getChildCount() == 5);
        String shown = Backend.texts(gifts);
        assertTrue(shown, shown.contains("تحصیلات : فوق تخصص قلب از دانشگاه شهید بهشتی") && shown.contains("جوایز و افتخارات : "));
    }

    /** A doctor page made again (as after a restore) shows its own doctor, with another page opened since. */
    @Test
    public void keepsItsDoctor() throws Exception {
        openOnlyDoctorOf("2", "1");
        // The first controller is kept while a second doctor page opens. If the page took its
        // doctor from state shared with later pages, the recreated page would show the second
        // doctor instead of حسینی.
        ActivityController<SingleDoctor> first = controller;
        openOnlyDoctorOf("3", "2");
        SingleDoctor restored = first.recreate().get();
        assertEquals("دکتر رضا حسینی", text(Backend.fragment(restored, DoctorReserveFragment.class).getView(), R.id.doctorName));
    }

    /** Without a photo, phone reserve or achievements: the placeholder, no phone badge, a disabled call button, five default rows. */
    @Test
    public void showsDefaults() throws Exception {
        openOnlyDoctorOf("3", "2");
        View reserve = Backend.fragment(page, DoctorReserveFragment.class).getView();
        // The placeholder colour shows that no server photo was drawn.
        assertEquals(0xff90caf9, centre(reserve.<ImageView>findViewById(R.id.profileImg).getDrawable()));
        assertEquals(R.drawable.img_button_darkgrey, shadowOf(reserve.findViewById(R.id.telephoneReserve).getBackground()).getCreatedFromResId());
        // Without phone reserve, the badge is dark grey and the clinic's call button is disabled.
        assertFalse(reserve.findViewById(R.id.call).isEnabled());
        ViewGroup gifts = Backend.fragment(page, DoctorDetailsFragment.class).getView().findViewById(R.id.giftsContainer);
        Backend.waitUntil(() -> gifts.getChildCount() == 5);
        // Missing achievements fall back to default text rows, still five of them.
        assertTrue(Backend.texts(gifts).contains("تحصیلات : تحصیلات پزشک"));
    }
}
