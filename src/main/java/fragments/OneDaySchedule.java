/*
 * Fragment for one day's page of checkbox rows, where each box's tag is a time string and the list
 * of ticked tags is the page's result. onCreateView inflates six rows and passes each to
 * setListeners. setListeners ticks the boxes whose tag is already in times and attaches a click
 * listener that adds or removes that tag. The owning screen reads the selections through getTimes,
 * so the list is state shared between the click handlers and that reader.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import ir.braderex.novinvisit.R;

import java.util.ArrayList;

public class OneDaySchedule extends Fragment {


    private LinearLayout row1;
    private LinearLayout row2;
    private LinearLayout row3;
    private LinearLayout row4;
    private LinearLayout row5;
    private LinearLayout row6;


    private Context context;
    public String dayName = "";


    /**
     * Holds the tags of the checked boxes. Each click that checks a box adds its tag, and
     * unchecking removes one matching entry.
     */
    private ArrayList<String> times;


    /**
     * Creates the list on demand, so a page whose onCreate has not run yet reports an empty list
     * instead of null.
     */
    public ArrayList<String> getTimes() {
        if (times == null)
            times = new ArrayList<String>();
        return times;
    }

    /**
     * Every child of the row is cast to CheckBox and must carry a non-null tag. A listener is
     * attached only when the box has none, so a second call on the same row keeps a single
     * listener.
     */
    private void setListeners(LinearLayout row) {

        for (int k = 0; k < row1.getChildCount(); k++) {
            CheckBox checkBox = (CheckBox) row.getChildAt(k);

            if (times.contains(checkBox.getTag().toString())) {
                Log.d(dayName + " tag " + times.size(), checkBox.getTag().toString());
                checkBox.setChecked(true);
            }
            if (!checkBox.hasOnClickListeners())
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkBox.isChecked())
                            times.add(checkBox.getTag().toString());
                        else
                            times.remove(checkBox.getTag().toString());
                    }
                });
        }


    }


    public OneDaySchedule newInstance() {

        return new OneDaySchedule();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

        // A fresh list on each creation discards earlier selections.
        times = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_doctor_schedule, container, false);

        // The list is kept when the view is rebuilt without a new onCreate, so the rows below are
        // re-ticked from it.
        if (times == null)
            times = new ArrayList<>();


        row1 = (LinearLayout) view.findViewById(R.id.row1);
        row2 = (LinearLayout) view.findViewById(R.id.row2);
        row3 = (LinearLayout) view.findViewById(R.id.row3);
        row4 = (LinearLayout) view.findViewById(R.id.row4);
        row5 = (LinearLayout) view.findViewById(R.id.row5);
        row6 = (LinearLayout) view.findViewById(R.id.row6);

        setListeners(row1);
        setListeners(row2);
        setListeners(row3);
        setListeners(row4);
        setListeners(row5);
        setListeners(row6);


        return view;

    }
}
