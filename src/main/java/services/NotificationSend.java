/*
 * Runs when started with visit fields in its extras, posts a reminder notification for the visit,
 * and then removes the alarm identified by reqCode through RemindNotifUtils. The date shown is one
 * day after the date in the extras, at the visit hour and minute, converted with Roozh. DbHandler
 * is read only to log the stored notifications value next to the alarm count before and after the
 * removal. The service then stops itself with its startId.
 */
package services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import ir.braderex.novinvisit.utils.DbHandler;
import ir.braderex.novinvisit.utils.Roozh;
import ir.braderex.novinvisit.utils.Statics;

import java.util.Calendar;

import models.RemindNotifUtils;

public class NotificationSend extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only used as a started service, so binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Context context = getApplicationContext();
        // The service stops itself once its reminder is sent and is not restarted after a process
        // kill, so a null intent, with no visit data, only stops it.
        if(intent == null){
            stopSelf(startId);
            return START_NOT_STICKY;
        }else {
            // Bundle.getInt returns 0 for a missing key, so an absent field becomes year, month,
            // day, hour or minute 0 instead of failing.
            Bundle bundle = intent.getExtras();
            int visitYear = bundle.getInt("visitYear");
            int visitMonth = bundle.getInt("visitMonth");
            int visitDay = bundle.getInt("visitDay");
            int visitHour = bundle.getInt("visitHour");
            int visitMinute = bundle.getInt("visitMinute");

            String doctorName = bundle.getString("doctorName");
            String serviceName = bundle.getString("serviceName");

            // reqCode names the alarm that RemindNotifUtils.removeAlarm cancels once the reminder
            // has been sent.
            final int reqCode = bundle.getInt("reqCode");

            Log.d("visitDay", visitDay + "");
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, visitYear);
            // Calendar months count from 0. The extras are the day before the visit: one day is
            // added (2020, 3, 30 becomes MONTH 4, DATE 1), and GregorianToPersian gets the 1-based
            // month of that date.
            cal.set(Calendar.MONTH, visitMonth);
            cal.set(Calendar.DATE, visitDay);

            cal.add(Calendar.DATE, 1);
            // Hour and minute are set after the day is added, so the result is the visit time on
            // the following date, with seconds set to zero.
            cal.set(Calendar.HOUR_OF_DAY, visitHour);
            cal.set(Calendar.MINUTE, visitMinute);
            cal.set(Calendar.SECOND, 0);

            Roozh perDate = new Roozh();
            perDate.GregorianToPersian(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));

            Statics.sendNotification(
                    getApplicationContext(),
                    Statics.getRandomInt(0, 500),
                    "یاد آوری نوبت دکتر" + doctorName,
                    "شما فردا مورخ " + perDate.getDate("/") + " ساعت " + visitHour + ":" + visitMinute + " نوبت دکتر " + doctorName + " جهت " + serviceName + " دارید."
            );

            DbHandler db = new DbHandler(context);

            // The alarm count and stored value are logged on both sides of removeAlarm, which
            // shows whether the removal took effect.
            Log.d("notifs1",
                    RemindNotifUtils.getTotalAlarms(
                            context
                    ).length + " : " + db.getString("notifications","value"));

            RemindNotifUtils.removeAlarm(
                    getApplicationContext(),
                    reqCode
            );

            Log.d("notifs2",RemindNotifUtils.getTotalAlarms(
                    context
            ).length + " : " + db.getString("notifications","value"));

            // stopSelf(startId) stops the service only if no newer start request has arrived since
            // this one.
            stopSelf(startId);
            return START_NOT_STICKY;
        }

    }
}
