/*
 * Shows the keys of a LinkedHashMap in a Spinner, in the map's insertion order, and stores each
 * matching value as the tag of its row's TextView. When hasTitles is true, only keys that start
 * with five spaces can be selected; other keys are title rows, drawn in a lighter grey and
 * disabled. Position 0 also gets its own look: in the closed view it is greyed and right-aligned,
 * and in the drop-down it is centered. Rows are inflated fresh from spinner_rows on each call, and
 * the constructor installs a selection listener on the spinner that does nothing.
 */
package ir.braderex.novinvisit.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import ir.braderex.novinvisit.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CustomSpinnerAdapterWithTitles extends ArrayAdapter<String> {

	LinkedHashMap<String, String> data = new LinkedHashMap<>();
	ArrayList<String> keys = new ArrayList<>();
	ArrayList<String> values = new ArrayList<>();
	boolean hasTitles = false;
	Context context;
	LayoutInflater inflater;
	Spinner spinner;
	View rowView;
	public Typeface tf;

	public CustomSpinnerAdapterWithTitles(Context context, int txtViewResourceId,
										  LinkedHashMap<String, String> data, Spinner spinner, boolean hasTitles) {
		// The superclass gets its own list of the keys, separate from the keys field read by
		// getCount and the rows.
		super(context, txtViewResourceId, new ArrayList<String>(data.keySet()));

		// keys and values come from the same map in the same iteration order, so keys.get(i) and
		// values.get(i) always belong to one entry. Because map keys are unique, each label
		// appears only once.
		this.keys = new ArrayList<>(data.keySet());
		this.hasTitles = hasTitles;
		this.values = new ArrayList<>(data.values());

		this.context = context;


		this.spinner = spinner;

		this.tf = Statics.getDefaultFont(context);


		// Overwrites any earlier listener on the spinner with empty callbacks; set a real one
		// after constructing the adapter.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	public int getCount() {
		return keys.size();
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup parent) {
		return getCustomView(position, cnvtView, parent, true);
	}

	@Override
	public View getView(int position, View cnvtView, ViewGroup parent) {
		return getCustomView(position, cnvtView, parent, false);
	}

	public View getCustomView(final int position, View convertView,
							  ViewGroup parent, boolean isDropDownView) {

		// Context must be an Activity for this cast; convertView is not reused.
		inflater = ((Activity) context).getLayoutInflater();
		rowView = inflater.inflate(R.layout.spinner_rows, parent, false);

		TextView main_text = (TextView) rowView
				.findViewById(R.id.spinner_row_tv);
		main_text.setText(keys.get(position));
		// The map value behind this label rides on the TextView as its tag, so code holding the
		// row can read it back.
		main_text.setTag(values.get(position));


		// items indented with five spaces are selectable; the rest are titles
		if (hasTitles) {
			// Only exactly five leading spaces count: "     Item" is drawn as a selectable item,
			// while "    Item", with four spaces, is drawn as a title.
			if (keys.get(position).startsWith("     ")) {
				main_text
						.setTextColor(Color.parseColor("#444444"));
			} else {
				main_text
						.setTextColor(Color.parseColor("#777777"));
			}
		} else {
			main_text.setTextColor(Color.parseColor("#444444"));

		}




		main_text.setTypeface(tf);

		main_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		// This runs after the coloring above and overrides it in the closed view. In the
		// drop-down, position 0 keeps its title or item color and is only centered.
		if (!isDropDownView && position == 0) {
			main_text.setTextColor(Color.parseColor("#aaaaaa"));
			main_text.setActivated(false);
			main_text.setGravity(Gravity.RIGHT);
		} else if (isDropDownView && position == 0) {
			main_text.setGravity(Gravity.CENTER);
		}

		return rowView;

	}
	@Override
	public boolean isEnabled(int position) {
		// Without titles, every row is enabled, position 0 included. With titles, position 0 is
		// enabled only if its key is indented.
		if (hasTitles) {
			if (keys.get(position).startsWith("     ")) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}

	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}


	//	enums
	public enum spinnerColor {	Grey, Red }
}
