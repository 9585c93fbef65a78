/*
 * Lets the user choose a speciality, a city and a region in three spinners, then opens
 * SearchResult with those choices. Region, city and speciality lists come from ConnectionHelper
 * and are kept in static fields, so a later instance of the fragment rebuilds the spinners from
 * memory without a new request. setSpinners fetches regions and then cities from inside the
 * regions callback, and fetches specialities separately. Each setter turns its JSON into an
 * ordered name-to-id map for a CustomSpinnerAdapterWithTitles. Picking a city rebuilds the region
 * spinner filtered by that city, and the search button reads the chosen ids from fields.
 */
package ir.braderex.novinvisit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.ConnectionHelper;
import ir.braderex.novinvisit.utils.CustomSpinnerAdapterWithTitles;
import ir.braderex.novinvisit.utils.DbHandler;
import ir.braderex.novinvisit.utils.Roozh;
import ir.braderex.novinvisit.utils.Statics;
import ir.braderex.novinvisit.utils.WaitingDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import models.RemindNotifUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Fragment {

    /**
     * Static caches: they outlive this fragment and are shared by every instance, so only the
     * first load needs the network.
     */
    private static JSONObject cities;
    protected static JSONObject specialities;

    Spinner citySpinner, regionSpinner, speciallSpinner;
    SwipeRefreshLayout mainSwipe;

    protected boolean exit_click;

    Context context;

    static JSONObject regions = null;

    private Button searchSend;

    private ViewGroup root;

    /**
     * Both are read from the tag of the chosen row view. The empty initial value stands for no
     * pick.
     */
    String selectedSpeciality = "", selectedCity = "";
    private String selectedRegion;

    ImageView sloganIv;

    /**
     * 0 means no city filter, in which case setRegionsSpinner lists every region.
     */
    int selectedCityId = 0;

    WaitingDialog waiting;

    /**
     * Null until a region row other than the placeholder is picked. It is sent to SearchResult as
     * Clinic_Region even when null.
     */
    private String selectedRegionId;

    /**
     * Returns a new fragment with no arguments; everything it shows is built in onCreateView.
     */
    public static Fragment newInstance(Context context) {
        return new Main();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.activity_main, null);

        context = root.getContext();

        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...").setCancelable(false);
        citySpinner = (Spinner) root.findViewById(R.id.citySpinner);
        regionSpinner = (Spinner) root.findViewById(R.id.regionSpinner);
        speciallSpinner = (Spinner) root.findViewById(R.id.speciallSpinner);
        mainSwipe = (SwipeRefreshLayout) root.findViewById(R.id.mainSwipe);
        searchSend = (Button) root.findViewById(R.id.searchSend);
        sloganIv = (ImageView) root.findViewById(R.id.sloganIv);

        // Each view's animation is requested with a value 150 larger than the previous one's,
        // going top to bottom from the slogan to the button.
        sloganIv.startAnimation(Statics.getFadeInAnim(0));
        speciallSpinner.startAnimation(Statics.getFadeInAnim(150));
        citySpinner.startAnimation(Statics.getFadeInAnim(300));
        regionSpinner.startAnimation(Statics.getFadeInAnim(450));
        searchSend.startAnimation(Statics.getFadeInAnim(600));

        // The spinners are filled 500 ms after the view is built, with getOffline true, for the
        // first load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSpinners(true);
            }
        }, 500);

        mainSwipe.setColorSchemeResources(R.color.baseColor);

        // Converts a fixed Gregorian date and only logs the result; nothing on screen uses it.
        Roozh r = new Roozh();
        r.GregorianToPersian(2017, 4, 20);
        Log.d("dateee", r.getDay() + " - " + r.getDate("/"));

        DbHandler db = new DbHandler(context);
        Log.d("notifs", RemindNotifUtils.getTotalAlarms(context).length + " : " + db.getString("notifications", "value"));

        searchSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only speciality, city and region are filled in. The other search fields go as
                // empty strings, and Clinic_Region may be null.
                Intent intent = new Intent(context, SearchResult.class);
                intent.putExtra("SpecialityID", selectedSpeciality);
                intent.putExtra("Foghetakhasos", "");
                intent.putExtra("Gender", "");
                intent.putExtra("LastName", "");
                intent.putExtra("FirstName", "");
                intent.putExtra("MedicalID", "");
                intent.putExtra("Status", "");
                intent.putExtra("CityID", selectedCity);
                intent.putExtra("Clinic_Region", selectedRegionId);
                Log.d("selectedRegionId", selectedRegionId + "");

                // The context is cast to Activity, so this fragment must be hosted by an Activity.
                // The host is finished right after the search starts.
                context.startActivity(intent);

                ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                ((Activity) context).finish();


            }
        });


        mainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false, where the first load passes true. The flag reaches
                // ConnectionHelper only for lists not already held in the statics. The rebuilt
                // spinners show their placeholders, so the old choices are cleared with them.
                selectedCity = "";
                selectedCityId = 0;
                selectedRegionId = null;
                setSpinners(false);
                mainSwipe.setRefreshing(false);
            }
        });

        Root.showHelpBtn();


        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * getOffline is passed to ConnectionHelper unchanged; this method itself only decides whether
     * to fetch at all. If either regions or cities is missing, both are fetched again, with the
     * cities request started only after the regions answer has arrived. Specialities are handled
     * on their own and may load alongside.
     */
    private void setSpinners(final boolean getOffline) {
        if (regions == null || cities == null) {
            ConnectionHelper.getRegions(context, getOffline, new ConnectionHelper.listenersJsonObject() {
                @Override
                public void onPreDataGet() {
                    waiting.show();
                }

                @Override
                public void onDataGot(final JSONObject data) {
                    waiting.hide();
                    if (data == null) {
                        Statics.gotoActivity(context, NoConnection.class, false);
                    } else {
                        try {
                            // Cached before the cities request. If cities then comes back null, it
                            // stays null, and the next call fetches both lists again.
                            regions = data;
                            setRegionsSpinner(regions);
                            ConnectionHelper.getCities(context, getOffline, new ConnectionHelper.listenersJsonObject() {
                                @Override
                                public void onPreDataGet() {
                                    waiting.show();
                                }

                                @Override
                                public void onDataGot(JSONObject data) {
                                    // Assigned before the null check, so a null answer leaves the
                                    // cache empty and opens NoConnection.
                                    cities = data;
                                    waiting.hide();
                                    if (data == null) {
                                        Statics.gotoActivity(context, NoConnection.class, false);
                                    } else {
                                        try {
                                            setCitiesSpinner(data);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } else {
            Log.d("get offline", "regions off");
            try {
                // Both lists are cached, so the spinners are rebuilt without a request. The region
                // list is filtered by whatever selectedCityId holds at this point.
                setCitiesSpinner(cities);
                setRegionsSpinner(regions);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (specialities != null) {
            try {
                Log.d("get offline", "specialities off");
                setSpecialitySpinner(specialities);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ConnectionHelper.getSpecialities(context, getOffline, new ConnectionHelper.listenersJsonObject() {
                @Override
                public void onPreDataGet() {
                    waiting.show();
                }

                @Override
                public void onDataGot(final JSONObject data) {
                    specialities = data;
                    waiting.hide();
                    try {

                        setSpecialitySpinner(data);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    public void setSpecialitySpinner(JSONObject json) throws JSONException {

        // Disabled on every speciality load; only a city pick at a position above 0 enables it
        // again.
        regionSpinner.setEnabled(false);
        if (json == null) {
            Statics.gotoActivity(context, NoConnection.class, false);
        } else {

            // Insertion order fixes the spinner positions. The list holds the placeholder with an
            // empty id, then each group's title row with an empty id followed by its specialities,
            // indented by five spaces. For data {"A": {"7": "X"}} the rows are the placeholder,
            // "A" and "     X", with ids "", "" and "7". A repeated name keeps its first position
            // but takes the last id put.
            final LinkedHashMap<String, String> speciallList = new LinkedHashMap<>();

            speciallList.put("انتخاب تخصص", "");
            JSONObject data = json.getJSONObject("data");
            for (int k = 0; k < data.length(); k++) {
                JSONObject doctorGroup = json.getJSONObject("data").getJSONObject(data.names().getString(k));

                speciallList.put(data.names().getString(k), "");
                for (int i = 0; i < doctorGroup.length(); i++) {
                    speciallList.put("     " + doctorGroup.getString(doctorGroup.names().getString(i)), doctorGroup.names().getString(i));
                }
            }
            CustomSpinnerAdapterWithTitles speciallsadapter = new CustomSpinnerAdapterWithTitles(context, R.id.spinner_row_tv, speciallList, speciallSpinner, true);
            speciallSpinner.setAdapter(speciallsadapter);
            speciallSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The id comes from the row view's tag. keys is rebuilt from the same map, so
                    // position indexes the order the adapter shows.
                    selectedSpeciality = view.findViewById(R.id.spinner_row_tv).getTag().toString();
                    ArrayList<String> keys = new ArrayList<String>(speciallList.keySet());
                    // Only speciality rows carry the five-space indent. The closed spinner shows
                    // the name without it, so "     X" is displayed as "X". Placeholder and group
                    // rows are left as they are.
                    if (keys.get(position).startsWith("     ")) {
                        ((TextView) view.findViewById(R.id.spinner_row_tv)).setText(keys.get(position).substring(5, keys.get(position).length()));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }
    }

    /**
     * Expects data to be an array of objects with Name and CityID. A null argument opens
     * NoConnection instead of building the spinner.
     */
    public void setCitiesSpinner(final JSONObject jsonArrRaw) throws JSONException {
        if (jsonArrRaw == null) {
            Statics.gotoActivity(context, NoConnection.class, false);
        } else {


            LinkedHashMap<String, String> citiesList = new LinkedHashMap<>();
            final JSONArray jsonArr = jsonArrRaw.getJSONArray("data");

            citiesList.put("انتخاب استان", "");
            // Row p above 0 stands for jsonArr element p - 1, which holds while every Name is
            // distinct. A repeated Name would replace an earlier map entry and shift the rows
            // after it.
            for (int k = 0; k < jsonArr.length(); k++) {
                citiesList.put(jsonArr.getJSONObject(k).getString("Name"), jsonArr.getJSONObject(k).getString("CityID"));
            }

            CustomSpinnerAdapterWithTitles citiesadapter = new CustomSpinnerAdapterWithTitles(context, R.id.spinner_row_tv, citiesList, citySpinner, false);
            citySpinner.setAdapter(citiesadapter);

            // The listener is attached 500 ms after the adapter, so any selection the spinner
            // reports before then reaches no listener and leaves the stored choices unchanged.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            selectedCity = view.findViewById(R.id.spinner_row_tv).getTag().toString();
                            try {
                                if (position > 0) {
                                    regionSpinner.setEnabled(true);
                                    // CityID is parsed to an int for the region filter; for
                                    // example, row 3 reads element 2. A non-numeric id is logged
                                    // and leaves selectedCityId as it was.
                                    selectedCityId = Integer.parseInt(jsonArr.getJSONObject(position - 1).getString("CityID"));
                                } else {
                                    regionSpinner.setEnabled(false);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                // The region list is rebuilt on every city pick, filtered by
                                // selectedCityId, and the region chosen before is dropped.
                                selectedRegionId = null;
                                setRegionsSpinner(regions);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            }, 500);

        }
    }

    /**
     * Builds the region rows from data, an array of objects with CityID, RegionName and RegionID.
     * The placeholder goes first with an empty id, and a repeated RegionName keeps one row.
     */
    public void setRegionsSpinner(final JSONObject jsonArrRaw) throws JSONException {
        final LinkedHashMap<String, String> regionsList = new LinkedHashMap<>();
        final JSONArray jsonArr = jsonArrRaw.getJSONArray("data");
        regionsList.put("انتخاب منطقه", "");
        // With a city chosen, only entries whose CityID text equals the number in decimal are
        // kept; for example, selectedCityId 12 keeps entries with CityID "12". With 0, every
        // region is listed.
        if (selectedCityId != 0) {
            for (int k = 0; k < jsonArr.length(); k++) {
                if (jsonArr.getJSONObject(k).getString("CityID").equals(String.valueOf(selectedCityId))) {
                    regionsList.put(jsonArr.getJSONObject(k).getString("RegionName"), jsonArr.getJSONObject(k).getString("RegionID"));
                }
            }
        } else {
            for (int k = 0; k < jsonArr.length(); k++) {
                regionsList.put(jsonArr.getJSONObject(k).getString("RegionName"), jsonArr.getJSONObject(k).getString("RegionID"));
            }
        }

        CustomSpinnerAdapterWithTitles regionsadapter = new CustomSpinnerAdapterWithTitles(context, R.id.spinner_row_tv, regionsList, regionSpinner, false);
        regionSpinner.setAdapter(regionsadapter);

        // Attached after 500 ms like the city listener. Each rebuild installs a new listener that
        // holds the new regionsList.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // the shown list may be filtered by city, so read the choice from it rather than from jsonArr
                        if (position > 0) {
                            // Row p above 0 is the p-th key of the map; position 0 is the
                            // placeholder and clears the choice.
                            ArrayList<String> names = new ArrayList<String>(regionsList.keySet());
                            selectedRegion = names.get(position);
                            selectedRegionId = regionsList.get(selectedRegion);
                        } else {
                            selectedRegionId = null;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }, 500);

    }

}
