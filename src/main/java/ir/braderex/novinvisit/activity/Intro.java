/*
 * Shows a six-page swipeable introduction and records that it has been seen. onCreate first reads
 * the firstStart value from DbHandler, and when it is "false" it calls gotoActivity for Splash. It
 * then builds a ViewPager whose adapter inflates one page per entry in the layouts array. The
 * arrow buttons step the pager, and the page-change listener calls resetAllDots and then repaints
 * the indicator dot and arrow images for the chosen page. Clicking the right arrow on the last
 * page goes to Splash, and onCreate stores "false" under firstStart before it returns.
 */
package ir.braderex.novinvisit.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.DbHandler;
import ir.braderex.novinvisit.utils.Statics;

public class Intro extends Activity {
    Context context;
    /**
     * Page layouts in display order. Its length is the page count the adapter reports, and indices
     * 0 to 5 match the six dots, the branches of onPageSelected and the bound in the right-arrow
     * handler.
     */
    int[] layouts;
    ViewPager introViewPager;
    /**
     * Set by the adapter to the page it inflated most recently; the pager can create neighbouring
     * pages ahead of time, so this need not be the visible page.
     */
    View root;
    private ImageView leftArrow;
    private ImageView rightArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        context = this;

        DbHandler db = new DbHandler(context);
        Log.e("intro", db.getString("firstStart", "value"));
        // Only the exact text "false" goes to Splash. Any other value, such as whatever is stored
        // before the write at the end of this method first runs, lets the intro run.
        if (db.getString("firstStart", "value").equals("false")) {
            Statics.gotoActivity(context, Splash.class, true);
        }

        layouts = new int[]{R.layout.intro1, R.layout.intro2, R.layout.intro3, R.layout.intro4, R.layout.intro5, R.layout.intro6};

        introViewPager = (ViewPager) findViewById(R.id.introViewPager);
        introViewPager.setAdapter(new MyViewPagerAdapter());

        leftArrow = (ImageView) findViewById(R.id.leftArrow);
        rightArrow = (ImageView) findViewById(R.id.rightArrow);


        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back one page only when not already on page 0.
                if (introViewPager.getCurrentItem() > 0) {
                    introViewPager.setCurrentItem(introViewPager.getCurrentItem() - 1);
                }
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 5 is the last index of the six layouts. On pages 0 to 4 the click advances one
                // page, and on page 5 it leaves for Splash. Adding a page means raising this bound
                // as well.
                if (introViewPager.getCurrentItem() < 5) {
                    introViewPager.setCurrentItem(introViewPager.getCurrentItem() + 1);
                } else {
                    Statics.gotoActivity(context, Splash.class, true);
                }
            }
        });

        introViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is first set back to the inactive color and the right arrow to 25 dp,
                // so after one branch marks the chosen page exactly one dot is highlighted.
                resetAllDots();
                if (position == 0) {
                    findViewById(R.id.intro1Dot).setBackgroundColor(getResources().getColor(R.color.baseColor));
                    leftArrow.setImageResource(R.drawable.intro_disabled_left_arrow);
                    rightArrow.setImageResource(R.drawable.intro1_left_arrow);
                } else if (position == 1) {
                    findViewById(R.id.intro2Dot).setBackgroundColor(getResources().getColor(R.color.baseColor));
                    leftArrow.setImageResource(R.drawable.intro2_left_arrow);
                    rightArrow.setImageResource(R.drawable.intro2_left_arrow);
                } else if (position == 2) {
                    findViewById(R.id.intro3Dot).setBackgroundColor(getResources().getColor(R.color.baseColor));
                    leftArrow.setImageResource(R.drawable.intro3_left_arrow);
                    rightArrow.setImageResource(R.drawable.intro3_left_arrow);
                } else if (position == 3) {
                    findViewById(R.id.intro4Dot).setBackgroundColor(getResources().getColor(R.color.baseColor));
                    leftArrow.setImageResource(R.drawable.intro4_left_arrow);
                    rightArrow.setImageResource(R.drawable.intro4_left_arrow);
                } else if (position == 4) {
                    findViewById(R.id.intro5Dot).setBackgroundColor(getResources().getColor(R.color.baseColor));
                    leftArrow.setImageResource(R.drawable.intro5_left_arrow);
                    rightArrow.setImageResource(R.drawable.intro5_left_arrow);
                } else if (position == 5) {
                    findViewById(R.id.intro6Dot).setBackgroundColor(getResources().getColor(R.color.baseColor));
                    leftArrow.setImageResource(R.drawable.intro6_left_arrow);
                    rightArrow.setImageResource(R.drawable.intro_finished);

                    ((RelativeLayout.LayoutParams) rightArrow.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, R.id.leftArrow);
                    ((RelativeLayout.LayoutParams) rightArrow.getLayoutParams()).width = Statics.DPtoPX(context, 40);
                    // On the last page the right arrow is widened to 40 dp and bottom-aligned with
                    // the left arrow. Reassigning the params makes the view lay out again, and
                    // resetAllDots sets the width back to 25 dp when another page is chosen.
                    rightArrow.setLayoutParams(rightArrow.getLayoutParams());

                    // Replaces the image set a few lines above, so the last page shows the same
                    // disabled left arrow as page 0.
                    leftArrow.setImageResource(R.drawable.intro_disabled_left_arrow);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The pager starts on page 0 without calling onPageSelected. Moving to page 1 and back
        // fires the listener for page 0, which paints its dot and arrow images.
        introViewPager.setCurrentItem(1);
        introViewPager.setCurrentItem(0);


        // Written on every run of onCreate, so the check near the top sends each later launch to
        // Splash.
        db.insertAndUpdate("firstStart", "false", "");
    }

    /**
     * Besides resetting the six dots to the grey background, it restores the right arrow width to
     * 25 dp, undoing the wider arrow of the last page.
     */
    public void resetAllDots() {
        rightArrow.getLayoutParams().width = Statics.DPtoPX(context, 25);
        rightArrow.setLayoutParams(rightArrow.getLayoutParams());

        findViewById(R.id.intro1Dot).setBackgroundColor(Color.parseColor("#b2b2b2"));
        findViewById(R.id.intro2Dot).setBackgroundColor(Color.parseColor("#b2b2b2"));
        findViewById(R.id.intro3Dot).setBackgroundColor(Color.parseColor("#b2b2b2"));
        findViewById(R.id.intro4Dot).setBackgroundColor(Color.parseColor("#b2b2b2"));
        findViewById(R.id.intro5Dot).setBackgroundColor(Color.parseColor("#b2b2b2"));
        findViewById(R.id.intro6Dot).setBackgroundColor(Color.parseColor("#b2b2b2"));
    }

    /**
     * Pager adapter that uses each inflated View as its own page key. instantiateItem adds the
     * view and returns it, isViewFromObject compares by identity, and destroyItem removes that
     * same view from the container.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot false because the next line adds the view to the
            // container itself.
            root = layoutInflater.inflate(layouts[position], container, false);

            container.addView(root);


            return root;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }
}
