/*
 * Checks that SplashActivity, after its consent check and ad start-up, starts SelectTypeActivity
 * exactly once and finishes, and that its later timer starts nothing more.
 */
package game.piano.symbol.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void consentAndAdStartUpOpenTheTypeScreenOnce() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next = null;
        // The ad start-up runs on its own thread and then goes on on the UI thread.
        for (int i = 0; i < 300 && next == null; i++) {
            // Real sleeps give the background thread time, and idle then runs what it posted to
            // the main looper; the loop gives up after 300 tries, about 3 s.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = app.getNextStartedActivity();
        }
        assertEquals(SelectTypeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The splash timer ends later and opens nothing more.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the queue holds no second start.
        assertNull(app.getNextStartedActivity());
    }
}
