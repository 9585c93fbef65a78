/*
 * Holds one doctor's profile as public, mutable fields. They are filled either argument by
 * argument through one of two constructors or by parsing a JSON string. The JSON constructor also
 * flattens the nested clinic data into a single array of plain values.
 */
package models;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Doctor {

    /**
     * medicalID starts as "" only when the no-argument constructor is used; each other constructor
     * overwrites it, and the remaining fields default to null, 0 or false.
     */
    public String firstName,lastName,speciality,medicalID = "",imageUrl,foghetakhasos,email,siteURL;
    public int id,gender, specialityID;
    public boolean onlineReserve,tellReserve;
    public JSONArray clinics;
    public Doctor(){

    }
    /**
     * The boolean order here is onlineReserve then tellReserve, and this is the only constructor
     * that sets specialityID.
     */
    public Doctor(String firstName, String lastName, String speciality, String medicalID,int specialityID, String imageUrl, int id, int gender, boolean onlineReserve, boolean tellReserve, String foghetakhasos, String email, String siteURL, JSONArray clinics){
        this.firstName = firstName;
        this.lastName = lastName;
        this.speciality = speciality;
        this.medicalID = medicalID;
        this.specialityID = specialityID;
        this.imageUrl = imageUrl;
        this.id = id;
        this.gender = gender;
        this.foghetakhasos = foghetakhasos;
        this.email = email;
        this.siteURL = siteURL;
        this.onlineReserve = onlineReserve;
        this.tellReserve = tellReserve;
        this.clinics= clinics;
    }
    /**
     * The booleans come as tellReserve then onlineReserve, the reverse of the constructor above,
     * so callers must match positions; specialityID stays 0.
     */
    public Doctor(String firstName, String lastName, String speciality, String medicalID, String imageUrl, int id, int gender, boolean tellReserve, boolean onlineReserve, String foghetakhasos, String email, String siteURL, JSONArray clinics){
        this.firstName = firstName;
        this.lastName = lastName;
        this.speciality = speciality;
        this.medicalID = medicalID;
        this.imageUrl = imageUrl;
        this.id = id;
        this.gender = gender;
        this.foghetakhasos = foghetakhasos;
        this.email = email;
        this.siteURL = siteURL;
        this.onlineReserve = onlineReserve;
        this.tellReserve = tellReserve;
        this.clinics= clinics;
    }
    /**
     * A missing key or malformed JSON throws JSONException, which is printed and swallowed. Fields
     * read before the failure keep their values and the rest keep defaults.
     */
    public Doctor(String doctorJsonObject){
        try {
            JSONObject doc = new JSONObject(doctorJsonObject);
            this.firstName = doc.getString("firstName");
            this.lastName = doc.getString("lastName");
            this.speciality = doc.getString("speciality");
            this.medicalID = doc.getString("medicalID");
            this.imageUrl = doc.getString("imageUrl");
            this.id = doc.getInt("id");
            this.gender = doc.getInt("gender");
            this.foghetakhasos = doc.getString("foghetakhasos");
            this.email = doc.getString("email");
            this.siteURL = doc.getString("siteURL");
            this.onlineReserve = doc.getBoolean("onlineReserve");
            this.tellReserve = doc.getBoolean("tellReserve");
            // Expects "clinics" to be an object whose "values" entry is an array of objects.
            this.clinics = doc.getJSONObject("clinics").getJSONArray("values");
            JSONArray jsonArray = new JSONArray();
            // Every value of every clinic object is appended in each object's key iteration order,
            // so [{a:1,b:2},{c:3}] becomes a flat array holding 1, 2 and 3.
            for (int k=0;k<clinics.length();k++){
                Iterator<String> x = clinics.getJSONObject(k).keys();
                while (x.hasNext()){
                    String key = x.next();
                    jsonArray.put(clinics.getJSONObject(k).get(key));
                }
            }
            // Replaces the raw clinic objects with the flattened values.
            clinics = jsonArray;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
