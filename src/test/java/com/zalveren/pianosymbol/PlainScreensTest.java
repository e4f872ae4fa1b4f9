/*
 * Smoke tests for screens that need no song: four simple screens built straight from their
 * classes, and the launcher's Free play tab.
 */
package com.zalveren.pianosymbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlainScreensTest {

    /** Each plain screen opens and shows its title. */
    @Test
    public void plainScreensOpenWithTheirTitles() {
        Application app = RuntimeEnvironment.getApplication();
        // Each row pairs an activity class with the string resource its window must show. The
        // casts in the loop depend on this order.
        Object[][] screens = {{HelpActivity.class, R.string.help}, {SongSettingsActivity.class, R.string.song_settings},
                {AboutActivity.class, R.string.title_about}, {MidiSettingsActivity.class, R.string.title_midi_settings}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity shown = Robolectric.buildActivity((Class<Activity>) screen[0]).setup().get();
            // Searches every visible text under the decor view, so the title may be in any
            // TextView.
            assertTrue(SongScreens.texts(shown.getWindow().getDecorView()).contains(app.getString((Integer) screen[1])));
        }
    }

    /** The Free play tab shows LoadingActivity while the keyboard screen opens, and goes back to Home. */
    @Test
    public void freePlayTabShowsLoadingAndStartsTheKeyboard() {
        ChooseSongGameActivity launcher = SongScreens.startLauncher();
        // Tab 3 is Free play. Selecting it must host LoadingActivity under the SinglePiano tag,
        // start DanDonActivity and switch the tab back to 0.
        launcher.getTabHost().setCurrentTab(3);
        assertTrue(launcher.getLocalActivityManager().getActivity("SinglePiano") instanceof LoadingActivity);
        assertEquals(0, launcher.getTabHost().getCurrentTab());
        assertEquals(DanDonActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
