/*
 * Keeps one lazily created instance, built with the context of the first getInstance call. Its
 * constructor stores a new DbHandler in a static field.
 */
package ir.braderex.novinvisit.utils;

import android.content.Context;

import org.json.JSONObject;

public class Datas{

    private  static Datas datas ;
    private static DbHandler dbHandler;
    private static JSONObject regions;
    private static JSONObject cities;
    private static JSONObject specialities;
    

	public Datas(Context context) {
        dbHandler = new DbHandler(context);

	}

    /**
     * Later calls ignore their context and return the first instance.
     */
    public static Datas getInstance(Context context){
        if (datas == null)  {
            datas = new Datas(context);
        }
        return datas;
    }


    interface listeners{
        void onRefreshFinished();
    }


}
