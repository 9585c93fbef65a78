/*
 * Handles incoming Google Cloud Messaging intents on the IntentService worker thread. When the
 * extras carry the key reserveVerified, it reads the visit date, time, doctor and service, and
 * posts a confirmation notification whose date is produced through Roozh. It then hands the same
 * strings to setRemindNotif, which builds a RemindNotif and calls setAlarm. After that branch the
 * intent is finished with WakefulBroadcastReceiver.completeWakefulIntent, which releases the wake
 * lock taken by the receiver that started the service.
 */
package services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import ir.braderex.novinvisit.utils.Roozh;
import ir.braderex.novinvisit.utils.Statics;

import models.RemindNotif;

public class GcmMessageHandler extends IntentService
    {

            private Handler handler;

            /**
             * The name passed to super is the name IntentService gives the worker thread that runs
             * onHandleIntent.
             */
            public GcmMessageHandler() {
                        super("GcmMessageHandler");
                    }

            @Override
            public void onCreate() {
                        super.onCreate();
                        handler = new Handler();
                    }

            @Override
            protected void onHandleIntent(Intent intent) {
                        // The intent is expected to carry extras. Only the reserveVerified message
                        // is acted on; any other message goes straight to completeWakefulIntent.
                        Bundle extras = intent.getExtras();
                        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
                        gcm.getMessageType(intent);

                        Log.d("notif","Received !");

                        if (extras.containsKey("reserveVerified")) {

                                    String visitDate = extras.getString("visitDate");
                                    String visitTime = extras.getString("visitTime");
                                    String doctorName = extras.getString("doctorName");
                                    String serviceName = extras.getString("serviceName");

                                    Log.d("visitDate", visitDate);
                                    Log.d("visitTime", visitTime);

                                    // visitDate must split on dashes into at least year, month and
                                    // day, and visitTime on colons into hour and minute. For
                                    // "2020-04-05" and "09:05" this gives 2020, 4, 5, 9 and 5; any
                                    // other shape makes parseInt or the array index throw.
                                    int visitYear = Integer.parseInt(visitDate.split("-")[0]);
                                    int visitMonth = Integer.parseInt(visitDate.split("-")[1]);
                                    int visitDay = Integer.parseInt(visitDate.split("-")[2]);
                                    int visitHour = Integer.parseInt(visitTime.split(":")[0]);
                                    int visitMinute = Integer.parseInt(visitTime.split(":")[1]);

                                    Roozh perDate = new Roozh();
                                    perDate.GregorianToPersian(visitYear, visitMonth, visitDay);

                                    // The notification id comes from Statics.getRandomInt(0, 500),
                                    // so repeated confirmations usually get separate entries. Hour
                                    // and minute are printed as ints, so 09:05 appears as 9:5 in
                                    // the body.
                                    Statics.sendNotification(
                                            getApplicationContext(),
                                            Statics.getRandomInt(0, 500),
                                            " تأییدیه نوبت دکتر" + doctorName,
                                            "نوبت دکتر" + doctorName + " مورخ " + perDate.getDate("/") + " ساعت " + visitHour + ":" + visitMinute + " جهت " + serviceName + "تأیید شد."
                                    );

                                    // The reminder is scheduled only after the confirmation is
                                    // posted, and from the raw strings rather than the ints parsed
                                    // above.
                                    this.setRemindNotif(
                                            getApplicationContext(),
                                            doctorName,
                                            serviceName,
                                            visitDate,
                                            visitTime
                                    );
                                }
                        // This must run after the work above, because it releases the wake lock
                        // that kept the device awake while this service ran.
                        WakefulBroadcastReceiver.completeWakefulIntent(intent);
                    }

            /**
             * Re-parses the same date and time format as onHandleIntent, so the month passed on is
             * the 1-based value from the string (4 for April). It builds a RemindNotif with the
             * doctor and service names and calls setAlarm to schedule it.
             */
            private void setRemindNotif(Context context,String doctorName,String serviceName,String visitDate,String visitTime){
                        int visitYear = Integer.parseInt(visitDate.split("-")[0]);
                        int visitMonth = Integer.parseInt(visitDate.split("-")[1]);
                        int visitDay = Integer.parseInt(visitDate.split("-")[2]);
                        int visitHour = Integer.parseInt(visitTime.split(":")[0]);
                        int visitMinute = Integer.parseInt(visitTime.split(":")[1]);

                        RemindNotif notif = new RemindNotif(
                                getApplicationContext(),
                                visitYear,
                                visitMonth,
                                visitDay,
                                visitHour,
                                visitMinute,
                                doctorName,
                                serviceName,
                                -1
                        );
                        notif.setAlarm();
                    }

        }
