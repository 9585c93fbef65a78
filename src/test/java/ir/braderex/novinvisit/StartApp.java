/*
 * Walks the app from its launcher activity against a freshly started server, printing each
 * screen's class name and visible texts. Each hop builds the activity named by the previous
 * screen's started intent and runs the main looper until that screen starts another or the wait
 * runs out. The server is stopped however the walk ends.
 */
package ir.braderex.novinvisit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.braderex.novinvisit.activity.Intro;

/**
 * The start command (README): starts the server stand-in, launches the launcher activity Intro
 * under Robolectric and prints each screen it reaches with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Backend.start();
        try {
            Intent next = new Intent(RuntimeEnvironment.getApplication(), Intro.class);
            // At most five screens are visited, and a screen that starts nothing leaves next null
            // and ends the walk.
            for (int hop = 0; next != null && hop < 5; hop++) {
                Activity screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                // Up to 300 rounds of about 10 ms give server answers time to arrive, and the loop
                // ends early once the screen has started an activity.
                for (int i = 0; i < 300 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
                System.out.println("== Screen: " + screen.getClass().getSimpleName());
                System.out.println(Backend.texts(screen.getWindow().getDecorView()));
                next = shadowOf(screen).getNextStartedActivity();
            }
        } finally {
            Backend.stop();
        }
    }
}
