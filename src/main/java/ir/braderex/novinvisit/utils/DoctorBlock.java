/*
 * Static factories that inflate and fill row views for doctor screens: a doctor card, a clinic
 * row, a reserve-time row and a gift row. Every method casts the context to an Activity and
 * inflates without attaching the view, so the caller must add the returned view itself. The card
 * opens SingleDoctor with the doctor serialized to JSON by Gson. The time row first fetches the
 * doctor's services through ConnectionHelper, then opens ServiceSelectPage with those services and
 * the chosen slot.
 */
package ir.braderex.novinvisit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.activity.SingleDoctor;

import models.Doctor;

import org.json.JSONArray;

import selvevik.ServiceSelectPage;

public class DoctorBlock {

    public static View getDoctorBlock(final Context context,View container,final Doctor doctor){
        // container only supplies layout parameters; it must be a ViewGroup for this cast.
        View myView = ((Activity)context).getLayoutInflater().inflate(R.layout.doctor_block,(ViewGroup) container, false);

        TextView doctorName_tv,specialityTv,city_tv;
        ImageView doctor_img;


        doctorName_tv = (TextView)myView.findViewById(R.id.doctorName);
        specialityTv = (TextView)myView.findViewById(R.id.specialityTv);
        city_tv = (TextView)myView.findViewById(R.id.city);
        doctor_img =(ImageView)myView.findViewById(R.id.doctorImg);


        // imageUrl holding the text "null" means there is no image. Otherwise the path is joined
        // to Statics.baseUrl with a slash, so "img/a.jpg" becomes baseUrl + "/img/a.jpg", and any
        // image from the layout is cleared before loading.
        if (!doctor.imageUrl.equals("null")){
            doctor_img.setImageBitmap(null);
            Statics.getImageFromUrl(context,doctor_img,Statics.baseUrl + "/"+ doctor.imageUrl,false);
        }else{
            // gender 2 gets the female placeholder; any other value gets the default placeholder.
            if (doctor.gender==2){
                doctor_img.setImageDrawable(context.getResources().getDrawable(R.drawable.img_female_doctor));
            }else {
                doctor_img.setImageDrawable(context.getResources().getDrawable(R.drawable.doctor_example));
            }
        }

        // The full name is a fixed prefix, then first and last name separated by a space.
        doctorName_tv.setText("دکتر "+doctor.firstName + " "+ doctor.lastName);
        // A TextView must be selected for marquee ellipsizing to scroll long names.
        doctorName_tv.setSelected(true);

        String specialTxt = doctor.foghetakhasos +" "+doctor.speciality;
        specialityTv.setText(specialTxt);


        myView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent =new Intent(context, SingleDoctor.class);
                Gson gson = new Gson();
                // The whole Doctor object goes into the "doctor" extra as JSON text, so the
                // receiving screen must parse it back with the same shape.
                String docString = gson.toJson(doctor);
                intent.putExtra("doctor",docString);
                
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.transition_fade_in, R.anim.transition_fade_out);
            }
        });
        return myView;
    }

    /**
     * doctorInstance is read only for its two reserve flags. Each false flag disables and greys
     * its button, and a disabled button does not deliver its click listener.
     */
    public static View getDoctorClinicRow(Context context,final Doctor doctorInstance, String clinicName, LinearLayout container,View.OnClickListener onReserveClick,View.OnClickListener onCallClick){
        View myView = ((Activity)context).getLayoutInflater().inflate(R.layout.doctor_clinics_row,container,false);

        TextView clinicNameTv;
        Button onlineReserve,call;

        clinicNameTv = (TextView) myView.findViewById(R.id.clinicName);
        onlineReserve =  (Button) myView.findViewById(R.id.onlineReserve);
        call =  (Button) myView.findViewById(R.id.call);

        clinicNameTv.setText(clinicName);

        if (!doctorInstance.tellReserve){
            call.setEnabled(false);
            call.setBackgroundResource(R.drawable.img_button_darkgrey);
        }
        if (!doctorInstance.onlineReserve){
            onlineReserve.setEnabled(false);
            onlineReserve.setBackgroundResource(R.drawable.img_button_darkgrey);
        }

        onlineReserve.setOnClickListener(onReserveClick);
        call.setOnClickListener(onCallClick);

        return  myView;
    }

    public static View getReserveTimeRow(final Context context , final int doctorId, View container, final String time, final int remain, final String gDate, final String doctorName, final String reservePerDate) {
        // One waiting dialog is built per row and reused on each click: it is shown before the
        // request and hidden when data arrives.
        final WaitingDialog waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");
       View myView = ((Activity) context).getLayoutInflater().inflate(R.layout.reserve_time_row, (ViewGroup) container, false);

        TextView timeTv = (TextView) myView.findViewById(R.id.timeTv);
        // The time label carries the gDate string as its tag.
        timeTv.setTag(gDate);
        timeTv.setText(time);

        Button reserveBtn = (Button) myView.findViewById(R.id.reserveBtn);
        reserveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each click starts a new request for the doctor's services. The next screen opens
                // only from onDataGot, after the dialog is hidden.
                ConnectionHelper.getDoctorServices(context, doctorId, new ConnectionHelper.listenersJsonArray() {
                    @Override
                    public void onPreDataGet() {
                        waiting.show();
                    }

                    @Override
                    public void onDataGot(JSONArray data) {
                        waiting.hide();
                        Intent intent = new Intent(context, ServiceSelectPage.class);
                        // These extra keys must match the names ServiceSelectPage reads. The
                        // services are passed as the JSON text of the array.
                        intent.putExtra("docId", doctorId);
                        intent.putExtra("gDate", gDate);
                        intent.putExtra("time", time);
                        intent.putExtra("remain", remain);
                        intent.putExtra("services", data.toString());
                        intent.putExtra("doctorName", doctorName);
                        intent.putExtra("reservePerDate", reservePerDate);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                });

            }
        });

        return myView;
    }

    public static View getDoctorGiftsRow(Context context, int iconImageRes , View container, String text){
        View myView = ((Activity)context).getLayoutInflater().inflate(R.layout.doctor_gifts_row,(ViewGroup) container,false);

        TextView tv = (TextView) myView.findViewById(R.id.tv);
        // The text is prefixed with U+200F, the Unicode right-to-left mark, and a space, so the
        // line starts in right-to-left direction.
        tv.setText("\u200f "+text);

        ImageView icon = (ImageView)myView.findViewById(R.id.icon);
        icon.setImageResource(iconImageRes);

        return myView;
    }

}
