/*
 * Registration form: onCreate wires the input fields and a gender spinner whose listener stores
 * the chosen entry's code in the gender field. signUpClick checks the required fields in a fixed
 * order and, once all pass, sends every value with that gender code to
 * ConnectionHelper.registerUser.
 */
package ir.braderex.novinvisit.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.ConnectionHelper;
import ir.braderex.novinvisit.utils.CustomSpinnerAdapterWithTitles;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;

public class SignUp1 extends Activity {


	Context context;
    Spinner genderSpinner;
    EditText firstName, lastName,identityCode,pass,passRepeat,mobile,age,email,address;
    String gender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup1);

		context = SignUp1.this;

        genderSpinner = (Spinner)findViewById(R.id.genderSpinner);
        firstName = (EditText)findViewById(R.id.firstName);
        lastName = (EditText)findViewById(R.id.lastName);
        identityCode = (EditText)findViewById(R.id.identityCode);
        pass = (EditText)findViewById(R.id.pass);
        passRepeat = (EditText)findViewById(R.id.passRepeat);
        mobile = (EditText)findViewById(R.id.mobile);
        age = (EditText)findViewById(R.id.age);
        email = (EditText)findViewById(R.id.email);
        address = (EditText)findViewById(R.id.address);

        // onItemSelected looks up keySet by spinner position, so the insertion order kept here
        // must match the order of the spinner rows; the placeholder first entry maps to code 0.
        final LinkedHashMap<String, String> gendersList = new LinkedHashMap<>();
        gendersList.put("انتخاب جنسیت", "0");
        gendersList.put("     آقا", "1");
        gendersList.put("     خانم", "2");


        CustomSpinnerAdapterWithTitles gendersAdapter = new CustomSpinnerAdapterWithTitles(context, R.id.spinner_row_tv, gendersList, genderSpinner, true);
        genderSpinner.setAdapter(gendersAdapter);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View child, int position, long arg3) {
                // The code is read from the tag on the row's text view, not from the map, and
                // stays null until a selection event arrives.
                gender = child.findViewById(R.id.spinner_row_tv).getTag().toString();

                ArrayList<String> lst = new ArrayList<>(gendersList.keySet());

                // Entries indented by five spaces have that indent cut off in the selected view,
                // so the chosen gender shows without its leading spaces.
                if (lst.get(position).startsWith("     "))
                    ((TextView) child.findViewById(R.id.spinner_row_tv)).setText(lst.get(position).substring(5, lst.get(position).length()));

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
	}

    /**
     * Checks fields in this order and stops at the first failure, focusing and shaking it for 500
     * ms; a password mismatch shows a toast instead. Emptiness is tested after trimming, so a
     * value of only spaces counts as empty, while the two passwords are compared untrimmed. Age,
     * email, address and gender are not checked.
     */
    public void signUpClick(View v) {

        if (firstName.getText().toString().trim().length() == 0) {
            firstName.requestFocus();
            YoYo.with(Techniques.Shake).duration(500).playOn(firstName);
        }
        else if (lastName.getText().toString().trim().length() == 0) {
            lastName.requestFocus();
            YoYo.with(Techniques.Shake).duration(500).playOn(lastName);
        }
        else if (identityCode.getText().toString().trim().length() == 0) {
            identityCode.requestFocus();
            YoYo.with(Techniques.Shake).duration(500).playOn(identityCode);
        }
        else if (pass.getText().toString().trim().length() == 0) {
            pass.requestFocus();
            YoYo.with(Techniques.Shake).duration(500).playOn(pass);
        }
        else if (!pass.getText().toString().equals(passRepeat.getText().toString())) {
            Toast.makeText(context, "رمزعبور های وارد شده یکسان نیستند",Toast.LENGTH_LONG).show();
        }
        else if (mobile.getText().toString().trim().length() == 0) {
            mobile.requestFocus();
            YoYo.with(Techniques.Shake).duration(500).playOn(mobile);
        }
        else {  // everything is ok. call register api

            try {
                // Values are sent untrimmed, with the spinner's gender code and a fixed final
                // argument of "1"; a JSONException is only printed, and the form stays as it is.
                ConnectionHelper.registerUser(context,firstName.getText().toString(),lastName.getText().toString(),identityCode.getText().toString(),pass.getText().toString(),mobile.getText().toString(),gender,age.getText().toString(),email.getText().toString(),address.getText().toString(),"1");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
