/*
 * Shows a white dialog that lists reservation dates seven to a page, one table row per date. The
 * constructor copies the map's keys into reserveDates in the map's order, then draws page 1. The
 * next and previous image buttons change currentPage and redraw. fillTable reads each key as
 * Persian "year/month/day", uses Roozh to get its weekday name, and writes that name and the bold
 * date into the first cell of a row.
 */
package ir.braderex.novinvisit.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import ir.braderex.novinvisit.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

public class onlineReserveDialog {

	Dialog dialog;
	/**
	 * These are the seven rows of the table, indexed by position on the page (0 to 6), not by
	 * weekday.
	 */
	TableRow days[] = new TableRow[7];
	LinkedHashMap<String, ArrayList<String>> reserves;
	List<String> reserveDates;
	Context context;
	/**
	 * currentPage counts from 1.
	 */
	int currentPage = 1, calPages, doctorId = 0;

	public onlineReserveDialog(Context context,
			LinkedHashMap<String, ArrayList<String>> reserves, int doctorId) {
		this.doctorId = doctorId;
		this.context = context;
		this.reserves = reserves;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.color.white);
		dialog.getWindow().setContentView(R.layout.onlinereserve_layout);

		reserveDates = new Vector<String>();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface arg0) {
				// Width is 3.7 times a quarter of Core.width, with the quarter cut to an int
				// first. For example, 1080 gives 270, and 3.7 × 270 gives 999.
				dialog.getWindow().setLayout(
						(int) (3.7f * (int) (Core.width / 4f)),
						WindowManager.LayoutParams.WRAP_CONTENT);

			}
		});

		days[0] = (TableRow) dialog.findViewById(R.id.first_day_of_week);
		days[1] = (TableRow) dialog.findViewById(R.id.second_day_of_week);
		days[2] = (TableRow) dialog.findViewById(R.id.third_day_of_week);
		days[3] = (TableRow) dialog.findViewById(R.id.forth_day_of_week);
		days[4] = (TableRow) dialog.findViewById(R.id.fifth_day_of_week);
		days[5] = (TableRow) dialog.findViewById(R.id.sixth_day_of_week);
		days[6] = (TableRow) dialog.findViewById(R.id.seventh_day_of_week);

		ImageView next_page_iv = (ImageView) dialog
				.findViewById(R.id.onlineReserve_Layout_nextPage_btn);

		next_page_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// only advance while dates remain beyond the current page
				if (currentPage * 7 < reserveDates.size()) {
					currentPage++;
					fillTable(currentPage);
				}
			}
		});
		ImageView prv_page_iv = (ImageView) dialog
				.findViewById(R.id.onlineReserve_Layout_prvPage_btn);

		prv_page_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves back only from page 2 or later, so currentPage never drops below 1.
				if (currentPage - 1 > 0) {
					currentPage--;
					fillTable(currentPage);
				}
			}
		});

		int i = 0;
		// A LinkedHashMap returns its keys in insertion order, so the pages follow the order in
		// which the caller added the dates.
		for (String tmp : reserves.keySet()) {
			reserveDates.add(tmp);
			i++;
		}

		// The cast truncates, so a partial last page is not counted. For example, 10 dates give 1
		// and 14 give 2.
		this.calPages = (int) (i / 7f);

		fillTable(currentPage);
	}

	private void fillTable(int page) {
		resetTable();
		// Page p shows the indices from (p-1)*7 up to min(p*7, size)-1. For example, page 2 with
		// 10 dates shows indices 7 to 9 in rows 0 to 2.
		int lastItemIndex = page * 7;

		if (reserveDates.size() < lastItemIndex)
			lastItemIndex = reserveDates.size();

		Log.d("lastItemIndex", lastItemIndex + ".");

		int k = 0;

		Roozh cal = new Roozh();
		for (int i = (page - 1) * 7; i < lastItemIndex; i++) {

			ArrayList<String> reserveTimes = reserves.get(reserveDates.get(i));

			String PDate = reserveDates.get(i);

			// Each key must have three numeric parts split by "/". Otherwise parseInt throws
			// NumberFormatException, or the index throws ArrayIndexOutOfBoundsException.
			cal.PersianToGregorian(Integer.parseInt(PDate.split("/")[0]),
					Integer.parseInt(PDate.split("/")[1]),
					Integer.parseInt(PDate.split("/")[2]));

			((TextView) days[k].getChildAt(0)).setText(cal
					.getPersianDayOfWeek());

			// The date is put on a new line under the weekday name, and Html.fromHtml makes it
			// bold.
			Spanned js = Html.fromHtml("<b>" + reserveDates.get(i) + "</b>");
			((TextView) days[k].getChildAt(0)).append("\n");
			((TextView) days[k].getChildAt(0)).append(js);

			for (int j = 0; j < reserveTimes.size(); j++) {

			}
			k++;
		}
	}

	private String getPersianDayName(String gDayName) {
		// Maps three-letter English day abbreviations to Persian day names. Any other input gives
		// an empty string.
		return gDayName.equals("Sat") ? "شنبه" : gDayName.equals("Sun") ? "یک شنبه"
				: gDayName.equals("Mon") ? "دو شنبه" : gDayName.equals("Tue") ? "سه شنبه"
						: gDayName.equals("Wed") ? "چهار شنبه" : gDayName.equals("Thu") ? "پنج شنبه"
								: gDayName.equals("Fri") ? "جمعه" : "";

	}

	/**
	 * Rows that fillTable does not fill on a short page keep the first line of their earlier text.
	 */
	public void resetTable() {
		for (int i = 0; i < 7; i++) {
			// Removes every child except the last one, so the remaining TextView is then at index
			// 0.
			if (days[i].getChildCount() > 1)
				days[i].removeViewsInLayout(0, days[i].getChildCount() - 1);

			((TextView) days[i].getChildAt(0))
					.setText(((TextView) days[i].getChildAt(0)).getText()
							.toString().split("\n")[0] + "\n");

			((TextView) days[i].getChildAt(0)).setGravity(Gravity.CENTER);
		}
	}

	public void show() {
		dialog.show();
	}
}
