/*
 * Screen for entering a doctor's weekly visiting hours: seven OneDaySchedule pages in a ViewPager,
 * one per weekday, plus two number fields, countEt and weeksEt. onCreate creates the seven
 * fragments and hands them to NewSchedulePagerAdapter, which maps each page position to one of
 * those instances. saveScheduleClick validates the two fields, works out the weekday through
 * Roozh, orders the seven time lists to start at that day and sends them with
 * ConnectionHelper.saveDoctorSchedule. The fragments are the shared state: the pager displays them
 * and the save step reads their times directly.
 */
package ir.braderex.novinvisit.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import fragments.OneDaySchedule;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.ConnectionHelper;
import ir.braderex.novinvisit.utils.Roozh;
import ir.braderex.novinvisit.utils.Statics;
import ir.braderex.novinvisit.utils.WaitingDialog;
import ir.braderex.novinvisit.utils.YesNoDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class DoctorNewSchedule extends FragmentActivity {

    Context context;

    Button saveScheduleBtn;
    EditText countEt;
    EditText weeksEt;
    PagerTabStrip viewPagerHeader;

    WaitingDialog waiting;


    /**
     * Both the adapter and saveScheduleClick read these fields, so they must stay the same objects
     * the pager shows, or the saved lists will not hold what the user ticked.
     */
    OneDaySchedule shanbeSch;
    OneDaySchedule yekshanbeSch;
    OneDaySchedule doshanbeSch;
    OneDaySchedule seshanbeSch;
    OneDaySchedule chaharshanbeSch;
    OneDaySchedule panjshanbeSch;
    OneDaySchedule jomeSch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No day page is restored from a saved state: the pager shows the seven new pages made
        // below, the ones saveScheduleClick reads.
        super.onCreate(null);
        setContentView(R.layout.activity_doctor_new_schedule);
        context = this;

        // It is not cancelable, so the user waits for the save answer before the result dialog
        // appears.
        waiting = new WaitingDialog().build(context, "در حال ثبت...")
                .setCancelable(false);

        ViewPager vpPager = (ViewPager) findViewById(R.id.sheduleViewPager);
        viewPagerHeader = (PagerTabStrip) findViewById(R.id.sheduleViewPagerHeader);
        saveScheduleBtn = (Button) findViewById(R.id.saveScheduleBtn);
        countEt = (EditText) findViewById(R.id.countEt);
        weeksEt = (EditText) findViewById(R.id.weeksEt);


        shanbeSch = new OneDaySchedule();
        // dayName only prefixes the fragment's log messages.
        shanbeSch.dayName = "shanbe";

        yekshanbeSch = new OneDaySchedule();
        yekshanbeSch.dayName = "yekshanbeSch";

        doshanbeSch = new OneDaySchedule();
        doshanbeSch.dayName = "doshanbeSch";

        seshanbeSch = new OneDaySchedule();
        seshanbeSch.dayName = "seshanbeSch";

        chaharshanbeSch = new OneDaySchedule();
        chaharshanbeSch.dayName = "chaharshanbeSch";

        panjshanbeSch = new OneDaySchedule();
        panjshanbeSch.dayName = "panjshanbeSch";

        jomeSch = new OneDaySchedule();
        jomeSch.dayName = "jomeSch";

        FragmentPagerAdapter adapterViewPager = new NewSchedulePagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(adapterViewPager);
        // Sets the default font on the tab strip's TextView children that exist at this point.
        for (int i = 0; i < viewPagerHeader.getChildCount(); i++) {
            View nextChild = viewPagerHeader.getChildAt(i);
            if (nextChild instanceof TextView) {
                TextView textViewToConvert = (TextView) nextChild;
                textViewToConvert.setTypeface(Statics.getDefaultFont(context));
            }
        }

        // Opens on page 6, the shanbeSch fragment, which sits last because getItem lists the days
        // in reverse.
        vpPager.setCurrentItem(6);
    }


    public void saveScheduleClick(View v) {

        // Only emptiness is checked; non-numeric text makes Integer.parseInt below throw
        // NumberFormatException.
        if (countEt.getText().toString().length() == 0) {
            Toast.makeText(context, "تعداد ملاقات در هر ساعت را مشخص کنید .", Toast.LENGTH_LONG).show();
        } else if (weeksEt.getText().toString().length() == 0) {
            Toast.makeText(context, "تعداد هفته جهت ثبت زمان را مشخص کنید .", Toast.LENGTH_LONG).show();
        } else {
            ArrayList<OneDaySchedule> times = new ArrayList<OneDaySchedule>();

            // Today's date is converted to the Persian calendar and back so the weekday can be
            // read from Roozh's getDayOfWeek, which the switch expects in the range 0..6.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());

            Roozh emroozPer = new Roozh();
            emroozPer.GregorianToPersian(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH));
            Roozh emroozGre = new Roozh();
            emroozGre.PersianToGregorian(emroozPer.getYear(), emroozPer.getMonth(), emroozPer.getDay());

            // Each case rotates the fixed cycle shanbe, yekshanbe, doshanbe, seshanbe,
            // chaharshanbe, panjshanbe, jome so that the case's day comes first and the rest
            // follow, wrapping around. Example: value 2 gives doshanbe, seshanbe, chaharshanbe,
            // panjshanbe, jome, shanbe, yekshanbe. A value outside 0..6 leaves the list empty, and
            // times.get(0) below throws.
            switch (emroozGre.getDayOfWeek()) {
                case 0:
                    times.add(shanbeSch);
                    times.add(yekshanbeSch);
                    times.add(doshanbeSch);
                    times.add(seshanbeSch);
                    times.add(chaharshanbeSch);
                    times.add(panjshanbeSch);
                    times.add(jomeSch);
                    break;
                case 1:
                    times.add(yekshanbeSch);
                    times.add(doshanbeSch);
                    times.add(seshanbeSch);
                    times.add(chaharshanbeSch);
                    times.add(panjshanbeSch);
                    times.add(jomeSch);
                    times.add(shanbeSch);
                    break;
                case 2:
                    times.add(doshanbeSch);
                    times.add(seshanbeSch);
                    times.add(chaharshanbeSch);
                    times.add(panjshanbeSch);
                    times.add(jomeSch);
                    times.add(shanbeSch);
                    times.add(yekshanbeSch);
                    break;
                case 3:
                    times.add(seshanbeSch);
                    times.add(chaharshanbeSch);
                    times.add(panjshanbeSch);
                    times.add(jomeSch);
                    times.add(shanbeSch);
                    times.add(yekshanbeSch);
                    times.add(doshanbeSch);
                    break;
                case 4:
                    times.add(chaharshanbeSch);
                    times.add(panjshanbeSch);
                    times.add(jomeSch);
                    times.add(shanbeSch);
                    times.add(yekshanbeSch);
                    times.add(doshanbeSch);
                    times.add(seshanbeSch);
                    break;
                case 5:
                    times.add(panjshanbeSch);
                    times.add(jomeSch);
                    times.add(shanbeSch);
                    times.add(yekshanbeSch);
                    times.add(doshanbeSch);
                    times.add(seshanbeSch);
                    times.add(chaharshanbeSch);
                    break;
                case 6:
                    times.add(jomeSch);
                    times.add(shanbeSch);
                    times.add(yekshanbeSch);
                    times.add(doshanbeSch);
                    times.add(seshanbeSch);
                    times.add(chaharshanbeSch);
                    times.add(panjshanbeSch);
                    break;
            }
            // The seven lists are passed in the rotated order, with index 0 being the day the
            // switch picked. A page never opened still yields an empty list through getTimes.
            ConnectionHelper.saveDoctorSchedule(context, Integer.parseInt(countEt.getText().toString()), Integer.parseInt(weeksEt.getText().toString()),
                    times.get(0).getTimes(), times.get(1).getTimes(), times.get(2).getTimes(), times.get(3).getTimes(), times.get(4).getTimes(), times.get(5).getTimes(), times.get(6).getTimes(), new ConnectionHelper.listenersBoolean() {
                        @Override
                        public void onPreDataGet() {

                            waiting.show();

                        }

                        @Override
                        public void onDataGot(boolean data) {

                            waiting.hide();
                            // The same dialog reports both outcomes with a single confirm button,
                            // and pressing it closes this screen in both cases.
                            final YesNoDialog yesNoDial = new YesNoDialog().build(context);
                            yesNoDial.setNo(null);
                            yesNoDial.setYes("تایید", new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    finish();
                                    yesNoDial.hide();
                                }
                            });
                            if (data)
                                yesNoDial.setQuestion("با موفقیت ثبت شد.");
                            else
                                yesNoDial.setQuestion("خطا در ثبت ! دوباره تلاش کنید.");

                            yesNoDial.show();


                        }
                    });
        }
    }

    /**
     * It takes a View only to serve as a click handler; onBackPressed passes null.
     */
    public void backBtnClick(View v) {
        finish();
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }


    @Override
    public void onBackPressed() {
        // Routing the back key here gives it the same slide animation as backBtnClick.
        backBtnClick(null);
    }


    /**
     * Positions map to days in reverse weekday order. getItem and getPageTitle must keep the same
     * order so each tab title matches its page.
     */
    public class NewSchedulePagerAdapter extends FragmentPagerAdapter {

        private int NUM_ITEMS = 7;

        public NewSchedulePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {

            // Returns the activity's existing instances rather than new ones, so the pager shows
            // the same fragments that saveScheduleClick reads.
            Fragment rv = null;

            switch (position) {
                case 0:
                    rv = jomeSch;
                    break;
                case 1:
                    rv = panjshanbeSch;
                    break;
                case 2:
                    rv = chaharshanbeSch;
                    break;
                case 3:
                    rv = seshanbeSch;
                    break;
                case 4:
                    rv = doshanbeSch;
                    break;
                case 5:
                    rv = yekshanbeSch;
                    break;
                case 6:
                    rv = shanbeSch;
                    break;
            }

            return rv;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // This value is returned only for positions outside 0..6.
            String rv = "aas";
            switch (position) {
                case 0:
                    rv = "جمعه";
                    break;
                case 1:
                    rv = "پنجشنبه";
                    break;
                case 2:
                    rv = "چهارشنبه";
                    break;
                case 3:
                    rv = "سه شنبه";
                    break;
                case 4:
                    rv = "دوشنبه";
                    break;
                case 5:
                    rv = "یکشنبه";
                    break;
                case 6:
                    rv = "شنبه";
                    break;

            }
            return rv;
        }

    }
}
