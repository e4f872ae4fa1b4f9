/*
 * Checks only that SettingActivity's back button finishes it right after setup.
 */
package game.piano.symbol.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import game.piano.symbol.R;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void backCloses() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // performClick runs the listener at once, so isFinishing can be checked on the next line.
        activity.findViewById(R.id.btn_setting_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
