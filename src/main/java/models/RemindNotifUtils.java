/*
 * Static helpers over the stored "notifications" record, a JSON array of entries with doctorName,
 * serviceName, timeInMillis and reqCode. Each method opens a DbHandler, reads the text, treats
 * "null" as an empty array and works on the parsed array. setNewAlarm appends, getAlarmCount and
 * getTotalAlarms read, removeAllAlarms deletes the record, and removeAlarm cancels matching
 * reminders through RemindNotif.removeAlarm.
 */
package models;

import android.content.Context;
import android.util.Log;

import ir.braderex.novinvisit.utils.DbHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindNotifUtils {

    /**
     * Called from RemindNotif.setAlarm. If the stored text does not parse, it returns without
     * writing, so the alarm stays scheduled but is not recorded.
     */
    public static void setNewAlarm(Context context,RemindNotif remindNotif){
        DbHandler db = new DbHandler(context);
        JSONArray notifs = null;
        if (db.getString("notifications", "value").equals("null")) {
            notifs = new JSONArray();
        } else {
            try {
                notifs = new JSONArray(db.getString("notifications", "value"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        notifs.put(remindNotif.getNotifParams());
        db.insertAndUpdate("notifications",notifs.toString(),"");
    }
    public static void removeAllAlarms(Context context){
        DbHandler db = new DbHandler(context);
        // Deletes only the stored record; alarms already registered with AlarmManager are not
        // cancelled here.
        db.delete("notifications");
    }
    public static int getAlarmCount(Context context){
        DbHandler db = new DbHandler(context);
        JSONArray notifs = null;
        if (db.getString("notifications", "value").equals("null")) {
            notifs = new JSONArray();
        } else {
            try {
                notifs = new JSONArray(db.getString("notifications", "value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return notifs.length();
    }
    public static RemindNotif[] getTotalAlarms(Context context){
        DbHandler db = new DbHandler(context);
        JSONArray notifs = null;
        if (db.getString("notifications", "value").equals("null")) {
            notifs = new JSONArray();
        } else {
            try {
                notifs = new JSONArray(db.getString("notifications", "value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The array is sized to the entry count. An entry that fails to parse leaves its slot
        // null, so callers must check each element.
        RemindNotif[] notifArray = new RemindNotif[notifs.length()];
        for (int k=0;k<notifs.length();k++){
            try {
                JSONObject json = notifs.getJSONObject(k);
                // serviceName may be absent in an entry, in which case "" is used.
                notifArray[k] = new RemindNotif(context,json.getLong("timeInMillis"),json.getString("doctorName"),json.has("serviceName") ? json.getString("serviceName") : "",json.getInt("reqCode"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return notifArray;
    }
    public static boolean removeAlarm(Context context,int reqCode){
        DbHandler db = new DbHandler(context);
        boolean removed = false;
        JSONArray notifs = null;
        if (db.getString("notifications", "value").equals("null")) {
            notifs = new JSONArray();
        } else {
            try {
                notifs = new JSONArray(db.getString("notifications", "value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The loop does not stop at a match. Each matching entry leads to one removeAlarm call,
        // which cancels the alarm and removes one stored entry with that code, so duplicate
        // entries are all removed while this local array stays unchanged.
        for (int k=0;k<notifs.length();k++){
            try {
                JSONObject json = notifs.getJSONObject(k);
                if (json.getInt("reqCode") == reqCode){
                    RemindNotif targetNotif = new RemindNotif(context,json.getLong("timeInMillis"),json.getString("doctorName"),json.has("serviceName") ? json.getString("serviceName") : "",json.getInt("reqCode"));
                    targetNotif.removeAlarm();
                    removed = true;
                    Log.d("target",json.getInt("reqCode")+" - "+json.getLong("timeInMillis")+" deleted.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // True if at least one entry had the given code.
        return removed;
    }
}
