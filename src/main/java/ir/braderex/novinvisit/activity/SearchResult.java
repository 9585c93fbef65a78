/*
 * Lists doctors that match search filters in a paged column that loads more as the user scrolls,
 * fetching from the server when a network connection exists and from the offline source otherwise.
 * onCreate copies the filters from the launching intent into fields and starts the first load. The
 * scroll listener calls appendDoctorsBlock near the bottom, and the filter dialog's send button
 * restarts from page 1 through addDoctorsBlock(true). addDoctorsBlock runs the fetch on a worker
 * thread and posts each doctor's row view to the UI thread. currentPage, isLoading, resets and
 * offlineDoctorsAdded are shared by these paths: isLoading gates paging, resets tags each load so
 * stale answers are dropped, and an offline answer stops further paging.
 */
package ir.braderex.novinvisit.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.ConnectionHelper;
import ir.braderex.novinvisit.utils.DoctorBlock;
import ir.braderex.novinvisit.utils.Statics;
import ir.braderex.novinvisit.views.ScrollViewExt;

import java.util.HashMap;

import models.Doctor;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchResult extends Activity {


	Context context;

    ImageView backBtn, infoBtn, cooperateBtn;
    private TextView topBarTitle;
    private ImageView topBarLogo;
    EditText filterDoctorFirstnameEt,filterDoctorLastnameEt;

    RelativeLayout noDataRelative;
    SwipeRefreshLayout swipeLayout;
    LinearLayout verticalContainer;
    ScrollViewExt mainScroll;

    private JSONArray Doctors;
    /**
     * Filters taken from the launching intent; left empty when the intent holds neither
     * SpecialityID nor Clinic_Region, in which case every filter field below becomes null and no
     * load starts.
     */
    HashMap<String ,String> extras=new HashMap<String ,String>();

    /**
     * Page number passed to the fetch, starting at 1; a reset load sets it back to 1 and each
     * appended page raises it by one.
     */
    int currentPage=1;
    // counts the resets; an answer to a load started before the latest one is dropped
    private int resets=0;
    /**
     * True from the start of a load until its answer has been handled; while it is true,
     * appendDoctorsBlock ignores scroll events, so scrolling does not request another page on top
     * of a running one.
     */
    private boolean isLoading=false;
    /**
     * Set once an offline answer is handled; the scroll listener then stops paging, and nothing in
     * this class sets it back to false.
     */
    public boolean offlineDoctorsAdded=false;

    /**
     * Filter values sent with each fetch. onCreate replaces these empty defaults with the intent
     * values (null where absent), the worker overwrites LastName and FirstName from the dialog,
     * and the dialog flippers set Foghetakhasos and Status to "1", "" or "0".
     */
    private String SpecialityID="",Foghetakhasos="",Gender="",LastName="",FirstName="",MedicalID="",Status="",CityID="",RegionID="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);

		context=SearchResult.this;
        cooperateBtn=(ImageView)findViewById(R.id.cooperateBtn);
        backBtn = (ImageView)findViewById(R.id.backBtn);
        infoBtn=(ImageView)findViewById(R.id.infoBtn);
        topBarLogo = (ImageView)findViewById(R.id.topBarLogo);
        topBarTitle = (TextView)findViewById(R.id.topBarTitle);
        verticalContainer=(LinearLayout)findViewById(R.id.verticalContainer);
        noDataRelative=(RelativeLayout)findViewById(R.id.noDataRelative);
        swipeLayout=(SwipeRefreshLayout)findViewById(R.id.swipeLayout);
        mainScroll=(ScrollViewExt)findViewById(R.id.mainScroll);


        infoBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Statics.gotoActivity(context, Root.class, true, R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


        Bundle bundle=getIntent().getExtras();
        swipeLayout.setColorSchemeResources(R.color.baseColor);

        // Filters are kept only when the intent carries a speciality or a clinic region; otherwise
        // extras stays empty and the map lookups below all give null.
        if (bundle.getString("SpecialityID")!=null || bundle.getString("Clinic_Region")!=null) {
            extras.put("SpecialityID", bundle.getString("SpecialityID"));
            extras.put("Foghetakhasos", bundle.getString("Foghetakhasos"));
            extras.put("Gender", bundle.getString("Gender"));
            extras.put("LastName", bundle.getString("LastName"));
            extras.put("FirstName", bundle.getString("FirstName"));
            extras.put("MedicalID", bundle.getString("MedicalID"));
            extras.put("Status", bundle.getString("Status"));
            extras.put("CityID", bundle.getString("CityID"));
            // Bundle.getString gives null for a missing key, so every other absent filter is
            // stored as null, while a missing Clinic_Region becomes an empty string.
            extras.put("Clinic_Region", bundle.containsKey("Clinic_Region") ? bundle.getString("Clinic_Region") : "");
        }

        SpecialityID=extras.get("SpecialityID");
        Foghetakhasos=extras.get("Foghetakhasos");
        Gender=extras.get("Gender");
        LastName=extras.get("LastName");
        FirstName=extras.get("FirstName");
        MedicalID=extras.get("MedicalID");
        Status=extras.get("Status");
        CityID=extras.get("CityID");
        RegionID=extras.get("Clinic_Region");

        // reset=true starts from page 1 with an empty list. Its worker reads the filters, so it
        // starts only once they are set above.
        if (!extras.isEmpty())
            addDoctorsBlock(true);

        // Drives paging: every scroll change measures how far the bottom of the last listed row
        // lies below the visible area.
        mainScroll.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {

            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y,
                                        int oldx, int oldy) {

                View view = verticalContainer.getChildAt(verticalContainer.getChildCount() - 1);

                // With no rows yet there is nothing to measure, so an empty list never triggers
                // paging by scrolling.
                if (view == null)
                    return;

                //Calculate the scrolldiff
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                //if diff is at most 1100, that means user is scrolling near the bottom.
                if(diff <= 1100) {
                    // For example, last row bottom 5000, view height 1800 and scrollY 2200 give
                    // diff 1000, so the next page is requested unless an offline answer has
                    // already been shown.
                    if(!offlineDoctorsAdded)
                        appendDoctorsBlock();
                }
            }


        });
	}


    /**
     * Requests the next page only when no load is running. The page number is raised before
     * addDoctorsBlock(false) so the worker fetches the new number; page 2 follows the first load's
     * page 1.
     */
    private void appendDoctorsBlock() {
        if(!isLoading) {
            this.currentPage++;
            addDoctorsBlock(false);
        }
    }

    /**
     * Starts one load of the page in currentPage on a new thread. The calling thread sets
     * isLoading and, for a reset, clears the list before the worker starts, so the old rows are
     * gone before any new row is added.
     */
    private void addDoctorsBlock(boolean reset) {

        isLoading=true;

        if(reset) {
            this.currentPage = 1;
            resets++;
            verticalContainer.removeAllViews();
        }
        // Snapshot of resets for this load. The first reset gives load 1; if a filter send raises
        // resets to 2 before that answer arrives, the answer for load 1 is dropped at the check in
        // onDataGot.
        final int load = resets;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {


                // The name filters come from the filter dialog's fields, not from the intent.
                // Before the dialog has been opened both fields are null, so LastName and
                // FirstName are sent as empty strings even if the intent supplied them.
                if (filterDoctorLastnameEt != null && filterDoctorLastnameEt.getText().toString().length() > 0)
                    LastName = filterDoctorLastnameEt.getText().toString();
                else
                    LastName = "";

                if (filterDoctorFirstnameEt != null && filterDoctorFirstnameEt.getText().toString().length() > 0)
                    FirstName = filterDoctorFirstnameEt.getText().toString();
                else FirstName = "";

                // Statics.haveNetworkConnection picks the source: the server query when connected,
                // the offline query otherwise. Both answers go through the same row-building
                // steps.
                if (Statics.haveNetworkConnection(context)) {

                    // Online fetch for currentPage with the current filters; the MedicalID
                    // argument is passed as an empty string here rather than the MedicalID field.
                    ConnectionHelper.getDoctors(context, currentPage, SpecialityID, Foghetakhasos, Gender, LastName, FirstName, "", Status, CityID, RegionID, new ConnectionHelper.listenersJsonArray() {

                        @Override
                        public void onPreDataGet() {
                            swipeLayout.setRefreshing(true);
                        }

                        @Override
                        public void onDataGot(JSONArray doctors) {
                            if (load != resets)
                                return;

                            // An empty response shows the no-data view only while no doctor is
                            // listed; an empty later page leaves the listed rows alone.
                            if (doctors.length() == 0 && verticalContainer.getChildCount() == 0) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        noDataRelative.setVisibility(View.VISIBLE);
                                    }
                                });

                            } else {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        noDataRelative.setVisibility(View.GONE);
                                    }
                                });

                            }


                            // Each doctor object becomes a Doctor and a row view. A JSONException
                            // on one entry skips only that entry, and the rest are still added.
                            for (int k = 0; k < doctors.length(); k++) {

                                try {
                                    int DoctorID = doctors.getJSONObject(k).getInt("DoctorID");

                                    String FirstName = doctors.getJSONObject(k).getString("FirstName");
                                    String LastName = doctors.getJSONObject(k).getString("LastName");

                                    // Gender, Foghetakhasos, Status and Accept may be JSON null.
                                    // In that case Gender stays -1, the Foghetakhasos label stays
                                    // empty and both flags stay false. A Foghetakhasos of 1 gives
                                    // the first label, and any other number gives the second.
                                    int Gender=-1;
                                    if (!doctors.getJSONObject(k).isNull("Gender"))
                                        Gender = doctors.getJSONObject(k).getInt("Gender");

                                    String sFoghetakhasos = "";
                                    if (!doctors.getJSONObject(k).isNull("Foghetakhasos"))
                                        sFoghetakhasos = doctors.getJSONObject(k).getInt("Foghetakhasos") == 1 ? "فوق تخصص" : "متخصص";

                                    JSONArray Clinics = doctors.getJSONObject(k).getJSONArray("Clinics");
                                    String ImagePath = doctors.getJSONObject(k).getString("ImagePath");
                                    String MedicalID = doctors.getJSONObject(k).getString("MedicalID");
                                    // SiteURL and Email are not read from the response, so every
                                    // Doctor built here gets empty strings for them.
                                    String SiteURL = "";
                                    String Email = "";
                                    boolean Status = false;
                                    if (!doctors.getJSONObject(k).isNull("Status"))
                                        Status = doctors.getJSONObject(k).getInt("Status") == 1 ? true : false;

                                    boolean Accept = false;
                                    if (!doctors.getJSONObject(k).isNull("Accept"))
                                        Accept = doctors.getJSONObject(k).getInt("Accept") == 1 ? true : false;

                                    String Speciality = doctors.getJSONObject(k).getString("Speciality");

                                    Doctor currentDoctor = new Doctor(FirstName, LastName, Speciality, MedicalID, ImagePath, DoctorID, Gender, Accept, Status, sFoghetakhasos, Email, SiteURL, Clinics);
                                    // The row view is built where onDataGot runs, and only its
                                    // addView is posted to the UI thread; posts are handled in
                                    // order, so rows appear in response order.
                                    View doctorBlock = DoctorBlock.getDoctorBlock(context, verticalContainer, currentDoctor);


                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            verticalContainer.addView(doctorBlock);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            // Cleared only after every row of this page has been posted, so
                            // scrolling cannot request the next page before this page's rows are
                            // queued.
                            isLoading=false;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipeLayout.setRefreshing(false);
                                }
                            });

                        }
                    });

                }else {


                    // Offline fetch with the same filters as the online one, except MedicalID,
                    // which this call does not take.
                    ConnectionHelper.getOfflineDoctors(context, currentPage, SpecialityID, Foghetakhasos, Gender, LastName, FirstName, Status, CityID, RegionID, new ConnectionHelper.listenersJsonArray() {

                        @Override
                        public void onPreDataGet() {

                            Log.d("Foghetakhasos", Foghetakhasos);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipeLayout.setRefreshing(true);
                                }
                            });

                            // Holds the fetching thread for one second after showing the refresh
                            // indicator; an interrupt only prints the trace, and onPreDataGet then
                            // returns normally.
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDataGot(final JSONArray doctors) {
                            if (load != resets)
                                return;

                            // Set before the rows are built, so from this point the scroll
                            // listener requests no further pages.
                            offlineDoctorsAdded=true;

                            // Unlike the online path, an empty offline answer shows the no-data
                            // view even when rows are already listed.
                            if (doctors.length() == 0) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        noDataRelative.setVisibility(View.VISIBLE);
                                    }
                                });

                            } else {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        noDataRelative.setVisibility(View.GONE);
                                    }
                                });

                            }

                            // Rows are built on a separate thread, so this callback returns at
                            // once. As a result, isLoading is cleared below before any of these
                            // rows may have been added.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    for (int k = 0; k < doctors.length(); k++) {

                                        try {
                                            final int DoctorID = doctors.getJSONObject(k).getInt("DoctorID");
                                            String FirstName = doctors.getJSONObject(k).getString("FirstName");
                                            String LastName = doctors.getJSONObject(k).getString("LastName");

                                            int Gender=-1;
                                            if (!doctors.getJSONObject(k).isNull("Gender"))
                                                Gender = doctors.getJSONObject(k).getInt("Gender");

                                            String sFoghetakhasos = "";
                                            if (!doctors.getJSONObject(k).isNull("Foghetakhasos"))
                                                sFoghetakhasos = doctors.getJSONObject(k).getInt("Foghetakhasos") == 1 ? "فوق تخصص" : "متخصص";

                                            JSONArray Clinics = doctors.getJSONObject(k).getJSONArray("Clinics");
                                            String ImagePath = doctors.getJSONObject(k).getString("ImagePath");
                                            String MedicalID = doctors.getJSONObject(k).getString("MedicalID");

                                            String SiteURL = "";
                                            String Email = "";


                                            boolean Status = false;
                                            if (!doctors.getJSONObject(k).isNull("Status"))
                                                Status = doctors.getJSONObject(k).getInt("Status") == 1 ? true : false;


                                            boolean Accept = false;
                                            if (!doctors.getJSONObject(k).isNull("Accept"))
                                                Accept = doctors.getJSONObject(k).getInt("Accept") == 1 ? true : false;


                                            String Speciality = doctors.getJSONObject(k).getString("Speciality");


                                            Doctor currentDoctor = new Doctor(FirstName, LastName, Speciality, MedicalID, ImagePath, DoctorID, Gender, Accept, Status, sFoghetakhasos, Email, SiteURL, Clinics);
                                            final View doctorBlock = DoctorBlock.getDoctorBlock(context, verticalContainer, currentDoctor);

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    verticalContainer.addView(doctorBlock);
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).start();
                            isLoading=false;

                            // Hides the refresh indicator half a second after the answer, however
                            // far row building has got.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            swipeLayout.setRefreshing(false);
                                        }
                                    });
                                }
                            }, 500);

                        }
                    });

                }

            }
        });

        t.start();
    }


    /**
     * Shows Title in the top bar in place of the logo.
     */
    public void setPageTitle(String Title)
    {
        topBarLogo.setVisibility(View.GONE);
        topBarTitle.setVisibility(View.VISIBLE);
        topBarTitle.setText(Title);
    }

    /**
     * Back goes to Root through the same call and slide animations as the top bar back button,
     * rather than the default back handling.
     */
    @Override
    public void onBackPressed() {
        Statics.gotoActivity(context, Root.class, true, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens the filter dialog; its fields and flippers start from the current filter values, and
     * the send button closes it and reloads from page 1 with whatever was chosen.
     */
    public void filterClick(View v)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setContentView(R.layout.dialog_filter);
        dialog.setCancelable(true);

        Button filterSend=(Button)dialog.findViewById(R.id.filterSend);
        filterSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                dialog.dismiss();

                SearchResult.this.addDoctorsBlock(true);

            }
        });


        final ViewFlipper fogheTakhasosFlipper=(ViewFlipper)dialog.findViewById(R.id.fogheTakhasosFlipper);
        final ViewFlipper onlineReserveFlipper=(ViewFlipper)dialog.findViewById(R.id.onlineReserveFlipper);

        // Each call stores the new dialog's name fields in the activity, so later loads read the
        // names from the latest dialog, even after it has been dismissed.
        filterDoctorFirstnameEt=(EditText)dialog.findViewById(R.id.doctorFirstname);
        filterDoctorLastnameEt=(EditText)dialog.findViewById(R.id.doctorLastname);

        // A filter the extras did not hold is null.
        if (FirstName != null && FirstName.length()>0)
            filterDoctorFirstnameEt.setText(FirstName);

        if (LastName != null && LastName.length()>0)
            filterDoctorLastnameEt.setText(LastName);

        // Flipper child 1 stands for "1", child 2 for "" and child 0 for "0". Any other value,
        // null included, leaves the layout's initial child shown.
        if ("1".equals(Foghetakhasos))
            fogheTakhasosFlipper.setDisplayedChild(1);
        else
        if ("".equals(Foghetakhasos))
            fogheTakhasosFlipper.setDisplayedChild(2);

        if ("1".equals(Status))
            onlineReserveFlipper.setDisplayedChild(1);
        else
        if ("".equals(Status))
            onlineReserveFlipper.setDisplayedChild(2);

        // Each tap moves child 0 to 1, 1 to 2 and 2 back to 0, and sets Foghetakhasos to match the
        // new child. The field therefore changes at once, even if the dialog is cancelled without
        // sending.
        fogheTakhasosFlipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewFlipper vf=(ViewFlipper)v;
                if (vf.getDisplayedChild()==0) {
                    vf.setDisplayedChild(1);
                    Foghetakhasos="1";
                }
                else if (vf.getDisplayedChild()==1) {
                    Foghetakhasos="";
                    vf.setDisplayedChild(2);
                }
                else if (vf.getDisplayedChild()==2) {
                    Foghetakhasos="0";
                    vf.setDisplayedChild(0);
                }
            }
        });

        // Same three-step cycle for Status, which is then sent with the next load.
        onlineReserveFlipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewFlipper vf=(ViewFlipper)v;
                if (vf.getDisplayedChild()==0) {
                    vf.setDisplayedChild(1);
                    Status="1";
                }
                else if (vf.getDisplayedChild()==1) {
                    Status="";
                    vf.setDisplayedChild(2);
                }
                else if (vf.getDisplayedChild()==2) {
                    Status="0";
                    vf.setDisplayedChild(0);
                }
            }
        });

        dialog.show();

    }
}
