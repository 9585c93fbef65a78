/*
 * Shows a doctor's dashboard with two reserve counters, filled through ConnectionHelper and
 * written in Persian digits, plus buttons that open the schedule screen and a dialog of current
 * reserves. onCreateView inflates the layout, binds the views, loads the counters, starts the
 * entrance animations and wires the listeners, and pull-to-refresh reloads only the counters. The
 * reserves dialog fetches a JSON array, builds a row view per entry, groups the rows by reserve
 * date and lets the user page through the dates one at a time. The grouped map, its key array and
 * the shown index are fields shared between the fetch callback and the two paging buttons.
 */
package ir.braderex.novinvisit.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.ConnectionHelper;
import ir.braderex.novinvisit.utils.Roozh;
import ir.braderex.novinvisit.utils.Statics;
import ir.braderex.novinvisit.utils.WaitingDialog;
import ir.braderex.novinvisit.utils.YesNoDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import models.ReservesBlock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorPanelFrag extends Fragment {

    private Context context;
    private ViewGroup root;

    ImageView backBtn, infoBtn;
    Button saveNewSchedule, reservesBtn;
    WaitingDialog waiting;
    SwipeRefreshLayout mainSwipe;
    /**
     * Guard flags for the two card flips: each stays true until its card's flip starts, so later
     * layout passes do not replay it, and animateViews sets both back to true.
     */
    boolean block1Anim = true, block2Anim = true;

    RelativeLayout todayReservesCountCardView, totalReservesCountCardView;
    TextView totalReservesTv, todayReservesTv;

    /**
     * Row views grouped by their ReserveDate string, in the order each date first appears in the
     * response; rebuilt each time the reserves dialog is opened.
     */
    LinkedHashMap<String, ArrayList<View>> currentReserves;
    /**
     * Snapshot of currentReserves' keys, indexed by currentShowDateIndex; the paging buttons read
     * both, so the two must be rebuilt together.
     */
    Object[] dates;
    /**
     * Position in dates of the day shown in the dialog; the paging handlers keep it between 0 and
     * dates.length - 1.
     */
    int currentShowDateIndex = 0;

    /**
     * The context argument is not used; the context this fragment works with is taken from its
     * inflated root view.
     */
    public static Fragment newInstance(Context context) {
        return new DoctorPanelFrag();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied; the context
        // field is then read from the root.
        root = (ViewGroup) inflater.inflate(R.layout.activity_doctor_panel, null);
        context = root.getContext();
        // One waiting dialog, reused for the reserves fetch: shown when the request starts and
        // hidden just before the reserves dialog appears.
        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");

        infoBtn = (ImageView) root.findViewById(R.id.infoBtn);
        backBtn = (ImageView) root.findViewById(R.id.backBtn);
        saveNewSchedule = (Button) root.findViewById(R.id.saveNewSchedule);
        reservesBtn = (Button) root.findViewById(R.id.reservesBtn);
        mainSwipe = (SwipeRefreshLayout) root.findViewById(R.id.mainScroll);
        mainSwipe.setColorSchemeResources(R.color.baseColor);
        todayReservesCountCardView = (RelativeLayout) root.findViewById(R.id.myReservesCardView);
        totalReservesCountCardView = (RelativeLayout) root.findViewById(R.id.nearestReserveCardView);
        totalReservesTv = (TextView) root.findViewById(R.id.totalReservesTv);
        todayReservesTv = (TextView) root.findViewById(R.id.todayReservesTv);

        // fillValues passes true as the request flag and refreshData passes false; both write the
        // same two counters.
        fillValues();
        animateViews();

        // A swipe reloads only the counters and does not replay the card animations.
        mainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refreshData();
            }
        });

        saveNewSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the schedule screen needs a network; offline, a notice is shown whose
                // confirm action just hides it.
                if (Statics.haveNetworkConnection(context)) {
                    Statics.gotoActivity(context, DoctorNewSchedule.class, false,
                            R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    final YesNoDialog dial = new YesNoDialog().build(context).
                            setQuestion("جهت ثبت برنامه به اینترنت  متصل شوید.")
                            .setNo(null);

                    dial.setYes("تایید", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dial.hide();
                        }
                    });
                    dial.show();
                }
            }
        });

        reservesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new untitled dialog with a transparent window is built on every tap, but it is
                // shown only from onDataGot, after the reserves arrive.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_doctor_reserves);
                dialog.setCancelable(true);

                ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.closeBtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                final LinearLayout reservesDialMainLinear = (LinearLayout) dialog.findViewById(R.id.reservesDialMainLinear);
                final RelativeLayout noDataRelative = (RelativeLayout) dialog.findViewById(R.id.noDataRelative);

                final TextView header = (TextView) dialog.findViewById(R.id.header);

                final Button nextDay = (Button) dialog.findViewById(R.id.nextDay);
                final Button prevDay = (Button) dialog.findViewById(R.id.prevDay);

                // The request flag here is false; the waiting dialog covers the time between the
                // request starting and the dialog being shown.
                ConnectionHelper.getDoctorCurrentReserves(context, false, new ConnectionHelper.listenersJsonArray() {
                    @Override
                    public void onPreDataGet() {
                        waiting.show();
                    }

                    @Override
                    public void onDataGot(JSONArray data) {
                        // The map is replaced rather than cleared, so rows from an earlier opening
                        // of the dialog are dropped.
                        currentReserves = new LinkedHashMap<>();
                        // Null data is treated as no reserves: the empty-state view is shown and
                        // the map stays empty.
                        if (data != null) {
                            try {
                                noDataRelative.setVisibility(View.GONE);

                                for (int k = 0; k < data.length(); k++) {
                                    JSONObject currentReserve = data.getJSONObject(k);

                                    // Each row is built with reservesDialMainLinear passed as its
                                    // container but only added to it when its date is shown; rows
                                    // for the other dates wait in the map.
                                    View reserveBlock = ReservesBlock.getDoctorReserveBlock(context, reservesDialMainLinear,
                                            currentReserve.getString("PatientName"), currentReserve.getString("ServiceName"),
                                            currentReserve.getString("IdentityID"), currentReserve.getString("ReserveTime"));

                                    String currentDate = currentReserve.getString("ReserveDate");

                                    // group reserve blocks by their date
                                    if (currentReserves.containsKey(currentDate)) {
                                        currentReserves.get(currentDate).add(reserveBlock);
                                    } else {
                                        ArrayList<View> arr = new ArrayList<View>();
                                        arr.add(reserveBlock);
                                        currentReserves.put(currentDate, arr);
                                    }
                                }

                                // An empty array leaves the loop with no rows, so the empty-state
                                // view hidden above is shown again.
                                if (data.length() == 0)
                                    noDataRelative.setVisibility(View.VISIBLE);

                            } catch (JSONException e) {
                                // A missing or mistyped key stops the loop; rows grouped before
                                // the bad entry stay in the map and are still shown below, with
                                // the empty-state view visible.
                                e.printStackTrace();
                                noDataRelative.setVisibility(View.VISIBLE);
                            }
                        } else {
                            noDataRelative.setVisibility(View.VISIBLE);
                        }
                        // Keys come out in insertion order, so dates[0] is the date of the first
                        // row in the response, and the index restarts at 0 on every fetch.
                        dates = currentReserves.keySet().toArray();
                        currentShowDateIndex = 0;
                        if (currentReserves.size() > 0) {
                            // The key is split on '-' and the three parts are passed as integers
                            // to GregorianToPersian in order; for example a key of 2019-05-04
                            // gives 2019, 5 and 4.
                            ArrayList<View> dateReserves = currentReserves.get(dates[0]);

                            Roozh perCal = new Roozh();
                            perCal.GregorianToPersian(Integer.parseInt(dates[0].toString().split("-")[0]),
                                    Integer.parseInt(dates[0].toString().split("-")[1]),
                                    Integer.parseInt(dates[0].toString().split("-")[2]));

                            // The Persian date is converted back through a second instance, which
                            // supplies the weekday name used in the header.
                            Roozh enCal = new Roozh();
                            enCal.PersianToGregorian(perCal.getYear(), perCal.getMonth(), perCal.getDay());

                            header.setText("نوبت های روز " + enCal.getPersianDayOfWeek() + " "
                                    + perCal.getDay() + " " + perCal.getMonthName() + " " + perCal.getYear());
                            // Only the first date's rows are added; the others are added when the
                            // user pages to them.
                            for (int k = 0; k < dateReserves.size(); k++) {
                                reservesDialMainLinear.addView(dateReserves.get(k));
                            }
                        }


                        // The index was just reset to 0, so this always holds and prev starts
                        // disabled and grey.
                        if (currentShowDateIndex == 0) {
                            prevDay.setEnabled(false);
                            prevDay.setBackgroundResource(R.drawable.grey_button_drawable);
                        }

                        // Next is disabled only when the first date is also the last; with three
                        // dates it stays enabled. With no dates this check fails, but the next
                        // handler's bound check makes a click do nothing.
                        if (dates.length == (currentShowDateIndex + 1)) {
                            nextDay.setEnabled(false);
                            nextDay.setBackgroundResource(R.drawable.grey_button_drawable);
                        }
                        waiting.hide();
                        dialog.show();
                    }
                });

                // Moves one date forward: clears the shown rows, re-enables both buttons, then
                // shows the next date's header and rows. With three dates, stepping from index 1
                // to 2 makes 3 == 2 + 1 true, so next is greyed out again.
                nextDay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Bound check so the index never passes the last date; a click on a
                        // disabled-looking button that still fires does nothing here.
                        if (dates.length > (currentShowDateIndex + 1)) {
                            // The old rows must come off first, because each view can have only
                            // one parent and the map keeps these views to add again later.
                            reservesDialMainLinear.removeAllViews();
                            prevDay.setBackgroundResource(R.drawable.green_button_drawable);
                            nextDay.setBackgroundResource(R.drawable.green_button_drawable);
                            prevDay.setEnabled(true);
                            nextDay.setEnabled(true);

                            currentShowDateIndex++;
                            ArrayList<View> dateReserves = currentReserves.get(dates[currentShowDateIndex]);

                            // Same date conversion and header text as on the first load, repeated
                            // for the new index.
                            Roozh perCal = new Roozh();
                            perCal.GregorianToPersian(Integer.parseInt(dates[currentShowDateIndex].toString().split("-")[0]),
                                    Integer.parseInt(dates[currentShowDateIndex].toString().split("-")[1]),
                                    Integer.parseInt(dates[currentShowDateIndex].toString().split("-")[2]));

                            Roozh enCal = new Roozh();
                            enCal.PersianToGregorian(perCal.getYear(), perCal.getMonth(), perCal.getDay());

                            header.setText("نوبت های روز " + enCal.getPersianDayOfWeek() + " "
                                    + perCal.getDay() + " " + perCal.getMonthName() + " " + perCal.getYear());

                            for (int k = 0; k < dateReserves.size(); k++) {
                                reservesDialMainLinear.addView(dateReserves.get(k));
                            }

                            if (dates.length == (currentShowDateIndex + 1)) {
                                nextDay.setEnabled(false);
                                nextDay.setBackgroundResource(R.drawable.grey_button_drawable);
                            }
                        }
                    }
                });

                // Mirror of nextDay: steps the index back by one, and disables and greys prev once
                // index 0 is reached, for example moving from 1 to 0.
                prevDay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Bound check so the index never goes below 0.
                        if ((currentShowDateIndex - 1) >= 0) {
                            reservesDialMainLinear.removeAllViews();
                            prevDay.setBackgroundResource(R.drawable.green_button_drawable);
                            nextDay.setBackgroundResource(R.drawable.green_button_drawable);
                            prevDay.setEnabled(true);
                            nextDay.setEnabled(true);

                            currentShowDateIndex--;
                            ArrayList<View> dateReserves = currentReserves.get(dates[currentShowDateIndex]);

                            Roozh perCal = new Roozh();
                            perCal.GregorianToPersian(Integer.parseInt(dates[currentShowDateIndex].toString().split("-")[0]),
                                    Integer.parseInt(dates[currentShowDateIndex].toString().split("-")[1]),
                                    Integer.parseInt(dates[currentShowDateIndex].toString().split("-")[2]));

                            Roozh enCal = new Roozh();
                            enCal.PersianToGregorian(perCal.getYear(), perCal.getMonth(), perCal.getDay());

                            header.setText("نوبت های روز " + enCal.getPersianDayOfWeek() + " "
                                    + perCal.getDay() + " " + perCal.getMonthName() + " " + perCal.getYear());
                            for (int k = 0; k < dateReserves.size(); k++) {
                                reservesDialMainLinear.addView(dateReserves.get(k));
                            }

                            if (currentShowDateIndex == 0) {
                                prevDay.setEnabled(false);
                                prevDay.setBackgroundResource(R.drawable.grey_button_drawable);
                            }
                        }
                    }
                });
            }
        });
        return root;
    }


    private void refreshData() {

        // The spinner is on while the request runs and off as soon as any result arrives, null
        // included.
        ConnectionHelper.GetDoctorDashboardReserves(context, false, new ConnectionHelper.listenersJsonObject() {
            @Override
            public void onPreDataGet() {
                mainSwipe.setRefreshing(true);
            }

            @Override
            public void onDataGot(JSONObject data) {
                mainSwipe.setRefreshing(false);

                if (data != null) {
                    try {
                        // getInt throws if either key is missing or not a number; both reads come
                        // before any setText, so the counters then keep their old text.
                        int TodayCount = data.getInt("TodayCount");
                        int AllCount = data.getInt("AllCount");

                        // Each count is turned into a string and passed through
                        // Statics.getPersianNumber before display.
                        totalReservesTv.setText(Statics.getPersianNumber("" + AllCount));
                        todayReservesTv.setText(Statics.getPersianNumber("" + TodayCount));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void fillValues() {

        // Called once from onCreateView; the callback matches refreshData's, and only the true
        // request flag differs.
        ConnectionHelper.GetDoctorDashboardReserves(context, true, new ConnectionHelper.listenersJsonObject() {
            @Override
            public void onPreDataGet() {
                mainSwipe.setRefreshing(true);
            }

            @Override
            public void onDataGot(JSONObject data) {
                mainSwipe.setRefreshing(false);

                if (data != null) {
                    try {
                        int TodayCount = data.getInt("TodayCount");
                        int AllCount = data.getInt("AllCount");

                        totalReservesTv.setText(Statics.getPersianNumber("" + AllCount));
                        todayReservesTv.setText(Statics.getPersianNumber("" + TodayCount));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Flips the two counter cards in once layout happens and starts fade-ins on the two buttons
     * with arguments 0 and 150, so the reserves button trails the schedule button.
     */
    public void animateViews() {

        block1Anim = true;
        block2Anim = true;

        // The flip is started from a global layout listener so it runs after the card is laid out;
        // the listener is never removed, so block1Anim is what stops later layout passes from
        // starting it again.
        todayReservesCountCardView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (block1Anim) {
                            YoYo.with(Techniques.FlipInX).duration(1000).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    // The card becomes visible as the flip starts, and the flag is
                                    // cleared at that moment so further layout callbacks skip the
                                    // flip.
                                    todayReservesCountCardView.setVisibility(View.VISIBLE);
                                    block1Anim = false;
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).interpolate(new DecelerateInterpolator()).playOn(todayReservesCountCardView);
                        }
                    }
                });

        // This listener is attached to the today card's observer but animates the total card; each
        // layout pass posts a check delayed by 200, so the second flip trails the first.
        todayReservesCountCardView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Handler h1 = new Handler();
                        h1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is read when the delayed runnable runs, not when it was
                                // posted, so runnables queued before the flip started can still
                                // see it cleared.
                                if (block2Anim) {
                                    YoYo.with(Techniques.FlipInX).duration(1000).withListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {
                                            totalReservesCountCardView.setVisibility(View.VISIBLE);
                                            block2Anim = false;
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    }).interpolate(new DecelerateInterpolator()).playOn(totalReservesCountCardView);
                                }
                            }
                        }, 200);
                    }
                });

        saveNewSchedule.startAnimation(Statics.getFadeInAnim(0));
        reservesBtn.startAnimation(Statics.getFadeInAnim(150));
    }
}
