/*
 * Tests the app's broadcast receivers and services: GCM registration triggered by Root, a
 * reservation-confirmed push that posts a notification and stores a day-before reminder alarm,
 * re-arming of stored alarms at boot, and account approval by an incoming SMS. Broadcasts go
 * through the application and the main looper is idled so receivers run; any service they start is
 * only recorded by the shadow, so the tests build and start it by hand.
 */
package receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import ir.braderex.novinvisit.Backend;
import ir.braderex.novinvisit.activity.Root;
import models.RemindNotifUtils;
import models.User;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import services.GcmMessageHandler;
import services.NotificationSend;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Rule
    public final Backend.Server server = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        User.isLogedIn(app);
    }

    /**
     * Lists every posted notification as "title|text" per line so a test can compare the whole set
     * at once; an empty string means nothing was posted.
     */
    private String notes() {
        StringBuilder out = new StringBuilder();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            out.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append('|').append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        return out.toString();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Robolectric delivers broadcasts on the main looper, so idling it runs the matching
        // receivers before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a GCM receive broadcast for a verified reservation, checks it starts
     * GcmMessageHandler, runs that service, and waits until the stored alarm count rises by one
     * before returning the alarm the shadow reports next.
     */
    private ScheduledAlarm push(String visitDate) throws Exception {
        int stored = RemindNotifUtils.getAlarmCount(app);
        broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("reserveVerified", "1")
                .putExtra("visitDate", visitDate).putExtra("visitTime", "10:30").putExtra("doctorName", "رضا حسینی").putExtra("serviceName", "نوار قلب"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmMessageHandler.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmMessageHandler.class, started).create().startCommand(0, 1);
        Backend.waitUntil(() -> RemindNotifUtils.getAlarmCount(app) == stored + 1);
        return shadowOf(alarms).peekNextScheduledAlarm();
    }

    private void fire(ScheduledAlarm alarm) {
        // The alarm's PendingIntent carries the intent for NotificationSend; starting that service
        // directly has the same effect as the alarm going off.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationSend.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(NotificationSend.class, intent).create().startCommand(0, 1);
    }

    /** Root's start registers with GCM and the server stores the registration id; offline, the failed registration sends none. */
    @Test
    public void registersPushId() throws Exception {
        Backend.logIn("0012345678", "1234");
        NetworkInfo on = Backend.network(null);
        Robolectric.buildActivity(Root.class).setup();
        // Fixed sleeps around an idle give the offline registration attempt time to complete,
        // since a request that is never sent leaves nothing to wait on.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertFalse(Backend.user(0).has("RegID"));
        Backend.network(on);
        // Resets Root's static isRegidcalled before the second start, so the value left by the
        // first start does not carry over.
        Root.isRegidcalled = false;
        Robolectric.buildActivity(Root.class).setup();
        Backend.waitUntil(() -> Backend.user(0).has("RegID"));
        assertEquals(GoogleCloudMessaging.getInstance(app).register(), Backend.user(0).getString("RegID"));
    }

    /** A reserveVerified push posts the confirmation and sets a reminder one day before the visit. */
    @Test
    public void confirmsReserveByPush() throws Exception {
        ScheduledAlarm alarm = push("2030-06-15");
        assertEquals(" تأییدیه نوبت دکتررضا حسینی|نوبت دکتررضا حسینی مورخ 1409/3/25 ساعت 10:30 جهت نوار قلبتأیید شد.\n", notes());
        Calendar dayBefore = Calendar.getInstance();
        dayBefore.set(2030, Calendar.JUNE, 14, 10, 30, 0);
        // The reminder is for 10:30 on the day before the visit; comparing whole seconds drops the
        // milliseconds left over from Calendar.getInstance().
        assertEquals(dayBefore.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
    }

    /** The reminder's service posts "visit tomorrow" with the visit's Persian date (a month's last day too) and drops the stored alarm; restarted with no intent it only stops. */
    @Test
    public void remindsDayBefore() throws Exception {
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(NotificationSend.class).create().get().onStartCommand(null, 0, 1));
        fire(push("2030-06-15"));
        assertTrue(notes().contains("یاد آوری نوبت دکتررضا حسینی|شما فردا مورخ 1409/3/25 ساعت 10:30 نوبت دکتر رضا حسینی جهت نوار قلب دارید.\n"));
        assertEquals(0, RemindNotifUtils.getAlarmCount(app));
        // These visits fall on the last day of a Gregorian month; the reminder must still show the
        // visit's own Persian date.
        fire(push("2027-01-31"));
        assertTrue(notes().contains("شما فردا مورخ 1405/11/11 ساعت 10:30"));
        fire(push("2027-03-31"));
        assertTrue(notes().contains("شما فردا مورخ 1406/1/11 ساعت 10:30"));
    }

    /** Each boot sets the stored alarms again, doctor and service in their places, and stores none twice. */
    @Test
    public void resetsAlarmsOnBoot() throws Exception {
        ScheduledAlarm before = push("2030-06-15");
        push("2030-07-01");
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            alarms.cancel(alarm.operation);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // A second boot must not duplicate anything: the stored count stays 2 and exactly two
        // alarms are scheduled.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, RemindNotifUtils.getAlarmCount(app));
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        ScheduledAlarm after = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(before.triggerAtTime, after.triggerAtTime);
        fire(after);
        assertTrue(notes().contains("نوبت دکتر رضا حسینی جهت نوار قلب دارید."));
        // Firing one reminder drops its stored entry, leaving the other.
        assertEquals(1, RemindNotifUtils.getAlarmCount(app));
    }

    private void sms(String body) {
        // Encodes the body as UTF-16 big-endian and places it after a fixed 16-byte header whose
        // last byte is the body length, giving one PDU for the pdus extra with the 3gpp format.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        byte[] pdu = new byte[16 + text.length];
        System.arraycopy(new byte[] {0, 4, 4, (byte) 0x81, 3, 0, 0, 8, 0x30, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length}, 0, pdu, 0, 16);
        System.arraycopy(text, 0, pdu, 16, text.length);
        broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"));
    }

    /** An SMS holding the stored code approves the account (notification, server); another changes nothing. */
    @Test
    public void approvesByCodeSms() throws Exception {
        Backend.logIn("0011111111", "1111");
        User.setUserVerifyCode(app, "24680");
        sms("کد تایید نوین ویزیت: 13579");
        // A code that differs from the stored one leaves the account unapproved and posts no
        // notification.
        assertFalse(User.isUserApproved(app, "09350000000"));
        assertEquals("", notes());
        sms("کد تایید نوین ویزیت: 24680");
        // Waits for the server-side Approved flag before checking the local approval and the
        // notification.
        Backend.waitUntil(() -> Backend.user(1).optBoolean("Approved"));
        assertTrue(User.isUserApproved(app, "09350000000"));
        assertEquals("نوین ویزیت|حساب کاربری شما تأیید شد. به نوین ویزیت خوش آمدید !\n", notes());
    }
}
