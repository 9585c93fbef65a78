/*
 * Builds list item views for reservations by inflating the reserve_block layout and filling its
 * text views. getReserveBlock turns a year-month-day string into a Persian-calendar label through
 * Roozh and sets a status line. getDoctorReserveBlock fills the same layout, putting codeMelli in
 * the date slot. Views and intermediate values live in static fields that each call overwrites, so
 * only the returned View should be relied on.
 */
package models;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.Roozh;

public class ReservesBlock {
    static Roozh Pcal;
    static Roozh Gcal;
    static TextView doctorNameTv,serviceNameTv,reserveTimeTv,reserveDateTv,statusTv;
    static int gYear,gMonth,gDay;
    static String beautifullDate;
    static View reserveBlock;
    public static View getReserveBlock(Context context, View container, String doctorName, String serviceName, String reserveDate, String reserveTime, int status){

        // context must be an Activity for the cast to work. The view is inflated without attaching
        // it to container, so the caller must add it.
        reserveBlock = ((Activity)context).getLayoutInflater().inflate(R.layout.reserve_block,(ViewGroup)container,false);
        doctorNameTv = (TextView)reserveBlock.findViewById(R.id.doctorName);
        serviceNameTv = (TextView)reserveBlock.findViewById(R.id.serviceName);
        reserveDateTv = (TextView) reserveBlock.findViewById(R.id.reserveDate);
        reserveTimeTv = (TextView) reserveBlock.findViewById(R.id.reserveTime);
        statusTv      = (TextView) reserveBlock.findViewById(R.id.statusTv);
        doctorNameTv.setSelected(true);
        // The text "null" means no date, and the date view then keeps its layout default.
        if (!reserveDate.equals("null")) {
            // Expects three "-" separated integer parts in year, month, day order. A non-numeric
            // part throws NumberFormatException.
            gYear = Integer.parseInt(reserveDate.split("-")[0]);
            gMonth = Integer.parseInt(reserveDate.split("-")[1]);
            gDay = Integer.parseInt(reserveDate.split("-")[2]);
            Pcal = new Roozh();
            Gcal = new Roozh();
            Pcal.GregorianToPersian(gYear,gMonth,gDay);
            // The Persian date is converted back through a second Roozh to get the weekday name.
            // The label is weekday, day, month name and year, in that order.
            Gcal.PersianToGregorian(Pcal.getYear(), Pcal.getMonth(), Pcal.getDay());
            beautifullDate = Gcal.getPersianDayOfWeek() + " "+Pcal.getDay() + " "+Pcal.getMonthName()+" "+Pcal.getYear();
            reserveDateTv.setText(beautifullDate);
        }
        if (!reserveTime.equals("null")){
            reserveTimeTv.setText(reserveTime);
        }
        // Statuses 0, 1 and 2 each set a fixed label and a color of their own, and -1 hides the
        // line. Any other value leaves the layout's default text.
        if (status == 0){
            statusTv.setText("\u062a\u0623\u06cc\u06cc\u062f \u0646\u0634\u062f\u0647");
            statusTv.setTextColor(Color.parseColor("#FF9800"));
        }else if (status == 1){
            statusTv.setText("\u062a\u0627\u064a\u064a\u062f \u0634\u062f\u0647");
            statusTv.setTextColor(Color.parseColor("#4CAF50"));
        }else if (status == 2){
            statusTv.setText("\u0631\u062f \u0634\u062f\u0647");
            statusTv.setTextColor(Color.parseColor("#f44336"));
        }else if (status == -1){
            statusTv.setVisibility(View.GONE);
        }
        doctorNameTv.setText(doctorName);
        serviceNameTv.setText(serviceName);
        return reserveBlock;
    }


    /**
     * Leaves the status view untouched and sets reserveTime without the "null" check that
     * getReserveBlock applies.
     */
    public static View getDoctorReserveBlock(Context context, View container, String doctorName, String serviceName, String codeMelli, String reserveTime){

        reserveBlock = ((Activity)context).getLayoutInflater().inflate(R.layout.reserve_block,(ViewGroup)container,false);
        doctorNameTv = (TextView)reserveBlock.findViewById(R.id.doctorName);
        serviceNameTv = (TextView)reserveBlock.findViewById(R.id.serviceName);
        reserveDateTv = (TextView) reserveBlock.findViewById(R.id.reserveDate);
        reserveTimeTv = (TextView) reserveBlock.findViewById(R.id.reserveTime);
        doctorNameTv.setSelected(true);
        doctorNameTv.setText(doctorName);
        serviceNameTv.setText(serviceName);
        reserveTimeTv.setText(reserveTime);
        reserveDateTv.setText(codeMelli);
        return reserveBlock;
    }
}
