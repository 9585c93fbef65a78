/*
 * Gives static access to the logged-in user's data stored through DbHandler. Login stores the
 * server's user JSON plus the password as value2 of the "isUserLogedIn" record. The getters parse
 * that JSON on each call and return null, -1 or "" when parsing fails. A separate "isUserApproved"
 * record ties an approval flag to a mobile number and is carried over on logout. "userVerifyCode"
 * keeps a code and the time it was saved.
 */
package models;

import android.content.Context;
import android.util.Log;

import ir.braderex.novinvisit.utils.ConnectionHelper;
import ir.braderex.novinvisit.utils.DbHandler;
import ir.braderex.novinvisit.utils.Statics;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    /**
     * Reassigned on each call, so it only holds the most recently created handler.
     */
    private static DbHandler database;
    /**
     * null means the type has not been read yet; otherwise it holds a Boolean that isUserIsType2
     * returns.
     */
    static Object isUserType2 = null;

    public static void setLogedIn(boolean logedIn, JSONObject userData, String pass, Context context){
        database = new DbHandler(context);
        if (logedIn){
            try {
                // The caller's userData object is changed in place by adding the password before
                // it is stored.
                userData.put("password",pass);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            database.insertAndUpdate("isUserLogedIn",String.valueOf(logedIn),userData.toString());
        }else{
            // The approval is read before clearTable and written back afterwards for the same
            // mobile, so a user approved for that number stays approved after logout.
            boolean isApproved = false;
            String patientMobile = "";
            if (isUserApproved(context,getPatientMobile(context))){
                isApproved = true;
                patientMobile = getPatientMobile(context);
            }
            isUserType2 = null;
            database.insertAndUpdate("isUserLogedIn",String.valueOf(logedIn),"");
            database.clearTable();
            // Added back after clearing the table so the "firstStart" record reads "false".
            database.insertAndUpdate("firstStart","false","");
            if (isApproved){
                setUserApproved(context,true,false,patientMobile);
            }
        }
    }
    public static String getUserIdentityId(Context context){
        String identityId = null;
        database = new DbHandler(context);
        try {
            // Expects a "patient" object holding "IdentityID"; if either is missing, null is
            // returned.
            identityId = new JSONObject(database.getString("isUserLogedIn", "value2")).getJSONObject("patient").getString("IdentityID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return identityId;
    }
    public static String getUserPass(Context context){
        String pass = null;
        database = new DbHandler(context);
        try {
            pass = new JSONObject(database.getString("isUserLogedIn", "value2")).getString("password");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pass;
    }
    public static boolean isUserIsType2(Context context){
        boolean isUserType2B = false;
        // The first call parses "type" and caches whether it equals "2". If parsing fails, the
        // cache stays null, false is returned and the next call tries again.
        if (isUserType2 == null){
            database = new DbHandler(context);
            try {
                isUserType2B = new JSONObject(database.getString("isUserLogedIn", "value2")).getString("type").equals("2");
                isUserType2 = isUserType2B;
                isUserType2B = String.valueOf(isUserType2).equals("true");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            isUserType2B = String.valueOf(isUserType2).equals("true");
        }

        return isUserType2B;
    }
    public static int getUserPatientId(Context context){
        int userPatId = -1;
        database = new DbHandler(context);
        try {
            // Returns -1 when the stored JSON has no "patient" object or "PatientID".
            userPatId = new JSONObject(database.getString("isUserLogedIn", "value2")).getJSONObject("patient").getInt("PatientID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userPatId;
    }
    public static JSONObject getUserData(Context context){
        database = new DbHandler(context);
        JSONObject userJson = null;
        try {
            userJson = new JSONObject(database.getString("isUserLogedIn", "value2"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userJson;
    }
    public static String getPatientMobile(Context context){
        String mobile = "";
        JSONObject userData = getUserData(context);
        try {
            // getUserData returns null when parsing fails, and "" is then returned.
            if (userData != null)
                mobile = userData.getString("mobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mobile;
    }
    public static boolean isLogedIn(Context context){
        database = new DbHandler(context);
        // Only the exact text "true" counts as logged in.
        return database.getString("isUserLogedIn","value").equals("true");
    }
    public static boolean isUserApproved(Context context, String number){
        boolean res = false;
        database = new DbHandler(context);
        if (database.getString("isUserApproved","value").equals("true")){
            // Approval holds only for the stored number; a flag saved for one number gives false
            // when another number is checked.
            if (database.getString("isUserApproved","value2").equals(number)) {
                Log.d("approved",number +" approved ? true");
                res = true;
            }else{
                Log.d("approved",number +" approved ? false");
            }
        }else{
            Log.d("approved",number +" approved ? false");
        }
        return res;
    }
    public static void setUserApproved(Context context, boolean state, boolean showNotification,String number){
        database = new DbHandler(context);
        // Stores the state as "true" or "false", with the number in value2.
        database.insertAndUpdate("isUserApproved",""+state,number);
        Log.d("approved",number +" approved ? "+state);
        if (state) {
            if (showNotification) {
                Statics.sendNotification(context, 0, "نوین ویزیت", "حساب کاربری شما تأیید شد. به نوین ویزیت خوش آمدید !");
            }
            // On approval, verifyUser is called whether or not the notification is shown.
            ConnectionHelper.verifyUser(context, null);
        }
    }
    public static void setUserVerifyCode(Context context,String data){
        DbHandler db = new DbHandler(context);
        Calendar cal = Calendar.getInstance();
        // The second value is local time with a 1-based month and no zero padding, so 9:05:03 is
        // stored as "9:5:3".
        db.insertAndUpdate("userVerifyCode",data,cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH) + 1)+"-"+cal.get(Calendar.DATE)+" "+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND));
    }
    public static String getUserVerifyCode(Context context){
        DbHandler db  = new DbHandler(context);
        // Maps the stored text "null" to "".
        return db.getString("userVerifyCode","value").equals("null") ? "" : db.getString("userVerifyCode","value");
    }
    public static String getUserVerifyCodeStartTime(Context context){
        DbHandler db  = new DbHandler(context);
        return db.getString("userVerifyCode","value2").equals("null") ? "" : db.getString("userVerifyCode","value2");
    }
}
