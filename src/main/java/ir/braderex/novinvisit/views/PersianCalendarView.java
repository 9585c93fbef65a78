/*
 * A FrameLayout that draws a month grid for the Persian calendar. initView inflates
 * persian_calendar and collects 37 day cells, the month and year labels and the next and previous
 * buttons. No day is drawn until setStartDate, a month button or setOnDrawCalendar runs.
 * refreshCalendar stores the year and month and uses Roozh to find the weekday of day 1 and the
 * month length. fillCalendar then blanks every cell and fills cells from that weekday offset on.
 * Each filled cell gets Persian digits, a tag holding the day number and a "year-month-day" key in
 * daysHashMap. onDrawCalendar is called for each filled cell. onDaySelect gets the shown year and
 * month, the clicked cell's tag as the day, and the month name.
 */
package ir.braderex.novinvisit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.Roozh;
import ir.braderex.novinvisit.utils.Statics;

import java.util.LinkedHashMap;

public class PersianCalendarView extends FrameLayout {

	/**
	 * A day's cell is at the index (weekday of day 1) + day - 1.
	 */
	TextView monthTV, calYear, days[];
	Button calNextMonth, calPrevMonth;
	/**
	 * These defaults apply until setStartDate is called. currentMonth is in the range 1 to 12.
	 */
	int currentYear = 1395, currentMonth = 1, currentDay = 1;
	String currentMonthName = "";
	Roozh cal = new Roozh();
	onDrawCalendar onDrawListener = null;
	/**
	 * Keys use unpadded numbers, such as "1395-1-5". The map is rebuilt on each fill, so only days
	 * of the shown month resolve.
	 */
	LinkedHashMap<String, TextView> daysHashMap = new LinkedHashMap<>();
	Context context;

	public PersianCalendarView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public PersianCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public PersianCalendarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		View view = inflate(getContext(), R.layout.persian_calendar, null);
		monthTV = (TextView) view.findViewById(R.id.calMonth);
		calYear = (TextView) view.findViewById(R.id.calYear);
		calNextMonth = (Button) view.findViewById(R.id.calNextMonth);
		calPrevMonth = (Button) view.findViewById(R.id.calPrevMonth);

		days = new TextView[37];

		this.days[0] = ((TextView) view.findViewById(R.id.calDay1));
		this.days[1] = ((TextView) view.findViewById(R.id.calDay2));
		this.days[2] = ((TextView) view.findViewById(R.id.calDay3));
		this.days[3] = ((TextView) view.findViewById(R.id.calDay4));
		this.days[4] = ((TextView) view.findViewById(R.id.calDay5));
		this.days[5] = ((TextView) view.findViewById(R.id.calDay6));
		this.days[6] = ((TextView) view.findViewById(R.id.calDay7));
		this.days[7] = ((TextView) view.findViewById(R.id.calDay8));
		this.days[8] = ((TextView) view.findViewById(R.id.calDay9));
		this.days[9] = ((TextView) view.findViewById(R.id.calDay10));
		this.days[10] = ((TextView) view.findViewById(R.id.calDay11));
		this.days[11] = ((TextView) view.findViewById(R.id.calDay12));
		this.days[12] = ((TextView) view.findViewById(R.id.calDay13));
		this.days[13] = ((TextView) view.findViewById(R.id.calDay14));
		this.days[14] = ((TextView) view.findViewById(R.id.calDay15));
		this.days[15] = ((TextView) view.findViewById(R.id.calDay16));
		this.days[16] = ((TextView) view.findViewById(R.id.calDay17));
		this.days[17] = ((TextView) view.findViewById(R.id.calDay18));
		this.days[18] = ((TextView) view.findViewById(R.id.calDay19));
		this.days[19] = ((TextView) view.findViewById(R.id.calDay20));
		this.days[20] = ((TextView) view.findViewById(R.id.calDay21));
		this.days[21] = ((TextView) view.findViewById(R.id.calDay22));
		this.days[22] = ((TextView) view.findViewById(R.id.calDay23));
		this.days[23] = ((TextView) view.findViewById(R.id.calDay24));
		this.days[24] = ((TextView) view.findViewById(R.id.calDay25));
		this.days[25] = ((TextView) view.findViewById(R.id.calDay26));
		this.days[26] = ((TextView) view.findViewById(R.id.calDay27));
		this.days[27] = ((TextView) view.findViewById(R.id.calDay28));
		this.days[28] = ((TextView) view.findViewById(R.id.calDay29));
		this.days[29] = ((TextView) view.findViewById(R.id.calDay30));
		this.days[30] = ((TextView) view.findViewById(R.id.calDay31));
		this.days[31] = ((TextView) view.findViewById(R.id.calDay32));
		this.days[32] = ((TextView) view.findViewById(R.id.calDay33));
		this.days[33] = ((TextView) view.findViewById(R.id.calDay34));
		this.days[34] = ((TextView) view.findViewById(R.id.calDay35));
		this.days[35] = ((TextView) view.findViewById(R.id.calDay36));
		this.days[36] = ((TextView) view.findViewById(R.id.calDay37));

		calNextMonth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToNextMonth();
			}
		});

		calPrevMonth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPrevMonth();
			}
		});
		addView(view);
	}

	public TextView[] getDays() {
		return days;
	}

	/**
	 * Returns null for any date outside the month currently drawn.
	 */
	public TextView getDayTextView(int y, int m, int d) {
		return this.daysHashMap.get(y + "-" + m + "-" + d);
	}

	onDaySelect onDayClick = null;

	/**
	 * Binds every cell once. Cells with no day are disabled in fillCalendar, and a cell with no
	 * tag reports day 0.
	 */
	public void setOnDaySelectListener(final onDaySelect onDaySelect) {
		onDayClick = onDaySelect;
		for (int i = 0; i < days.length; i++) {
			final TextView currentTV = days[i];
			final int index = i;
			currentTV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The day is read from the tag at click time, so these listeners stay correct
					// after a month change without rebinding.
					onDaySelect.onDaySelect(
							currentYear,
							currentMonth,
							(currentTV.getTag() == null ? 0 : Integer
									.parseInt(currentTV.getTag().toString())),
							currentMonthName, days[index], days);
				}
			});
		}
	}

	public void goToNextMonth() {
		// Month 12 wraps to month 1 of the next year, and month 1 in goToPrevMonth wraps to month
		// 12 of the year before.
		if (currentMonth != 12) {
			refreshCalendar(currentYear, currentMonth + 1);
		} else {
			refreshCalendar(currentYear + 1, 1);
		}
	}

	public void goToPrevMonth() {
		if (currentMonth != 1) {
			refreshCalendar(currentYear, currentMonth - 1);
		} else {
			refreshCalendar(currentYear - 1, 12);
		}
	}

	/**
	 * Maps 1 to 12 to the Persian month names. Any other value gives an empty string.
	 */
	public String getMonthName(int currentMonth) {
		String monthName = "";

		switch (currentMonth) {
		case 1:
			monthName = "فروردین";
			break;
		case 2:
			monthName = "اردیبهشت";
			break;
		case 3:
			monthName = "خرداد";
			break;
		case 4:
			monthName = "تیر";
			break;
		case 5:
			monthName = "مرداد";
			break;
		case 6:
			monthName = "شهریور";
			break;
		case 7:
			monthName = "مهر";
			break;
		case 8:
			monthName = "آبان";
			break;
		case 9:
			monthName = "آذر";
			break;
		case 10:
			monthName = "دی";
			break;
		case 11:
			monthName = "بهمن";
			break;
		case 12:
			monthName = "اسفند";
			break;
		}

		return monthName;
	}

	/**
	 * Takes Roozh's getDayOfWeek numbering, 0 (Saturday) to 6 (Friday). Any other value gives "".
	 */
	public String getDayName(int day) {
		String dayName = "";

		switch (day) {
		case 0:
			dayName = "شنبه";
			break;
		case 1:
			dayName = "یکشنبه";
			break;
		case 2:
			dayName = "دوشنبه";
			break;
		case 3:
			dayName = "سه شنبه";
			break;
		case 4:
			dayName = "چهارشنبه";
			break;
		case 5:
			dayName = "پنج شنبه";
			break;
		case 6:
			dayName = "جمعه";
			break;
		}

		return dayName;
	}

	/**
	 * The cell is looked up before the fields change, so the date must be in the month drawn now,
	 * or a null cell makes setBackgroundColor throw. setOnDaySelectListener must have run, or
	 * onDayClick is null. The grid is not redrawn, and cells selected earlier keep their orange
	 * background.
	 */
	public void setSelectedDay(int year, int month, int day) {
		getDayTextView(year, month, day)
				.setBackgroundColor(getResources().getColor(R.color.orange));
		currentDay = day;
		currentMonth = month;
		currentYear = year;
		currentMonthName = getMonthName(currentMonth);
		onDayClick.onDaySelect(year, month, day, currentMonthName,
				getDayTextView(year, month, day), days);
	}

	public void setStartDate(int startYear, int startMonth) {
		this.currentYear = startYear;
		this.currentMonth = startMonth;
		currentDay = 1;
		refreshCalendar(currentYear, currentMonth);
	}

	private void refreshCalendar(int year, int month) {

		// These fields must be set before fillCalendar, which uses them for the map keys and the
		// listener arguments.
		currentMonth = month;
		currentYear = year;
		currentMonthName = getMonthName(currentMonth);
		monthTV.setText(getMonthName(month));
		calYear.setText("" + year);

		// The weekday of day 1 (0 for Saturday, as getDayName documents) is the offset of day 1 in
		// the grid.
		cal.PersianToGregorian(year, month, 1);
		int firstDayOfWeek = cal.getDayOfWeek();

		// Converts back to Persian before reading getLastDayOfMonth, which gives the number of
		// days to fill.
		cal.GregorianToPersian(cal.getYear(), cal.getMonth(), cal.getDay());

		int lastDay = cal.getLastDayOfMonth();
		Log.d("firstDayOfWeek", firstDayOfWeek + "");
		Log.d("lastDay", lastDay + "");

		fillCalendar(firstDayOfWeek,lastDay);
	}

	/**
	 * Redraws the current month at once, so the new listener also styles the cells already on
	 * screen.
	 */
	public void setOnDrawCalendar(onDrawCalendar onDraw) {
		onDrawListener = onDraw;
		
		// As in refreshCalendar, the month's first day sets the offset.
		cal.PersianToGregorian(currentYear, currentMonth, 1);
		int firstDayOfWeek = cal.getDayOfWeek();
		cal.GregorianToPersian(cal.getYear(), cal.getMonth(), cal.getDay());
		int lastDay = cal.getLastDayOfMonth();
		fillCalendar(firstDayOfWeek, lastDay);
	}
	
	private void fillCalendar(int firstDayOfWeek,int lastDay)
	{
		daysHashMap = new LinkedHashMap<>();
		
		// Every cell starts blank, disabled and without the background of a day or a selection, so
		// only cells holding a day can be clicked.
		for (int i = 0; i < days.length; i++) {
			days[i].setText("");
			days[i].setBackgroundResource(0);
			days[i].setEnabled(false);
		}

		int d = 1;
		// Fills the cells from firstDayOfWeek to firstDayOfWeek + lastDay - 1. For example, an
		// offset of 6 and 31 days fills cells 6 to 36, which is the last of the 37 cells.
		for (int i = firstDayOfWeek; i <= lastDay + firstDayOfWeek - 1; i++) {

			days[i].setText(Statics.getPersianNumber("" + d));
			days[i].setBackgroundResource(R.drawable.utils_dark_white_btn);
			days[i].setTag("" + d);
			
			daysHashMap.put(currentYear + "-" + currentMonth + "-" + d, days[i]);
			

			days[i].setEnabled(true);

			// The listener is called after the default background and the enabling, so it can
			// override both.
			if (onDrawListener != null)
				onDrawListener.onDrawCalDays(days[i], currentYear, currentMonth,
						d);

			d++;
		}
	}

	public interface onDrawCalendar {
		void onDrawCalDays(TextView day, int year, int month, int dayNumber);
	}

	public interface onDaySelect {
		void onDaySelect(int year, int month, int day, String monthName,
				TextView selectedDay, TextView days[]);
	}
}
