/*
 * Tests of the NoConnection screen with the network reported absent. Its buttons are found by
 * position as children 1 to 3 of the first content child: Wi-Fi settings, data usage settings, and
 * an offline entry into Root. Once a connected network is set, the screen starts Splash and
 * finishes. The second test covers the fallback to data roaming settings and checks that the
 * screen's poll thread ends after destroy.
 */
package ir.braderex.novinvisit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import ir.braderex.novinvisit.Backend;

@RunWith(RobolectricTestRunner.class)
public class NoConnectionTest {
    /** Settings buttons, back to Splash once the network returns, offline button enters Root. */
    @Test
    public void waitsForNetwork() throws Exception {
        Backend.network(null);
        NoConnection screen = Robolectric.buildActivity(NoConnection.class).setup().get();
        // Buttons are taken by index, so reordering the layout changes which button each click
        // hits.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        buttons.getChildAt(2).performClick();
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Setting a connected Wi-Fi network is what lets the waiting screen move on to Splash.
        Backend.network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Splash is started after the network change, so the test reads it through Backend.next
        // rather than expecting it already in the queue.
        assertEquals(Splash.class.getName(), Backend.next(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // The offline button still starts Root after the screen has begun finishing.
        buttons.getChildAt(3).performClick();
        assertEquals(Root.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Without the data usage screen the mobile network settings open; a closed screen stops waiting for the network. */
    @Test
    public void fallbackAndClosed() throws Exception {
        Backend.network(null);
        ActivityController<NoConnection> controller = Robolectric.buildActivity(NoConnection.class).setup();
        NoConnection screen = controller.get();
        // With activity checking on, only intents that resolve can be started. Registering only
        // DATA_ROAMING_SETTINGS leaves the data usage component unresolvable, so the click must
        // fall back to the roaming action.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "Settings";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS), settings);
        ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // poll is read by reflection and cast to Thread, so the field must keep that name and
        // type.
        Field field = NoConnection.class.getDeclaredField("poll");
        field.setAccessible(true);
        Thread poll = (Thread) field.get(screen);
        // The full teardown is run before join. The 3 s bound makes a thread that keeps running
        // fail the assertion instead of hanging the test.
        controller.pause().stop().destroy();
        poll.join(3000);
        assertFalse(poll.isAlive());
    }
}
