/*
 * Builds a dashboard of reserve counts, fills it from the server and wires up its buttons.
 * onCreateView finds the views, requests the dashboard totals to fill three text views, starts the
 * entrance animations and attaches the click and pull-to-refresh listeners. The reserves and
 * doctors buttons each build a fresh dialog and fill it with rows once the matching request
 * answers, and the third button switches the shared pager. The cards and buttons live in static
 * fields so that the static animateViews can reach them, which means onCreateView must have run
 * before that method is called.
 */
package ir.braderex.novinvisit.activity;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.ConnectionHelper;
import ir.braderex.novinvisit.utils.DoctorBlock;
import ir.braderex.novinvisit.utils.Statics;
import ir.braderex.novinvisit.utils.ViewPagerAdapter;
import ir.braderex.novinvisit.utils.WaitingDialog;

import models.Doctor;
import models.ReservesBlock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReserves extends Fragment {

    /**
     * Static, so every instance shares them and the most recently created view overwrites them.
     * animateViews and setListeners read them with no null check and throw a NullPointerException
     * if they are still unset.
     */
    static RelativeLayout myReservesCardView;
    static RelativeLayout nearestReserveCardView;
    static Button reservesBtn;
    static Button doctorsBtn;
    static Button newReserveBtn;

    // Each card plays its entrance animation only once per animateViews() call
    static boolean block1Anim = true;
    static boolean block2Anim = true;

    /**
     * The context argument is ignored; the fragment is created with no arguments Bundle, and all
     * its state is built in onCreateView.
     */
    static public Fragment newInstance(Context context) {
        return new MyReserves();
    }

    TextView reservesCountTv;
    TextView nearestReserveDaysTv;
    TextView notSetReservesCountTv;
    SwipeRefreshLayout mainSwipe;

    Context context;
    protected boolean exit_click;
    private ViewGroup root;
    WaitingDialog waiting;
    RelativeLayout notSetReservesCardView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the root is not attached here and the fragment manager
        // adds the returned view to the container itself.
        root = (ViewGroup) inflater.inflate(R.layout.activity_my_reserves, null);
        // Taken from the inflated view and used for every request, dialog and block below; the
        // runOnUiThread call in the doctors listener casts it to Activity, so it must be one.
        context = root.getContext();

        myReservesCardView = (RelativeLayout) root.findViewById(R.id.myReservesCardView);
        nearestReserveCardView = (RelativeLayout) root.findViewById(R.id.nearestReserveCardView);
        notSetReservesCardView = (RelativeLayout) root.findViewById(R.id.notSetReservesCardView);

        reservesBtn = (Button) root.findViewById(R.id.reservesBtn);
        doctorsBtn = (Button) root.findViewById(R.id.doctorsBtn);
        newReserveBtn = (Button) root.findViewById(R.id.newReserveBtn);

        mainSwipe = (SwipeRefreshLayout) root.findViewById(R.id.mainScroll);
        // Built once and reused each time the doctors dialog loads.
        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");

        reservesCountTv = (TextView) root.findViewById(R.id.reservesCountTv);
        nearestReserveDaysTv = (TextView) root.findViewById(R.id.nearestReserveDaysTv);
        notSetReservesCountTv = (TextView) root.findViewById(R.id.notSetReservesCountTv);

        // onPreDataGet starts the swipe spinner and onDataGot always stops it before reading
        // anything, so a null result leaves the spinner off and the old numbers on screen. For
        // SetCount 3, NotSetCount 0 and daysRemaining 5 the two counters show 3 and 5 in Persian
        // digits and the not-set card is hidden.
        ConnectionHelper.GetDashboardReserves(context, true, new ConnectionHelper.listenersJsonObject() {
            @Override
            public void onPreDataGet() {
                mainSwipe.setRefreshing(true);
            }

            @Override
            public void onDataGot(JSONObject data) {
                mainSwipe.setRefreshing(false);
                if(data!=null){
                    try {
                        // All three keys are read before any view is changed, so a missing or
                        // non-integer key throws here and leaves every text view as it was.
                        int setCount = data.getInt("SetCount");
                        int notSetCount = data.getInt("NotSetCount");
                        int daysRemaining = data.getInt("daysRemaining");
                        reservesCountTv.setText(Statics.getPersianNumber(""+setCount));
                        nearestReserveDaysTv.setText(Statics.getPersianNumber(""+daysRemaining));
                        // Only a positive count shows the not-set card, so 0 or a negative value
                        // hides it and leaves its counter text untouched.
                        if(notSetCount>0){
                            notSetReservesCardView.setVisibility(RelativeLayout.VISIBLE);
                            notSetReservesCountTv.setText(Statics.getPersianNumber(""+notSetCount));
                        }
                        else {
                            notSetReservesCardView.setVisibility(RelativeLayout.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // animateViews and setListeners run only after every static view above has been assigned,
        // since both dereference those fields.
        mainSwipe.setColorSchemeResources(R.color.baseColor);
        animateViews();
        setListeners();

        mainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        return root;
    }

    /**
     * Sends two requests at once, each of which turns the spinner on before loading and off when
     * it answers. The first response to arrive therefore stops the spinner even if the other
     * request is still loading.
     */
    private void refreshData() {
        // Repeats the first-load handling with false instead of true as the second argument.
        ConnectionHelper.GetDashboardReserves(context, false, new ConnectionHelper.listenersJsonObject() {
            @Override
            public void onPreDataGet() {
                mainSwipe.setRefreshing(true);
            }

            @Override
            public void onDataGot(JSONObject data) {
                mainSwipe.setRefreshing(false);
                if(data!=null){
                    try {
                        int setCount = data.getInt("SetCount");
                        int notSetCount = data.getInt("NotSetCount");
                        int daysRemaining = data.getInt("daysRemaining");
                        reservesCountTv.setText(Statics.getPersianNumber("" + setCount));
                        nearestReserveDaysTv.setText(Statics.getPersianNumber("" + daysRemaining));
                        if(notSetCount>0){
                            notSetReservesCardView.setVisibility(RelativeLayout.VISIBLE);
                            notSetReservesCountTv.setText(Statics.getPersianNumber(""+notSetCount));
                        }
                        else {
                            notSetReservesCardView.setVisibility(RelativeLayout.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Only the spinner state is driven by this request's callbacks.
        ConnectionHelper.getCurrentReserves(context,false,new ConnectionHelper.listenersJsonArray() {
            @Override
            public void onPreDataGet() {
                mainSwipe.setRefreshing(true);

            }

            @Override
            public void onDataGot(JSONArray data) {
                mainSwipe.setRefreshing(false);

            }
        });
    }

    /**
     * Each click builds a new dialog, so rows added on one click never carry into the next.
     */
    private void setListeners() {
        reservesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built and filled here but only shown in onDataGot, so nothing appears until the
                // request answers, whatever its result.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_reserves);
                dialog.setCancelable(true);

                ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.closeBtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Reserve rows are appended to this layout in array order.
                final LinearLayout reservesDialMainLinear = (LinearLayout) dialog.findViewById(R.id.reservesDialMainLinear);
                final RelativeLayout noDataRelative = (RelativeLayout) dialog.findViewById(R.id.noDataRelative);

                ConnectionHelper.getCurrentReserves(context, true, new ConnectionHelper.listenersJsonArray() {
                    @Override
                    public void onPreDataGet() {

                    }

                    @Override
                    public void onDataGot(JSONArray data) {
                        if (data != null) {
                            try {
                                // The placeholder is hidden first and shown again only when the
                                // array is empty or parsing fails. With two entries it stays
                                // hidden under two rows; if the entry at k=1 lacks a key, the row
                                // for k=0 stays added and the placeholder is shown beneath it.
                                noDataRelative.setVisibility(TextView.GONE);
                                for (int k = 0; k < data.length(); k++) {
                                    JSONObject currentReserve = data.getJSONObject(k);
                                    // Each row is built from four string fields and the integer
                                    // Status; a missing key throws a JSONException that ends the
                                    // loop.
                                    final View reserveBlock = ReservesBlock.getReserveBlock(context, reservesDialMainLinear,
                                            currentReserve.getString("DoctorName"),
                                            currentReserve.getString("ServiceName"),
                                            currentReserve.getString("VisitDate"),
                                            currentReserve.getString("VisitTime"),
                                            currentReserve.getInt("Status")
                                    );

                                    reservesDialMainLinear.addView(reserveBlock);
                                }
                                if (data.length() == 0) {
                                    noDataRelative.setVisibility(TextView.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                noDataRelative.setVisibility(TextView.VISIBLE);
                            }
                        } else {
                            noDataRelative.setVisibility(TextView.VISIBLE);
                        }

                        // Called after every branch above, so the dialog opens with either rows or
                        // the placeholder.
                        dialog.show();
                    }
                });

            }
        });
        doctorsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog setup as the reserves dialog, but the layout is set on the window
                // and the dialog is shown before its rows are added.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setContentView(R.layout.dialog_doctors);
                dialog.setCancelable(true);

                ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.closeBtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final LinearLayout container = (LinearLayout) dialog.findViewById(R.id.container);
                final RelativeLayout noDataRelative = (RelativeLayout) dialog.findViewById(R.id.noDataRelative);

                // The waiting dialog covers the load; onDataGot hides it and shows the doctors
                // dialog before any row is built.
                ConnectionHelper.getFavDoctors(context,false, new ConnectionHelper.listenersJsonArray() {
                    @Override
                    public void onPreDataGet() {
                        waiting.show();
                    }

                    @Override
                    public void onDataGot(JSONArray doctors) {
                        waiting.hide();
                        dialog.show();
                        // Only a null result shows the placeholder; an empty array shows the
                        // dialog with no rows and the placeholder unchanged.
                        if(doctors==null){
                            noDataRelative.setVisibility(RelativeLayout.VISIBLE);
                        }
                        else {
                            // The try sits inside the loop, so a malformed entry skips only its
                            // own row and later doctors are still added.
                            for (int k = 0; k < doctors.length(); k++) {
                                try {
                                    int doctorId = doctors.getJSONObject(k).getInt("DoctorID");
                                    String firstName = doctors.getJSONObject(k).getString("FirstName");
                                    String lastName = doctors.getJSONObject(k).getString("LastName");
                                    // -1 marks a missing or JSON null Gender.
                                    int gender = -1;
                                    if (!doctors.getJSONObject(k).isNull("Gender"))
                                        gender = doctors.getJSONObject(k).getInt("Gender");
                                    // Stays empty when the field is null; a value of 1 picks the
                                    // first label and any other number the second.
                                    String foghetakhasos = "";
                                    if (!doctors.getJSONObject(k).isNull("Foghetakhasos")) {
                                        if (doctors.getJSONObject(k).getInt("Foghetakhasos") == 1)
                                            foghetakhasos = "فوق تخصص";
                                        else
                                            foghetakhasos = "متخصص";
                                    }

                                    JSONArray clinics = doctors.getJSONObject(k).getJSONArray("Clinics");
                                    String imagePath = doctors.getJSONObject(k).getString("ImagePath");
                                    String medicalID = doctors.getJSONObject(k).getString("MedicalID");
                                    String siteURL = "";
                                    String email = "";
                                    boolean status = false;
                                    // Status and Accept become true only for the value 1; null, 0
                                    // or 2 all give false.
                                    if (!doctors.getJSONObject(k).isNull("Status")) {
                                        if (doctors.getJSONObject(k).getInt("Status") == 1)
                                            status = true;
                                    }
                                    boolean accepted = false;
                                    if (!doctors.getJSONObject(k).isNull("Accept"))
                                        accepted = doctors.getJSONObject(k).getInt("Accept") == 1 ? true : false;

                                    String speciality = doctors.getJSONObject(k).getString("Speciality");

                                    // Arguments follow the Doctor constructor's order, with the
                                    // raw Clinics array passed through unparsed.
                                    final Doctor doctor = new Doctor(firstName, lastName, speciality, medicalID, imagePath, doctorId, gender, accepted, status, foghetakhasos, email, siteURL, clinics);

                                    final View doctorBlock = DoctorBlock.getDoctorBlock(context, container, doctor);
                                    // Copied into a final local so the Runnable below can use it
                                    // as the row's insert position in the container.
                                    final int index = k;

                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Statics.addViewWithAnimation(doctorBlock,container,index);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                });
            }
        });
        newReserveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static pager on Root, so Root must have set it before this button is
                // pressed.
                Root.viewPager.setCurrentItem(ViewPagerAdapter.Page_1);
            }
        });
    }

    /**
     * Resets both flags and then adds two global layout listeners that are never removed, so they
     * fire on every later layout pass and each call adds two more. The flags are what keep each
     * flip from replaying once it has started.
     */
    public static void animateViews() {
        block1Anim = true;
        block2Anim = true;

        myReservesCardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The card is checked on every layout pass but flipped only while block1Anim is
                // still true.
                if (block1Anim) {
                    YoYo.with(Techniques.FlipInX)
                            .duration(1000)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                                    // The card is made visible when the flip begins, and clearing
                                    // the flag makes later layout passes skip it.
                                    myReservesCardView.setVisibility(RelativeLayout.VISIBLE);
                                    block1Anim = false;
                                }

                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

                                }

                                @Override
                                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                                }
                            })
                            .interpolate(new DecelerateInterpolator()).playOn(myReservesCardView);
                }
            }
        });

        // Registered on the first card's observer too, so both cards react to the same layout
        // passes, with the second delayed.
        myReservesCardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each layout pass posts another delayed runnable, and the flag is checked only
                // when the runnable runs, 200 ms later.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (block2Anim) {
                            YoYo.with(Techniques.FlipInX)
                                    .duration(1000)
                                    .withListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                                            // Visibility and the flag change only at flip start,
                                            // so runnables posted before the first start still see
                                            // the flag as true.
                                            nearestReserveCardView.setVisibility(RelativeLayout.VISIBLE);
                                            block2Anim = false;
                                        }

                                        @Override
                                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                                        }
                                    })
                                    .interpolate(new DecelerateInterpolator()).playOn(nearestReserveCardView);
                        }
                    }
                }, 200);
            }
        });


        // Unlike the cards, these animations start at once rather than on layout, each built by
        // Statics.getFadeInAnim from the rising arguments 0, 150 and 300.
        reservesBtn.startAnimation(Statics.getFadeInAnim(0));
        doctorsBtn.startAnimation(Statics.getFadeInAnim(150));
        newReserveBtn.startAnimation(Statics.getFadeInAnim(300));

    }
}
