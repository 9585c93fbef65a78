/*
 * Feeds a list of strings to a Spinner, treating position 0 as a hint that can never be selected.
 * Each row is inflated fresh from spinner_rows in both the closed and drop-down views, then styled
 * with the font from Statics at 14dip. In the drop-down only, the hint row is drawn in a lighter
 * color and centered.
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

public class CustomSpinnerAdapter extends ArrayAdapter<String> {

	/**
	 * Private copy filled in the constructor; getCount and every row read only this copy, so later
	 * changes to the caller's list do not show up here.
	 */
	ArrayList<String> objects = new ArrayList<String>();
	Context context;
	LayoutInflater inflater;
	Spinner spinner;
	View rowView;
	Statics statics;
	public Typeface tf;

	public CustomSpinnerAdapter(Context context, int txtViewResourceId,
								ArrayList<String> objects, Spinner spinner) {
		super(context, txtViewResourceId, objects);
		this.context = context;


		this.spinner = spinner;

		// The font is fetched once per adapter and reused for every row.
		this.tf=Statics.getDefaultFont(context);

		this.objects.addAll(objects);

		// Replaces any listener already on the spinner with one whose bodies are empty; a caller
		// that needs selection callbacks must set its own after building the adapter.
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
		return objects.size();
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup parent) {
		return getCustomView(position, cnvtView, parent, true);
	}

	@Override
	public View getView(int position, View cnvtView, ViewGroup parent) {
		return getCustomView(position, cnvtView, parent, false);
	}

	/**
	 * convertView is ignored, so a new row is inflated on every call. The context must be an
	 * Activity, or the cast throws ClassCastException.
	 */
	public View getCustomView(final int position, View convertView,
							  ViewGroup parent, boolean isDropDownView) {
		inflater = ((Activity) context).getLayoutInflater();
		rowView = inflater.inflate(R.layout.spinner_rows, parent, false);

		TextView main_text = (TextView) rowView
				.findViewById(R.id.spinner_row_tv);
		main_text.setText(objects.get(position));

		main_text
				.setTextColor(Color.parseColor("#444444"));


		main_text.setTypeface(tf);

		main_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);

		// the first row acts as a disabled hint in the drop-down list
		if (isDropDownView && position == 0) {
			main_text.setTextColor(Color.parseColor("#aaaaaa"));
			main_text.setActivated(false);

			main_text.setGravity(Gravity.CENTER);

		}

		return rowView;

	}
	@Override
	public boolean isEnabled(int position) {
		// With a list such as ["Pick one", "A", "B"], only "A" and "B" can be chosen, so callers
		// must reserve index 0 for the hint.
		if (position == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returning false makes the list consult isEnabled for each position.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
}
