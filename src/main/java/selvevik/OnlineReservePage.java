/*
 * Shows a doctor's online reservation times on a Persian calendar. Two JSON maps from the intent
 * extras are keyed by "year/month/day" date strings: one lists reserve time strings per day, the
 * other an integer remaining count for each of those times. The draw callback marks each day with
 * its number of times or disables it, and the select callback fills reservesContainer with one
 * DoctorBlock row per time. The selected year, month and day fields are shared between the two
 * callbacks, so the chosen day keeps its orange highlight when the calendar redraws.
 */
package selvevik;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.DoctorBlock;
import ir.braderex.novinvisit.utils.Roozh;
import ir.braderex.novinvisit.utils.Statics;
import ir.braderex.novinvisit.views.PersianCalendarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class OnlineReservePage extends Activity {

	public Context context;
	ImageView backBtn;

	/**
	 * LinkedHashMap keeps the JSON key order, so reserveDates.get(0) is the first date the sender
	 * listed, and that date opens the calendar.
	 */
	LinkedHashMap<String, ArrayList<String>> reserves;
	LinkedHashMap<String, ArrayList<Integer>> remains;
	LinearLayout reservesContainer;
	List<String> reserveDates;

	int selectedYear;
	int selectedMonth;
	int selectedDay;
	
	TextView selectedDayTv;
	
	TextView pageHeader;
	
	int doctorId=0;
	String doctorFullName;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_reserve);
        context = this;        

        Bundle extras= getIntent().getExtras();
        // The "doctorId" and "doctorName" extras are passed on to every reserve row, and the name
        // also goes into the page header.
        doctorId=extras.getInt("doctorId");
        doctorFullName=extras.getString("doctorName");

        backBtn = (ImageView)findViewById(R.id.backBtn);
        reservesContainer = (LinearLayout)findViewById(R.id.reservesContainer);
        selectedDayTv = (TextView)findViewById(R.id.selectedDayTv);
        pageHeader = (TextView)findViewById(R.id.pageHeader);
        pageHeader.setText("برنامه زمانی دکتر " + doctorFullName);
        String reservesJson, remainsJson;
        reservesJson = getIntent().getStringExtra("reserves");
        remainsJson = getIntent().getStringExtra("remains");
        
        

        Gson gson = new Gson();
        Type reservesType =  new  TypeToken<LinkedHashMap<String, ArrayList<String>>>(){}.getType();
        Type remainsType =  new  TypeToken<LinkedHashMap<String, ArrayList<Integer>>>(){}.getType();
        reserves = gson.fromJson(reservesJson, reservesType);
        remains = gson.fromJson(remainsJson, remainsType) ;
        
        reserveDates = new ArrayList<>(reserves.keySet());
        
        
        
        final PersianCalendarView pCalendar = (PersianCalendarView)findViewById(R.id.persianCalendar);
        pCalendar.setStartDate(Integer.parseInt(reserveDates.get(0).split("/")[0]),  Integer.parseInt(reserveDates.get(0).split("/")[1]));        
        
        pCalendar.setOnDaySelectListener(new PersianCalendarView.onDaySelect() {
			
			@Override
			public void onDaySelect(int year, int month, int day, String currentMonthName, TextView dayTv, TextView[] days) {
				reservesContainer.removeAllViews();
				// Lookups build keys by joining ints, so keys must be unpadded (1399/7/5, not
				// 1399/07/05). A day without times empties the list and returns before the
				// highlight and selected fields change.
				if ( reserves.containsKey(year+"/"+month+"/"+day) == false) return;
				// Resets every day cell so that only the tapped one ends up orange.
				for (int n=0 ; n< days.length; n++){
					days[n].setBackgroundResource(R.drawable.utils_dark_white_btn);
				}
				
				Roozh roozh = new Roozh();
	        	roozh.PersianToGregorian(year, month, day);
	        	String currentDayName = roozh.getPersianDayOfWeek();
	        	
				selectedDayTv.setText("نوبت های روز "+currentDayName+" "+day+" "+currentMonthName+" "+year);
				dayTv.setBackgroundResource(R.color.orange);

				ArrayList<String> todayReserves = reserves.get(year+"/"+month+"/"+day);
				ArrayList<Integer> todayRemains= remains.get(year+"/"+month+"/"+day);
				// remains must have the same date key, and its list is read by position k. Its
				// list must be at least as long as that day's reserves list.
				ArrayList<Integer> currentRemain = remains.get(year + "/" + month + "/" + day);
				for (int k=0 ; k<todayReserves.size() ; k++){
					// every row is one online reserve time
					Roozh GDate = new Roozh();
					GDate.PersianToGregorian(year, month, day);
										
					Log.d("remains", currentRemain.toString());
					// Each row gets its time and its remaining count at index k, the Gregorian
					// date as year-month-day from Roozh, and a readable Persian label for display.
					View child = DoctorBlock.getReserveTimeRow(context, doctorId, reservesContainer, todayReserves.get(k), todayRemains.get(k), GDate.getYear()+"-"+GDate.getMonth()+"-"+GDate.getDay() , doctorFullName, currentDayName + " " + day + " " + currentMonthName + " " + year);
					// The index k is passed along with each row, presumably so the rows animate in
					// one after another.
					Statics.addViewWithAnimation(child, reservesContainer, k
					);

				}
				
				// Stored after the rows are built so that onDrawCalDays re-applies the highlight
				// on the next draw.
				selectedDay = day;
				selectedMonth = month;
				selectedYear = year;
			}
		});
		

        pCalendar.setOnDrawCalendar(new PersianCalendarView.onDrawCalendar() {
			
			@Override
			public void onDrawCalDays(TextView dayTextView, int year, int month, int day){

				int res = 0;
				// res counts that day's times. For example, a day with three times gets "(۳)"
				// appended in the base colour.
				if ( reserves.containsKey(year + "/" + month + "/" + day)) {
					res = reserves.get(year + "/" + month + "/" + day).size();
				}

		    	if (res > 0) {
		    		dayTextView.append("\u200f  ");
		    		int baseColor = getResources().getColor(R.color.baseColor);
		    		Log.d("baseColor", ""+baseColor);


					dayTextView.setTextColor(Color.parseColor("#333333"));
					dayTextView.append(Html.fromHtml("<font color=\"" + baseColor + "\">(" + Statics.getPersianNumber("" + res) + ") </font>"));
		    	}
		    	else {
		    		// Days with no times are disabled and greyed, so they cannot be picked.
		    		dayTextView.setEnabled(false);
		    		dayTextView.setTextColor(Color.parseColor("#9E9E9E"));
		    	}
		    	
		    	if (selectedYear == year && selectedMonth == month && selectedDay == day)
		    		dayTextView.setBackgroundResource(R.color.orange);
			}
		});
		
        reservesContainer.removeAllViews();
        // Selects the first listed date, so the page opens on a day that has times.
        pCalendar.setSelectedDay(Integer.parseInt(reserveDates.get(0).split("/")[0]),  Integer.parseInt(reserveDates.get(0).split("/")[1]), Integer.parseInt(reserveDates.get(0).split("/")[2])); 
		    
	}
	
	/**
	 * Also used by onBackPressed, so the hardware back key and the on-screen button both close
	 * with the same slide animation.
	 */
	public void backBtnClick(View v){
		finish();
		overridePendingTransition(R.anim.slide_in_right , R.anim.slide_out_left);    
	}
	@Override
	public void onBackPressed() {
		backBtnClick(null);
	}
}
