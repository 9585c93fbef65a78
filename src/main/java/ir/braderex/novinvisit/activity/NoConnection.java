package ir.braderex.novinvisit.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.Statics;

/**
 * Shown when there is no network. It returns to Splash on its own once a connection comes back.
 */
public class NoConnection extends Activity {

    private volatile boolean isAppClosed;
    private Thread poll;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);

        context = this;
        isAppClosed = false;
        // Poll once a second until the screen is in the foreground and the network is back
        poll = new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread runs until it navigates, or until the screen is destroyed. A paused
                // screen keeps it sleeping even when the network returns.
                while (isAppClosed || !Statics.haveNetworkConnection(context)) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                Statics.gotoActivity(context,Splash.class,true);
            }
        });
        poll.start();
    }

    public void wifiBtnClick(View v) {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public void mobileDataBtnClick(View v) {
        Intent intent= new Intent(Intent.ACTION_MAIN);
        // Opens a specific Settings activity by class name, where the device has it.
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // else the standard mobile network settings
            startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
        }
    }

    public void offlineBtnClick(View v) {
        // Enters the app without waiting for a connection.
        Statics.gotoActivity(context, Root.class, true);
    }

    @Override
    protected void onPause() {
        // Holds the polling thread in its wait loop until onResume.
        isAppClosed = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isAppClosed = false;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Ends the polling thread, which would otherwise poll for as long as the process lives.
        poll.interrupt();
        super.onDestroy();
    }
}
