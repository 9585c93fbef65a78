/*
 * Steps through the intro pager's six pages with its arrow buttons. On each page it checks the
 * current page, the dots and the arrow images, and that only the last right click starts Splash. A
 * second launch goes straight to Splash.
 */
package ir.braderex.novinvisit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.braderex.novinvisit.R;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    /** Six pages with arrows and dots, right arrow on the last page opens Splash, later launches skip to Splash. */
    @Test
    public void sixPagesThenSplash() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.introViewPager);
        ImageView left = intro.findViewById(R.id.leftArrow), right = intro.findViewById(R.id.rightArrow);
        int[] dots = {R.id.intro1Dot, R.id.intro2Dot, R.id.intro3Dot, R.id.intro4Dot, R.id.intro5Dot, R.id.intro6Dot};
        int[] arrows = {R.drawable.intro1_left_arrow, R.drawable.intro2_left_arrow, R.drawable.intro3_left_arrow,
                R.drawable.intro4_left_arrow, R.drawable.intro5_left_arrow, R.drawable.intro_finished};
        // The one dot painted in this colour marks the current page.
        int on = intro.getResources().getColor(R.color.baseColor);
        assertEquals(6, pager.getAdapter().getCount());
        // A left click on the first page must leave the pager at page 0.
        left.performClick();
        for (int page = 0; page < 6; page++) {
            assertEquals(page, pager.getCurrentItem());
            for (int d = 0; d < 6; d++)
                assertEquals(d == page, ((ColorDrawable) intro.findViewById(dots[d]).getBackground()).getColor() == on);
            assertNull(shadowOf(intro).getNextStartedActivity());
            assertEquals(arrows[page], shadowOf(right.getDrawable()).getCreatedFromResId());
            // The left arrow shows its disabled image on pages 0 and 5 only.
            assertEquals(page % 5 == 0, shadowOf(left.getDrawable()).getCreatedFromResId() == R.drawable.intro_disabled_left_arrow);
            right.performClick();
            // After right moves page 1 to 2, left returns to 1 and right goes on to 2, so the
            // loop's next check still holds.
            if (page == 1) {
                left.performClick();
                assertEquals(1, pager.getCurrentItem());
                right.performClick();
            }
        }
        assertEquals(Splash.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // Finishing the intro is remembered beyond the activity, so a new Intro starts Splash and
        // finishes at once.
        Intro again = Robolectric.buildActivity(Intro.class).setup().get();
        assertEquals(Splash.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
