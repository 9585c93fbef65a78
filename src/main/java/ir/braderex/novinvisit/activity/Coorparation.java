/*
 * Form screen that collects a new doctor's first and last name, mobile number, a speciality from a
 * grouped spinner, a yes/no choice and gender, then submits them. onCreate binds the widgets,
 * hides parts of the top bar and asks ConnectionHelper for the specialities, filling the spinner
 * when the JSON answer arrives. sendClick, a View click handler, checks the three text fields and
 * network access, then posts the form. It shows a waiting dialog until the boolean result comes
 * back, and either result ends in a dialog whose button closes the screen.
 */
package ir.braderex.novinvisit.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.ConnectionHelper;
import ir.braderex.novinvisit.utils.CustomSpinnerAdapterWithTitles;
import ir.braderex.novinvisit.utils.Statics;
import ir.braderex.novinvisit.utils.WaitingDialog;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Coorparation extends Activity {


    Context context;
    EditText firstName;
    EditText lastName;
    EditText mobile;
    Spinner speciallSpinner;
    RadioButton foqeTakhasosYes;
    RadioButton foqeTakhasosNo;
    RadioButton genderMale;
    RadioButton genderFemale;
    WaitingDialog waiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coorparation);
        context = this;

        // The dialog is built once here and reused by sendClick's listener, which shows it before
        // the request and hides it on the answer. Because it is cancelable, the user can dismiss
        // it while the request is still running.
        waiting = new WaitingDialog().build(context, "در حال ارسال...")
                .setCancelable(true);

        firstName = (EditText) findViewById(R.id.firstName);
        lastName = (EditText) findViewById(R.id.lastName);
        mobile = (EditText) findViewById(R.id.mobile);
        speciallSpinner = (Spinner) findViewById(R.id.speciallSpinner);
        foqeTakhasosYes = (RadioButton) findViewById(R.id.foqeTakhasosYes);
        foqeTakhasosNo = (RadioButton) findViewById(R.id.foqeTakhasosNo);

        genderFemale = (RadioButton) findViewById(R.id.genderFemale);
        genderMale = (RadioButton) findViewById(R.id.genderMale);

        // Top bar

        ImageView infoBtn = (ImageView) findViewById(R.id.infoBtn);
        infoBtn.setVisibility(View.GONE);
        ImageView topBarLogo = (ImageView) findViewById(R.id.topBarLogo);
        topBarLogo.setVisibility(View.GONE);
        TextView topBarTitle = (TextView) findViewById(R.id.topBarTitle);
        topBarTitle.setVisibility(View.VISIBLE);
        topBarTitle.setText("معرفی پزشک");


        // Insertion order is the spinner order: the placeholder comes first with an empty value,
        // then each group's name with an empty value followed by its members. Keys are display
        // text, so a repeated label overwrites the earlier value but keeps its first position.
        final LinkedHashMap<String, String> speciallList = new LinkedHashMap<String, String>();

        speciallList.put("انتخاب تخصص", "");

        ConnectionHelper.getSpecialities(context, true,
                new ConnectionHelper.listenersJsonObject() {
                    @Override
                    public void onPreDataGet() {

                    }

                    @Override
                    public void onDataGot(JSONObject json) {
                        try {
                            // No answer (null) fails here like a malformed one: the spinner stays
                            // empty and the user is told.
                            JSONObject data = (json == null ? new JSONObject() : json).getJSONObject("data");

                            // Example: data {"G":{"12":"X"}} adds "G" -> "" and "     X" -> "12".
                            // The five leading spaces indent a member under its group heading, and
                            // the value is the member's key in the JSON.
                            for (int k = 0; k < data.length(); k++) {
                                JSONObject doctorGroup = data.getJSONObject(data.names().getString(k));
                                speciallList.put(data.names().getString(k), "");
                                for (int i = 0; i < doctorGroup.length(); i++) {
                                    speciallList.put("     " + doctorGroup.getString(doctorGroup.names().getString(i)), doctorGroup.names().getString(i));
                                }

                            }

                            CustomSpinnerAdapterWithTitles speciallsadapter = new CustomSpinnerAdapterWithTitles(context,
                                    R.id.spinner_row_tv, speciallList, speciallSpinner, true);

                            speciallSpinner.setAdapter(speciallsadapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "خطا در دریافت تخصص ها !", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Returns "2" if the no button is checked, else "1" for yes, else "0" when neither is. No is
     * tested first, so it wins if both are checked.
     */
    public String getFoqeTakhasos() {
        return foqeTakhasosNo.isChecked() ? "2" : (foqeTakhasosYes.isChecked() ? "1" : "0");
    }

    /**
     * Uses the same encoding as getFoqeTakhasos: female "2", male "1", neither "0".
     */
    public String getGender() {
        return genderFemale.isChecked() ? "2" : (genderMale.isChecked() ? "1" : "0");
    }

    public void sendClick(View v) {

        // Only the three text fields are required, and whitespace-only input counts as empty. The
        // values sent below are the untrimmed text.
        if (firstName.getText().toString().trim().length() == 0 || lastName.getText().toString().trim().length() == 0 || mobile.getText().toString().trim().length() == 0)
            Toast.makeText(context, "تمامی فیلدها را تکمیل نمایید.", Toast.LENGTH_LONG).show();
        else {
            if (!Statics.haveNetworkConnection(context))
                Toast.makeText(context, "لطفا اینترنت خود را فعال نمایید.", Toast.LENGTH_LONG).show();
            else
                ConnectionHelper.newDoctor(context, firstName.getText().toString(), lastName.getText().toString(),
                        mobile.getText().toString(), getFoqeTakhasos(), speciallSpinner.getSelectedItem() == null ? "" : speciallSpinner.getSelectedItem().toString(), getGender(),
                        new ConnectionHelper.listenersBoolean() {
                            @Override
                            public void onPreDataGet() {
                                waiting.show();
                            }

                            @Override
                            public void onDataGot(boolean data) {

                                waiting.hide();

                                // Both branches close the screen with the same slide animation
                                // once the dialog's button is pressed, so a failed send also
                                // leaves the form.
                                if (data) {
                                    Statics.showMsgDialog(context, "\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u0627 \u0645\u0648\u0641\u0642\u064a\u062a \u0627\u0631\u0633\u0627\u0644 \u0634\u062f\u060c\u0628\u0627 \u062a\u0634\u0643\u0631", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                        }
                                    });
                                } else {
                                    Statics.showMsgDialog(context, "مشکلی در ارسال فرم پیش آمد. دوباره تلاش نمایید.", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                        }
                                    });
                                }
                            }
                        });

        }
    }

}
