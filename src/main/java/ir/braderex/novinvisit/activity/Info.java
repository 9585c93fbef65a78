/*
 * Shows the about screen from activity_info; the on-screen back button and the system back key
 * both finish it with the same slide animation.
 */
package ir.braderex.novinvisit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import ir.braderex.novinvisit.R;

/**
 * About the app and how to reach its support.
 */
public class Info extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }

    public void backBtnClick(View v) {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        // Passes null because backBtnClick never reads its view.
        backBtnClick(null);
    }
}
