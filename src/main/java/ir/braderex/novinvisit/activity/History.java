/*
 * Lists the user's reserves as row views inside a swipe-to-refresh container and handles a double
 * back press that leaves for the home screen. onCreateView binds the views and loads once with
 * true as the request flag; a swipe reloads with false. Each load removes the rows added before,
 * then fills the container from the JSON array or shows the empty-state view.
 */
package ir.braderex.novinvisit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.ConnectionHelper;

import models.ReservesBlock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History extends Fragment {

    LinearLayout dataContainer;
    RelativeLayout noDataRelative;
    Context context;
    SwipeRefreshLayout swipeLayout;
    private ViewGroup root;

    public static Fragment newInstance(Context context) {
        return new History();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.activity_history, null);
        context = root.getContext();


        swipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeLayout);
        mainScroll = (ScrollView) root.findViewById(R.id.mainScroll);
        dataContainer = (LinearLayout) root.findViewById(R.id.container);
        noDataRelative = (RelativeLayout) root.findViewById(R.id.noDataRelative);

        swipeLayout.setColorSchemeResources(R.color.baseColor);
        refreshData(true);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refreshData(false);

            }
        });
        return root;
    }

    /**
     * getOffline is passed on unchanged to ConnectionHelper.getMyReserves.
     */
    public void refreshData(boolean getOffline) {

        ConnectionHelper.getMyReserves(context, getOffline, new ConnectionHelper.listenersJsonArray() {
            @Override
            public void onPreDataGet() {
                // drop previously shown reserves, keeping the first child
                dataContainer.removeViewsInLayout(1, dataContainer.getChildCount() - 1);
                swipeLayout.setRefreshing(true);
            }

            @Override
            public void onDataGot(JSONArray data) {
                swipeLayout.setRefreshing(false);

                // Null data, an empty array and a parse error all end with the empty-state view
                // shown; after a parse error, rows added before the bad entry stay.
                if (data != null) {
                    try {
                        noDataRelative.setVisibility(View.GONE);

                        for (int k = 0; k < data.length(); k++) {
                            JSONObject currentReserve = data.getJSONObject(k);
                            // Status is read as an int and passed with the names, date and time to
                            // build each row.
                            View reserveBlock = ReservesBlock.getReserveBlock(context,dataContainer
                                    ,currentReserve.getString("DoctorName"),currentReserve.getString("ServiceName"),
                                    currentReserve.getString("VisitDate"),currentReserve.getString("VisitTime"),currentReserve.getInt("Status"));

                            dataContainer.addView(reserveBlock);
                        }

                        if (data.length() == 0)
                            noDataRelative.setVisibility(View.VISIBLE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        noDataRelative.setVisibility(View.VISIBLE);
                    }
                } else {
                    noDataRelative.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public ScrollView mainScroll;

    /**
     * Delegates to exit, where the double-press logic lives.
     */
    public void onBackPressed() {
        exit();
    }

    /**
     * True for two seconds after a back press; a second press while it is set leaves for the home
     * screen.
     */
    protected boolean exit_click;

    public void exit() {
        if (exit_click) {

            // Starting the home category in a new task sends the app to the background rather than
            // finishing it.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Toast.makeText(context, "جهت خروج ، یکبار دیگر بازگشت را فشار دهید", Toast.LENGTH_SHORT).show();
        }
        // Set after the check, so the first press only shows the hint toast.
        exit_click = true;
        // reset the exit flag after two seconds
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                exit_click = false;
            }
        }, 2000);

    }
}
