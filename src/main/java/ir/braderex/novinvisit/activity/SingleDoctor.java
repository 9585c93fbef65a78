/*
 * Shows one doctor's screen as a two-page swipeable pager, with two tab labels that mirror the
 * selected page. onCreate builds a Doctor from the "doctor" intent extra, and the inner adapter
 * hands that shared instance to the fragments. Page 0 gets only the doctor's id; page 1 gets the
 * whole object. Tab clicks move the pager, and the page-change listener restyles the tabs after
 * swipes too, so both paths end with the same look. Back, from either the top-bar button or the
 * system key, finishes the activity with the same slide animation.
 */
package ir.braderex.novinvisit.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fragments.DoctorDetailsFragment;
import fragments.DoctorReserveFragment;

import ir.braderex.novinvisit.R;

import models.Doctor;

public class SingleDoctor extends FragmentActivity {
    private ImageView topBarLogo;
    private TextView topBarTitle;
    private ImageView backBtn;
    private ImageView infoBtn;
    Context context;
    SwipeRefreshLayout swipeLayout;
    /**
     * Assigned in onCreate before the adapter is set, because getItem reads it when the pager
     * first builds its pages.
     */
    Doctor doctorInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_doctor);
        context = this;
        topBarLogo = (ImageView) findViewById(R.id.topBarLogo);
        topBarTitle = (TextView) findViewById(R.id.topBarTitle);
        backBtn = (ImageView) findViewById(R.id.backBtn);
        infoBtn = (ImageView) findViewById(R.id.infoBtn);
        setPageTitle("مشخصات پزشک");

        // The launching intent must carry extras. The "doctor" string goes to Doctor's
        // constructor, "Speciality" falls back to an empty string and "Accept" falls back to false
        // when absent.
        Bundle extras = getIntent().getExtras();
        doctorInstance = new Doctor(extras.getString("doctor"));
        ViewPager vpPager = (ViewPager) findViewById(R.id.singelDoctorViewPager);
        FragmentPagerAdapter adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), extras.getString("Speciality", ""), extras.getBoolean("Accept"));
        vpPager.setAdapter(adapterViewPager);
        // Opens on page 1, the reservation fragment. The page-change listener is added only
        // afterwards, so the tab colors shown at first come from the layout, not from this call.
        vpPager.setCurrentItem(1);

        final TextView giftsTab = (TextView) findViewById(R.id.giftsTab);
        final TextView detailsTab = (TextView) findViewById(R.id.detailsTab);

        // A selected tab gets the base color and white text, and the other tab is reset to light
        // gray with black text. This block, the details click handler and the listener's two
        // branches must stay in step, or a tap and a swipe to the same page would style the tabs
        // differently.
        giftsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // vpPager is captured by this inner class, so it must stay effectively final.
                vpPager.setCurrentItem(0);
                detailsTab.setBackgroundColor(Color.parseColor("#eeeeee"));
                giftsTab.setBackgroundResource(R.color.baseColor);
                giftsTab.setTextColor(Color.parseColor("#ffffff"));
                detailsTab.setTextColor(Color.parseColor("#000000"));
            }
        });

        detailsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(1);
                giftsTab.setBackgroundColor(Color.parseColor("#eeeeee"));
                detailsTab.setBackgroundResource(R.color.baseColor);
                detailsTab.setTextColor(Color.parseColor("#ffffff"));
                giftsTab.setTextColor(Color.parseColor("#000000"));
            }
        });

        vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


                                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                            }

                                            public void onPageSelected(int position) {

                                                // Reads the pager's current item instead of the
                                                // position argument. Any value other than 0 styles
                                                // the details tab as selected.
                                                int viewPagerCurrentItem = vpPager.getCurrentItem();

                                                if (viewPagerCurrentItem == 0) {
                                                    detailsTab.setBackgroundColor(Color.parseColor("#eeeeee"));
                                                    giftsTab.setBackgroundResource(R.color.baseColor);
                                                    giftsTab.setTextColor(Color.parseColor("#ffffff"));
                                                    detailsTab.setTextColor(Color.parseColor("#000000"));
                                                } else {
                                                    giftsTab.setBackgroundColor(Color.parseColor("#eeeeee"));
                                                    detailsTab.setBackgroundResource(R.color.baseColor);
                                                    detailsTab.setTextColor(Color.parseColor("#ffffff"));
                                                    giftsTab.setTextColor(Color.parseColor("#000000"));
                                                }
                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int state) {

                                            }
                                        }

        );

        // The info button is hidden and the back button shown on this screen.
        infoBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SingleDoctor.this.finish();
                // Called right after finish so the closing transition uses these slide animations
                // instead of the default.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

    }


    /**
     * Swaps the top bar from logo to text title. It dereferences both views, so it may run only
     * after they are looked up, as onCreate does.
     */
    public void setPageTitle(String title) {
        topBarLogo.setVisibility(View.GONE);
        topBarTitle.setVisibility(View.VISIBLE);
        topBarTitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        SingleDoctor.this.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * getItem builds a fragment only for positions 0 and 1 and returns null for any other, so
         * this count must not exceed two unless getItem grows to match.
         */
        private int NUM_ITEMS = 2;
        String speciality;
        boolean onlineReserveAccept;

        public MyPagerAdapter(FragmentManager fragmentManager, String speciality, boolean Accept) {
            super(fragmentManager);
            this.speciality = speciality;
            this.onlineReserveAccept = Accept;
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0: // doctor details page
                    // Only the id is passed here, while page 1 receives the full Doctor instance
                    // built in onCreate.
                    fragment = DoctorDetailsFragment.newInstance(doctorInstance.id);
                    break;
                case 1: // reservation page
                    fragment = DoctorReserveFragment.newInstance(doctorInstance);
                    break;
            }
            return fragment;

        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {

            // Position 0 gets the first title and every other position gets the second, which is
            // the same text onCreate sets as the page title.
            return position == 0 ? "دستاوردها" : "مشخصات پزشک";
        }

    }
}
