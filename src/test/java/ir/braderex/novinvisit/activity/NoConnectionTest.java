package ir.braderex.novinvisit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import ir.braderex.novinvisit.Backend;

@RunWith(RobolectricTestRunner.class)
public class NoConnectionTest {
    /** J5: settings buttons, back to Splash once the network returns, offline button enters Root. */
    @Test
    public void waitsForNetwork() throws Exception {
        Backend.network(null);
        NoConnection screen = Robolectric.buildActivity(NoConnection.class).setup().get();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        buttons.getChildAt(2).performClick();
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Backend.network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Splash.class.getName(), Backend.next(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());

        buttons.getChildAt(3).performClick();
        assertEquals(Root.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
