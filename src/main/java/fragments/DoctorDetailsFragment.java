/*
 * Builds a fragment that lists one doctor's record rows, one row per entry with an icon and a
 * "label : text" line. newInstance stores the doctor id in the arguments. onCreate reads it back,
 * and onCreateView inflates the layout and, when Statics reports a connection, asks
 * ConnectionHelper for the doctor's data. The listener's callbacks show and hide the refresh
 * spinner, then append rows to giftsContainer. They use either the first JSON object returned or
 * five fixed placeholder rows.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.ConnectionHelper;
import ir.braderex.novinvisit.utils.DoctorBlock;
import ir.braderex.novinvisit.utils.Statics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the award and qualification rows for one doctor, fetched from the server by its doctor id.
 * Without a network connection no rows are shown.
 */
public class DoctorDetailsFragment extends Fragment{
    /**
     * Taken in onCreate and reused later inside the async callbacks to build rows.
     */
    private Context context;
    /**
     * Read from the "doctorId" argument and used as the id for the request.
     */
    private int doctorId;
    /**
     * Parent that receives every row; rows are only appended, never removed.
     */
    private LinearLayout giftsContainer;
    /**
     * Used only as a loading indicator, never as a pull-to-refresh control.
     */
    private SwipeRefreshLayout mainSwipe;

    /**
     * Pass doctorId through the arguments Bundle so onCreate can read it back when the fragment is
     * recreated.
     */
    public static DoctorDetailsFragment newInstance(int doctorId){
        DoctorDetailsFragment fragment = new DoctorDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("doctorId", doctorId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires construction through newInstance or arguments set some other way: with no
        // arguments Bundle this line fails, and a Bundle lacking the key yields id 0.
        doctorId = getArguments().getInt("doctorId");
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_doctor_details, container, false);
        giftsContainer = (LinearLayout) view.findViewById(R.id.giftsContainer);
        mainSwipe = (SwipeRefreshLayout) view.findViewById(R.id.mainSwipe);
        // Disabling the gesture means the spinner appears only when onPreDataGet turns it on.
        mainSwipe.setEnabled(false);

        if (Statics.haveNetworkConnection(context)){
            ConnectionHelper.getDoctorGifts(context, doctorId, new ConnectionHelper.listenersJsonArray() {
                @Override
                public void onPreDataGet() {
                    // Posting queues the colour and spinner change on the view's message queue
                    // instead of applying it inline.
                    mainSwipe.post(new Runnable() {
                        @Override
                        public void run() {
                            mainSwipe.setColorSchemeResources(R.color.baseColor);
                            mainSwipe.setRefreshing(true);
                        }
                    });
                }

                @Override
                public void onDataGot(JSONArray data) {
                    // The spinner is stopped before parsing, so it stops whether or not the data
                    // yields rows.
                    mainSwipe.post(new Runnable() {
                        @Override
                        public void run() {
                            mainSwipe.setRefreshing(false);
                        }
                    });

                    if (data != null && data.length() > 0){
                        try {
                            // Only the first object of the array is read; its keys become the
                            // rows, in the order names() returns them.
                            JSONObject achivs = data.getJSONObject(0);
                            JSONArray names = achivs.names();
                            for (int k = 0; k < achivs.length(); k++) {
                                String name = "";
                                String des = "";
                                String key = names.getString(k);
                                // A missing or unconvertible value throws JSONException, which
                                // ends the loop; rows already added stay in place.
                                des = achivs.getString(names.getString(k));
                                if (des.length() == 0) {
                                    des = "";
                                }
                                int iconResId = 0;
                                // Each known key picks an icon and a fixed label. Any other key
                                // leaves iconResId at 0 and name empty, so its row text starts
                                // with " : ".
                                if (key.equals("Education")) {
                                    iconResId = R.drawable.img_tahsilat;
                                    name = "تحصیلات";
                                } else if (key.equals("Skills")) {
                                    iconResId = R.drawable.img_maharat;
                                    name = "مهارت های پزشکی";
                                } else if (key.equals("Boards")) {
                                    iconResId = R.drawable.img_boards;
                                    name = "بردهای تخصصی";
                                } else if (key.equals("Books")) {
                                    iconResId = R.drawable.img_talifat;
                                    name = "تألیفات";
                                } else if (key.equals("prises")) {
                                    iconResId = R.drawable.img_prises;
                                    name = "جوایز و افتخارات";
                                }

                                // Row text is "label : value"; for example, key "Books" with value
                                // "X" gives the img_talifat icon and the text for that label
                                // followed by " : X".
                                View row = DoctorBlock.getDoctorGiftsRow(context, iconResId, giftsContainer, name + " : " + des);
                                giftsContainer.addView(row);
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged; the spinner is already off and no
                            // fallback rows are shown.
                            e.printStackTrace();
                        }
                    }else {
                        // No data from the server: show the default rows
                        for (int k = 0 ; k < 5 ; k++){
                            String name = "";
                            String des = "";
                            if (des.length() == 0){
                                des = "";
                            }

                            int iconResId = 0;
                            if (k == 0){
                                iconResId = R.drawable.img_tahsilat;
                                name = "تحصیلات";
                                des = "تحصیلات پزشک";
                            }else if (k == 1){
                                iconResId = R.drawable.img_maharat;
                                name = "مهارت های پزشکی";
                                des = "مهارت های پزشکی";
                            }else if (k == 2){
                                iconResId = R.drawable.img_boards;
                                name = "بردهای تخصصی";
                                des = "بردهای تخصصی پزشک";
                            }else if (k == 3){
                                iconResId = R.drawable.img_talifat;
                                name = "تألیفات";
                                des = "تألیفات پزشک";
                            }else if (k == 4){
                                iconResId = R.drawable.img_prises;
                                name = "جوایز و افتخارات";
                                des = "جوایز و افتخارات پزشک";
                            }

                            View row = DoctorBlock.getDoctorGiftsRow(context, iconResId, giftsContainer, name + " : " + des);
                            giftsContainer.addView(row);
                        }
                    }

                }
            });
        }


        return view;
    }
}
