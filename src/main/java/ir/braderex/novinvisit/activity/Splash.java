/*
 * Fades in a logo, waits WAITING_TIME, then routes the user. A user who is not logged in goes to
 * Login. A logged-in user with a network connection has all data refreshed through
 * ConnectionHelper, with percent progress shown in loadingTv, then opens Root. Anyone else goes to
 * NoConnection. Each branch starts the next activity with the same slide animation and finishes
 * the splash, so back does not return to it.
 */
package ir.braderex.novinvisit.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.ConnectionHelper;
import ir.braderex.novinvisit.utils.Loading;
import ir.braderex.novinvisit.utils.Statics;

import models.User;

public class Splash extends Activity {
    /**
     * Delay in milliseconds before the routing decision, passed to postDelayed.
     */
    private static final long WAITING_TIME = 1500;
    Context context;
    Animation fadeInAnim;
    ImageView item1;
    TextView loadingTv;
    RelativeLayout mainRel;
    ImageView waiting_layout_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        this.context = this;
        this.item1 = (ImageView) findViewById(R.id.item1);
        this.fadeInAnim = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
        this.mainRel = (RelativeLayout) findViewById(R.id.mainRel);
        this.item1.startAnimation(this.fadeInAnim);
        this.waiting_layout_iv = (ImageView) findViewById(R.id.waiting_layout_iv);
        this.loadingTv = (TextView) findViewById(R.id.loadingTv);
        Loading.setLoadingDrawable(this.waiting_layout_iv);
        // The Handler is created on the main thread during onCreate, so run executes there and may
        // update views directly.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent i;
                Bundle bndlanimation;
                // The login check comes first, so the network check and data refresh only happen
                // for logged-in users.
                if (!User.isLogedIn(Splash.this.context)) {
                    i = new Intent(Splash.this, Login.class);
                    bndlanimation = ActivityOptions.makeCustomAnimation(Splash.this.getApplicationContext(), R.anim.slide_in_left, R.anim.slide_out_right).toBundle();
                    Splash.this.startActivity(i, bndlanimation);
                    Splash.this.finish();
                } else if (Statics.haveNetworkConnection(Splash.this.context)) {
                    ConnectionHelper.refreshAllData(Splash.this.context, new ConnectionHelper.listenersProgress() {
                        public void onPreProgress() {
                            loadingTv.setText(Statics.getPersianNumber("0") + "%");
                        }

                        public void onProgressUpdate(int totalProgress, int current) {
                            // Integer percentage: current 3 of total 8 gives 300 / 8 = 37, shown
                            // as 37 followed by a percent sign after getPersianNumber converts it.
                            // Multiplying before dividing matters, since 3 / 8 first would give 0
                            // until the last step.
                            loadingTv.setText(Statics.getPersianNumber("" + ((current * 100) / totalProgress)) + "%");
                        }

                        public void onProgressComplete() {
                            // Root opens only from onProgressComplete, so the splash and its
                            // progress text stay on screen while the refresh runs.
                            Intent i = new Intent(Splash.this, Root.class);
                            Bundle bndlanimation = ActivityOptions.makeCustomAnimation(Splash.this.getApplicationContext(), R.anim.slide_in_left, R.anim.slide_out_right).toBundle();
                            Splash.this.startActivity(i, bndlanimation);
                            Splash.this.finish();
                        }
                    });
                } else {
                    i = new Intent(Splash.this, NoConnection.class);
                    bndlanimation = ActivityOptions.makeCustomAnimation(Splash.this.getApplicationContext(), R.anim.slide_in_left, R.anim.slide_out_right).toBundle();
                    Splash.this.startActivity(i, bndlanimation);
                    Splash.this.finish();
                }
            }
        }, WAITING_TIME);
    }
}
