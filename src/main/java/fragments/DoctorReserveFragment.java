/*
 * Shows one doctor's profile with name, speciality, medical ID, photo, reservation icons, one row
 * per clinic and a map centred on the first clinic, and starts booking from those rows.
 * newInstance stores the doctor as Gson JSON in the arguments, onCreate rebuilds it and keeps the
 * Context, and onCreateView fills every view from that single Doctor. A clinic row's reserve
 * button first checks that the user's mobile is approved, sending unapproved users through the
 * static showUserConfirmDialog and verifyAction pair. Approved users with a connection go to
 * goToReservePage, which groups the schedule by Persian date for OnlineReservePage; without a
 * connection, a filtered service list opens ServiceSelectPage. The MapView's lifecycle is
 * forwarded by hand, and a null googleMap marks a view whose map has not been set up yet.
 */
package fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.ConnectionHelper;
import ir.braderex.novinvisit.utils.DoctorBlock;
import ir.braderex.novinvisit.utils.PromoteDialog;
import ir.braderex.novinvisit.utils.Roozh;
import ir.braderex.novinvisit.utils.Statics;
import ir.braderex.novinvisit.utils.WaitingDialog;
import ir.braderex.novinvisit.utils.YesNoDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import models.Doctor;
import models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selvevik.OnlineReservePage;
import selvevik.ServiceSelectPage;

/**
 * Must be created through newInstance, because onCreate reads the "doctor" argument that only
 * newInstance puts in place.
 */
public class DoctorReserveFragment extends Fragment {

    TextView doctorNameTv, medicalIdTv, specialityTv;
    /**
     * One loading dialog per created view, shown and hidden by both the offline service lookup and
     * goToReservePage.
     */
    WaitingDialog waiting;
    LinearLayout giftsContainer,
            clinicsContainer, infoContainer, medicalIdContainer;
    RelativeLayout mapContainer;
    JSONArray gifts;
    /**
     * Read back in onCreate from the arguments that newInstance sets, so each instance, and one the
     * system restores, shows its own doctor.
     */
    private Doctor doctorInstance;
    ImageView profileImg, telephoneReserve, onlineReserve;
    SwipeRefreshLayout mainSwipe;
    MapView mMapView;
    /**
     * Taken from getContext in onCreate and used for every dialog, intent and ConnectionHelper
     * call; it is also cast to Activity to set slide transitions after startActivity.
     */
    Context context;
    /**
     * Kept from onCreateView only so initializeMap can hand it to mMapView.onCreate.
     */
    Bundle savedInstanceState;
    /**
     * Guards animateViews' layout listener so the entrance animations start once per created view;
     * onCreateView resets it to false.
     */
    boolean isAnimated = false;
    /**
     * Null until onMapReady delivers the map, and set back to null in onDestroyView so that
     * initializeMap for a new view takes its setup branch again.
     */
    private GoogleMap googleMap;
    /**
     * Created in onMapReady; initializeMap's second branch moves this marker instead of adding
     * another.
     */
    private Marker googleMapMarker;
    private LatLng markerPosition;

    /**
     * Serialises the doctor with Gson under the key "doctor"; onCreate hands that same string to
     * Doctor's constructor, so the doctor survives the fragment being recreated from its
     * arguments.
     */
    public static DoctorReserveFragment newInstance(Doctor doctor) {
        DoctorReserveFragment fragment = new DoctorReserveFragment();
        Bundle args = new Bundle();
        args.putString("doctor", new Gson().toJson(doctor));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs before onCreateView, which relies on both context and doctorInstance being set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        doctorInstance = new Doctor(getArguments().getString("doctor"));
    }

    /**
     * Finds and fills the views, adds one row per clinic, registers the entrance animations, and
     * starts the map only when the doctor has at least one clinic.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_doctor_reserve, container, false);
        final JSONArray clinics;
        this.savedInstanceState = savedInstanceState;

        specialityTv = (TextView) view.findViewById(R.id.speciality);
        String txt = doctorInstance.foghetakhasos + " " + doctorInstance.speciality;
        specialityTv.setText(txt);

        Log.d("onlineReserveAccept", doctorInstance.onlineReserve + ".");

        onlineReserve = (ImageView) view.findViewById(R.id.onlineReserve);
        // Only a true flag swaps the background; otherwise the icon keeps whatever the layout
        // gives it. The same check for telephone reservation follows below.
        if (doctorInstance.onlineReserve)
            onlineReserve.setBackgroundResource(R.drawable.img_success);

        // Built with the Context from onCreate, so each new view gets its own loading dialog.
        waiting = new WaitingDialog().build(context, "در حال بارگذاری...");
        clinicsContainer = (LinearLayout) view.findViewById(R.id.clinicsContainer);
        medicalIdContainer = (LinearLayout) view.findViewById(R.id.medicalIdContainer);
        profileImg = (ImageView) view.findViewById(R.id.profileImg);
        telephoneReserve = (ImageView) view.findViewById(R.id.telephoneReserve);
        onlineReserve = (ImageView) view.findViewById(R.id.onlineReserve);

        if (doctorInstance.tellReserve)
            telephoneReserve.setBackgroundResource(R.drawable.img_success);

        doctorNameTv = (TextView) view.findViewById(R.id.doctorName);
        medicalIdTv = (TextView) view.findViewById(R.id.medicalIdTv);
        mapContainer = (RelativeLayout) view.findViewById(R.id.mapContainer);
        mMapView = (MapView) view.findViewById(R.id.map);

        infoContainer = (LinearLayout) view.findViewById(R.id.infoContainer);

        Log.d("medical", doctorInstance.medicalID + ".");

        // An empty medical ID hides the whole row with GONE, so it leaves no blank space in the
        // layout.
        if (!doctorInstance.medicalID.equals("")) {
            medicalIdContainer.setVisibility(View.VISIBLE);
            medicalIdTv.setText(doctorInstance.medicalID);
        } else {
            medicalIdContainer.setVisibility(View.GONE);
        }

        isAnimated = false;

        doctorNameTv.setText("دکتر " + doctorInstance.firstName + " " + doctorInstance.lastName);
        // The literal text "null" marks a doctor without a photo. Any other value is appended to
        // Statics.baseUrl after a slash, and with no network connection the remote image is
        // skipped, leaving profileImg as it is.
        if (!doctorInstance.imageUrl.equals("null")) {
            if (Statics.haveNetworkConnection(context))
                Statics.getImageFromUrl(context, profileImg, Statics.baseUrl + "/" + doctorInstance.imageUrl, true);
        } else {
            Bitmap bmp;
            // Gender value 2 selects the female placeholder, and any other value selects the other
            // drawable; either bitmap is then wrapped as a circular drawable.
            if (doctorInstance.gender == 2)
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_female_doctor);
            else
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.doctor_example);

            RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), bmp);
            roundDrawable.setCircular(true);
            profileImg.setImageDrawable(roundDrawable);
        }

        try {
            // A copy parsed from the text of doctorInstance.clinics; it is final so the dial
            // listeners can still read it after this method returns. Rows are numbered from one,
            // so index 0 gets the label with "1" before its Address.
            clinics = new JSONArray(doctorInstance.clinics.toString());
            Log.d("doc clinic", clinics.toString());
            for (int k = 0; k < clinics.length(); k++) {
                // A per-row copy of k, because the dial listener runs later and must read the
                // Phone of its own clinic, not the final value of k.
                final int num = k;
                clinicsContainer.addView(DoctorBlock.getDoctorClinicRow(context, doctorInstance,
                        "مطب " + (k + 1) + " : " + clinics.getJSONObject(k).getString("Address"), clinicsContainer,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Approval is checked against the stored patient mobile on every
                                // click, so a user approved in the meantime goes straight on to
                                // booking.
                                if (!User.isUserApproved(context, User.getPatientMobile(context))) {
                                    showUserConfirmDialog(context);
                                } else {
                                    // With a connection, booking goes through the online schedule.
                                    // Otherwise getAllServices is called with true, and its result
                                    // is filtered down to this doctor before ServiceSelectPage
                                    // opens.
                                    if (Statics.haveNetworkConnection(context)) {
                                        goToReservePage();
                                    } else {
                                        ConnectionHelper.getAllServices(context, true, new ConnectionHelper.listenersJsonArray() {
                                            @Override
                                            public void onPreDataGet() {
                                                waiting.show();
                                            }

                                            @Override
                                            public void onDataGot(JSONArray data) {
                                                waiting.hide();
                                                JSONArray services = new JSONArray();

                                                // Keeps only entries whose DoctorID equals this
                                                // doctor's id; an entry that fails to parse is
                                                // logged and skipped, and the loop goes on. For
                                                // example, entries with DoctorID 5, 7 and 5 and a
                                                // doctor id of 5 give two services.
                                                for (int k = 0; k < data.length(); k++) {
                                                    try {
                                                        if (data.getJSONObject(k).getInt("DoctorID") == doctorInstance.id)
                                                            services.put(data.getJSONObject(k));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }


                                                Intent intent = new Intent(context, ServiceSelectPage.class);
                                                // The flag tells ServiceSelectPage this booking came
                                                // from the offline branch; the filtered services
                                                // travel as a JSON string.
                                                intent.putExtra("registerOfflineReserve", true);
                                                intent.putExtra("docId", doctorInstance.id);
                                                intent.putExtra("services", services.toString());
                                                intent.putExtra("doctorName", doctorInstance.firstName + " " + doctorInstance.lastName);
                                                context.startActivity(intent);
                                                ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                            }
                                        });

                                    }
                                }
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                try {
                                    // ACTION_DIAL only opens the dialer with the clinic's Phone
                                    // filled in, so the user still confirms the call themselves.
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + clinics.getJSONObject(num).getString("Phone")));
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Registered while the view is not laid out yet, so the animations begin on the first
        // layout pass.
        animateViews();

        // The map centres on the first clinic only. Its Latitude and Longitude are stored as
        // strings, and a missing key or non-numeric text is logged, leaving the map without setup.
        if (doctorInstance.clinics.length() > 0) {
            try {
                Log.d("doctorInstance.clinics", doctorInstance.clinics.get(0).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                initializeMap(Double.parseDouble(doctorInstance.clinics.getJSONObject(0).getString("Latitude")),
                        Double.parseDouble(doctorInstance.clinics.getJSONObject(0).getString("Longitude")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return view;
    }

    // The MapView's lifecycle is forwarded by hand from here on; a view built again gets a map of
    // its own in initializeMap.
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // Forwarded before super.onPause, the mirror of onResume, which forwards after super.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Clearing googleMap after destroying the MapView makes initializeMap repeat the full
        // setup for the next view instead of moving a marker on a destroyed map.
        mMapView.onDestroy();
        googleMap = null;
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }


    /**
     * Static so any screen with a Context can start the confirmation flow. An empty stored start
     * time means no code has been requested, and a start time that does not parse as "yyyy-MM-dd
     * HH:mm:ss" leaves start null; either way the wait check is skipped.
     */
    public static void showUserConfirmDialog(final Context context) {
        final WaitingDialog waiting = new WaitingDialog().build(context, "در حال بارگذاری...");
        Log.d("data registered", User.getUserVerifyCodeStartTime(context));

        if (!User.getUserVerifyCodeStartTime(context).equals("")) {
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());
            Log.d("now", now.getTime().toString());
            Date start = null;
            try {
                start = outputFormat.parse(User.getUserVerifyCodeStartTime(context));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (start != null) {
                Log.d("start", start.toString());

                // Milliseconds are truncated to whole seconds. With a start time at 12:00:00, a
                // click at 12:00:45 gives 45 and only shows the message, while a click at 12:01:00
                // gives 60 and goes on to the dialogs.
                long diffInSecs = TimeUnit.MILLISECONDS.toSeconds((now.getTime().getTime() - start.getTime()));
                Log.d("data registered", diffInSecs + " .");

                // a new verification code may be requested only once every 60 seconds
                if (diffInSecs < 60) {
                    Statics.showMsgDialog(context, "کاربر گرامی هر 60 ثانیه میتوانید درخواست دهید.");
                    return;
                }
            }
        }
        // The stored mobile is shown in the question; "yes" sends the code to it, and "no" opens a
        // second dialog for a different number.
        final YesNoDialog firstDial = new YesNoDialog().build(context)
                .setQuestion("کاربر گرامی ، شماره تلفن همراه شما هنوز تایید نشده است. آیا شماره شما " + User.getPatientMobile(context) + " است ؟");
        firstDial.setYes("بله", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstDial.hide();
                verifyAction(context, true);
            }
        });
        firstDial.setNo("خیر", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PromoteDialog dial = new PromoteDialog().build(context).
                        setQuestion("تلفن همراه شما : ");
                // The number input type brings up a numeric keyboard for the new mobile.
                dial.getAnswerEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                dial.setNo("انصراف", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dial.hide();
                    }
                });
                dial.setYes("تأیید", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both dialogs close before the request, so only the loading dialog and
                        // then the result remain on screen.
                        dial.hide();
                        firstDial.hide();
                        ConnectionHelper.changeMobile(context, dial.getAnswer(), new ConnectionHelper.listenersBoolean() {
                            @Override
                            public void onPreDataGet() {
                                waiting.show();
                            }

                            @Override
                            public void onDataGot(boolean data) {
                                // The code is sent only once the server has taken the new number.
                                waiting.hide();
                                if (data)
                                    verifyAction(context, true);
                                else
                                    Statics.showMsgDialog(context, "خطا در ثبت شماره همراه ! دوباره تلاش کنید.");
                            }
                        });
                    }
                });
                dial.show();
            }
        });


        firstDial.show();
    }

    /**
     * Sends a code to the stored patient mobile, read at call time. With showWaitingDialog false,
     * nothing is shown at all, neither progress nor result.
     */
    public static void verifyAction(final Context context, final boolean showWaitingDialog) {
        final WaitingDialog waiting = new WaitingDialog().build(context, "در حال بارگذاری...");

        ConnectionHelper.sendVerifyMsg(context, User.getPatientMobile(context), new ConnectionHelper.listenersString() {
            @Override
            public void onPreDataGet() {
                if (showWaitingDialog)
                    waiting.show();
            }

            @Override
            public void onDataGot(String data) {
                if (showWaitingDialog) {
                    waiting.hide();
                    final YesNoDialog dial = new YesNoDialog().build(context).setNo(null);
                    // An empty reply string is treated as a failed send and any other reply as
                    // success; setNo gets null and only setYes gets a listener, which just closes
                    // the dialog.
                    if (data.equals(""))
                        dial.setQuestion("خطایی در ارسال کد تأیید پیش آمد. لطفا دوباره تلاش نمایید.");
                    else
                        dial.setQuestion("به محض دریافت پیامک تأیید ، حساب شما تأیید شده و میتوانید نوبت خود را رزرو کنید.");

                    dial.setYes("تأیید", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.hide();
                        }
                    });
                    dial.show();
                }
            }
        });
    }

    /**
     * The first call for a view sets the map up; later calls, once googleMap is set, only move the
     * marker to the new coordinates.
     */
    private void initializeMap(final double lat, final double lng) {

        // A MapView outside a MapFragment needs its lifecycle forwarded by hand. onCreate and
        // onResume run once per view, before the first map request.
        if (googleMap == null) {

            mMapView.onCreate(savedInstanceState);

            mMapView.onResume();


            try {
                // A failure here is logged and setup still continues to the map request.
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mMap) {
                    // Stored here so initializeMap and onDestroyView can tell whether this view's
                    // map already exists.
                    googleMap = mMap;

                    // For showing a move to my location button, where the user has allowed it
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        googleMap.setMyLocationEnabled(true);

                    // For dropping a marker at the clinic's location
                    markerPosition = new LatLng(lat, lng);
                    googleMapMarker = googleMap.addMarker(new MarkerOptions()
                            .position(markerPosition)
                            .title(doctorInstance.firstName + " " + doctorInstance.lastName)
                            .draggable(false).flat(false));

                    // zoom to the marker
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(markerPosition).zoom(14).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            });
        } else {
            // Only the marker moves; the camera stays where it was.
            googleMapMarker.setPosition(new LatLng(lat, lng));
        }
    }


    /**
     * Requests the schedule for this doctor's id. A null result hides the loader and shows an
     * error; otherwise entries are grouped by Persian date and passed as JSON to
     * OnlineReservePage.
     */
    public void goToReservePage() {
        ConnectionHelper.getSchedule(context, doctorInstance.id, new ConnectionHelper.listenersJsonArray() {
            @Override
            public void onPreDataGet() {
                waiting.show();
            }

            @Override
            public void onDataGot(JSONArray data) {
                if (data == null) {
                    waiting.hide();
                    Statics.showMsgDialog(context, "خطا در دریافت برنامه دکتر !");

                } else {
                    Roozh Cal = new Roozh();

                    // Both maps use the same Persian date keys, and their lists are index-aligned:
                    // position i of a day's times matches position i of its remaining counts.
                    // LinkedHashMap keeps the days in the order the server sent them.
                    LinkedHashMap<String, ArrayList<String>> reserves = new LinkedHashMap<>();
                    LinkedHashMap<String, ArrayList<Integer>> remainsArr = new LinkedHashMap<>();
                    try {
                        for (int k = 0; k < data.length(); k++) {

                            if (data.getJSONObject(k) != null) {
                                JSONObject today = data.getJSONObject(k);
                                // ScheduleDate is split on "-" into year, month and day, which go
                                // to Roozh's GregorianToPersian.
                                int gYear = Integer.parseInt(today.getString("ScheduleDate").split("-")[0]);
                                int gMonth = Integer.parseInt(today.getString("ScheduleDate").split("-")[1]);
                                int gDay = Integer.parseInt(today.getString("ScheduleDate").split("-")[2]);
                                int currentRemain = today.getInt("Remain");
                                Cal.GregorianToPersian(gYear, gMonth, gDay);
                                // The Persian parts are joined with "/" as plain ints, with no
                                // zero padding.
                                String Pdate = Cal.getYear() + "/" + Cal.getMonth() + "/" + Cal.getDay();
                                // Two entries on one day with times "09:00" and "09:30" and Remain
                                // values 3 and 0 give that day ["09:00","09:30"] in reserves and
                                // [3,0] in remainsArr.
                                if (reserves.containsKey(Pdate)) {
                                    reserves.get(Pdate).add(today.getString("ScheduleTime"));
                                    remainsArr.get(Pdate).add(currentRemain);
                                } else {
                                    ArrayList<String> reserveTimeArr = new ArrayList<String>();
                                    ArrayList<Integer> remainTimeArr = new ArrayList<>();

                                    reserveTimeArr.add(today.getString("ScheduleTime"));
                                    remainTimeArr.add(currentRemain);
                                    reserves.put(Pdate, reserveTimeArr);
                                    remainsArr.put(Pdate, remainTimeArr);
                                }
                            }

                        }
                        waiting.hide();
                        Gson gson = new Gson();
                        // Gson turns each map into a JSON object keyed by the date strings, with
                        // the lists as arrays.
                        String list = gson.toJson(reserves);
                        String remains = gson.toJson(remainsArr);
                        Log.d("remains", remains);
                        Intent intent = new Intent(context, OnlineReservePage.class);
                        intent.putExtra("doctorId", doctorInstance.id);
                        intent.putExtra("reserves", list);
                        intent.putExtra("remains", remains);
                        intent.putExtra("doctorName", doctorInstance.firstName + " " + doctorInstance.lastName);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        waiting.hide();
                        Statics.showMsgDialog(context, "خطا در دریافت برنامه دکتر !");
                    }

                }
            }
        });
    }

    /**
     * Starts five animations at once with different durations, so the photo's 300 ms zoom ends
     * first, the name and info follow at 500 ms, the clinics at 1000 ms, and the map fades in last
     * at 1500 ms.
     */
    private void animateViews() {

        profileImg.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The listener stays registered and fires on every layout pass, so this
                        // flag is what limits the animations to the first pass.
                        if (!isAnimated) {
                            YoYo.with(Techniques.ZoomIn)
                                    .duration(300)
                                    .interpolate(new DecelerateInterpolator())
                                    .playOn(profileImg);

                            YoYo.with(Techniques.FadeIn)
                                    .duration(500)
                                    .interpolate(new DecelerateInterpolator())
                                    .playOn(doctorNameTv);

                            YoYo.with(Techniques.FadeIn)
                                    .duration(500)
                                    .interpolate(new DecelerateInterpolator())
                                    .playOn(infoContainer);

                            YoYo.with(Techniques.FadeIn)
                                    .duration(1000)
                                    .interpolate(new DecelerateInterpolator())
                                    .playOn(clinicsContainer);

                            YoYo.with(Techniques.FadeIn)
                                    .duration(1500)
                                    .interpolate(new DecelerateInterpolator())
                                    .playOn(mapContainer);

                            // Set only after all five animations have started, so layout passes
                            // caused by the animations themselves cannot start them again.
                            isAnimated = true;
                        }
                    }
                });
    }


}
