/*
 * Schedules and cancels one reminder alarm that starts the NotificationSend service, and mirrors
 * each scheduled reminder as a JSON entry in the stored "notifications" record. A reminder is
 * built either from visit date parts, which setAlarm turns into a time one day earlier, or from an
 * exact time restored from storage. setAlarm registers a PendingIntent under requestCode and
 * appends the entry through RemindNotifUtils. removeAlarm cancels a PendingIntent built with the
 * same code and deletes the first stored entry carrying it.
 */
package models;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ir.braderex.novinvisit.utils.DbHandler;
import ir.braderex.novinvisit.utils.Statics;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.NotificationSend;

public class RemindNotif {
    Context context;
    /**
     * requestCode identifies both the PendingIntent and the stored entry, so it must stay the same
     * between setAlarm and removeAlarm.
     */
    int visitYear,visitMonth,visitDay,visitHour,visitMinute,requestCode = -1;
    String doctorName, serviceName;
    private AlarmManager alarmMngr;
    /**
     * -1 means no alarm time yet; setAlarm then derives it from the visit date parts.
     */
    long timeInMillis = -1;
    public RemindNotif(Context context,int visitYear, int visitMonth, int visitDay, int visitHour, int visitMinute, String doctorName,String serviceName,int reqCode){
        this.context = context;
        this.visitYear = visitYear;
        this.visitMonth = visitMonth;
        this.visitDay = visitDay;
        this.visitHour = visitHour;
        this.visitMinute = visitMinute;
        this.doctorName = doctorName;
        this.serviceName = serviceName;
        // A reqCode of -1 asks for a random code from Statics.getRandomInt(1000000, 9999999); any
        // other value is reused, as when an entry is restored from storage.
        if (reqCode == -1){
            requestCode = Statics.getRandomInt(1000000,9999999);
        }else{
            requestCode = reqCode;
        }
    }
    /**
     * Used to rebuild a reminder from a stored entry; milisec is the alarm time itself, not the
     * visit time.
     */
    public RemindNotif(Context context,long milisec, String doctorName, String serviceName, int reqCode){
        this.context = context;
        this.timeInMillis = milisec;
        this.serviceName = serviceName;
        this.doctorName = doctorName;
        requestCode = Statics.getRandomInt(1000000,9999999);
        if (reqCode == -1){
            requestCode = Statics.getRandomInt(1000000,9999999);
        }else{
            requestCode = reqCode;
        }
    }

    public RemindNotif setAlarm(){
        Calendar cal = Calendar.getInstance();
        // A given time is used as is, with no one-day shift.
        if (timeInMillis != -1) {
            cal.setTimeInMillis(timeInMillis);
        }else{
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.set(Calendar.HOUR_OF_DAY, visitHour);
            cal.set(Calendar.MINUTE, visitMinute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.YEAR, visitYear);
            // visitMonth is 1-based while Calendar months are 0-based, so visitMonth 3 becomes
            // Calendar index 2.
            cal.set(Calendar.MONTH, visitMonth - 1);
            cal.set(Calendar.DAY_OF_MONTH, visitDay);
            // remind one day before the visit
            cal.add(Calendar.DAY_OF_MONTH, -1);
            // The shifted time is cached so getNotifParams stores the alarm time. A visit at 10:30
            // on day 15 gives an alarm at 10:30 on day 14, and day 1 rolls back into the previous
            // month.
            timeInMillis = cal.getTimeInMillis();
        }
        Intent serviceIntent = new Intent(context, NotificationSend.class);
        // These extras describe the alarm time, one day before the visit, and the month sent here
        // is the 0-based Calendar value.
        serviceIntent.putExtra("visitYear",cal.get(Calendar.YEAR));
        serviceIntent.putExtra("visitMonth",cal.get(Calendar.MONTH));
        serviceIntent.putExtra("visitDay",cal.get(Calendar.DAY_OF_MONTH));
        serviceIntent.putExtra("visitHour",cal.get(Calendar.HOUR_OF_DAY));
        serviceIntent.putExtra("visitMinute",cal.get(Calendar.MINUTE));
        serviceIntent.putExtra("doctorName",doctorName);
        serviceIntent.putExtra("serviceName",serviceName);
        serviceIntent.putExtra("reqCode",requestCode);
        Log.d("alarm seted for : ",cal.getTime().toString());

        alarmMngr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so
        // calling again with the same code reschedules it.
        PendingIntent pi = PendingIntent.getService(context,requestCode,  serviceIntent,PendingIntent.FLAG_CANCEL_CURRENT);
        alarmMngr.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
        // Appends an entry on every call, so calling setAlarm twice with the same code stores two
        // entries.
        RemindNotifUtils.setNewAlarm(context,this);
        return this;
    }
    /**
     * RemindNotifUtils reads these keys back. timeInMillis is still -1 if a date-based reminder
     * has not been through setAlarm.
     */
    public JSONObject getNotifParams(){
        JSONObject json = new JSONObject();
        try {
            json.put("doctorName",doctorName);
            json.put("serviceName",serviceName);
            json.put("timeInMillis",timeInMillis);
            json.put("reqCode",requestCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public RemindNotif removeAlarm(){
        Intent intent = new Intent(context, NotificationSend.class);
        // must match the PendingIntent registered in setAlarm for the cancel to take effect
        PendingIntent  pendingIntent = PendingIntent.getService(context, requestCode,
                intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        DbHandler db = new DbHandler(context);
        JSONArray notifs = null;
        // The stored text "null" is treated as no entries.
        if (db.getString("notifications", "value").equals("null")) {
            notifs = new JSONArray();
        } else {
            try {
                notifs = new JSONArray(db.getString("notifications", "value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The break means only the first entry with this request code is removed.
        for (int k=0;k<notifs.length();k++){
            try {
                if (notifs.getJSONObject(k).getInt("reqCode") == requestCode){
                    notifs.remove(k);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Writes the whole remaining array back in place of the old record.
        db.insertAndUpdate("notifications",notifs.toString(),"");
        return this;
    }
}
