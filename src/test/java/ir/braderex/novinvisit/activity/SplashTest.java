/*
 * Drives the Splash activity under Robolectric against the Backend.Server rule and checks which
 * activity it starts in three states built up in order by one test: no login, a login with the
 * network up, and the same login with the network set to null.
 */
package ir.braderex.novinvisit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.braderex.novinvisit.Backend;
import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.DbHandler;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Rule
    public final Backend.Server server = new Backend.Server();

    /**
     * Advances the paused main looper by 1.5 seconds so Splash's delayed work can run, then
     * returns the class name of the activity it started; if none was started the chained calls
     * throw.
     */
    private static String next(Splash splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /** Logged out -> Login; logged in and online -> Persian percent, then Root; logged in and offline -> NoConnection. */
    @Test
    public void routes() throws Exception {
        assertEquals(Login.class.getName(), next(Robolectric.buildActivity(Splash.class).setup().get()));

        Backend.logIn("0012345678", "1234");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        TextView loading = splash.findViewById(R.id.loadingTv);
        // Partway through, the label must read one or more Persian digits followed by a percent
        // sign, so progress is visible before loading ends.
        assertTrue(loading.getText().toString().matches("[۰-۹]+%"));
        Backend.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("۱۰۰%", loading.getText().toString());
        assertEquals(Root.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
        // The city list fetched during loading must end up in DbHandler under cities/value,
        // checked by a city name it has to contain.
        assertTrue(new DbHandler(splash).getString("cities", "value").contains("اصفهان"));

        Backend.network(null);
        assertEquals(NoConnection.class.getName(), next(Robolectric.buildActivity(Splash.class).setup().get()));
    }
}
