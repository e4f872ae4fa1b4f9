/*
 * Tests the instrument chooser from both screens that open it. The first test saves instrument 3,
 * opens the chooser from the launcher button and checks the highlighted cell. It then taps cell 2
 * and confirms that a freshly built keyboard screen plays that instrument's sample. The second
 * test opens the chooser from the piano game and checks that a tap closes it and replaces the
 * game's sound controller.
 */
package com.zalveren.pianosymbol;

import static android.view.MotionEvent.ACTION_DOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.GridView;

import com.lorlenor.SoundControllers;
import com.zalveren.pianosymbol.libnew.PianoView2;
import com.zalveren.pianosymbol.util.ConstSaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstrumentsGameActivityTest {

    /**
     * Casts the cell background to ColorDrawable, so a cell drawn with any other drawable throws
     * ClassCastException.
     */
    private static int colour(GridView grid, int position) {
        return ((ColorDrawable) grid.getChildAt(position).getBackground()).getColor();
    }

    @Test
    public void instrumentButtonShowsTheSavedOneAndATapSavesTheInstrumentAKeyboardThenPlays() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Seeded before the launcher starts, so the chooser must open with cell 3 marked as
        // selected.
        ConstSaveData.SaveDataTypeNumberByName(app, ConstSaveData.DATA_INDEX_INSTRUMENT, 3);
        ChooseSongGameActivity main = Robolectric.buildActivity(ChooseSongGameActivity.class).setup().get();
        main.findViewById(R.id.ll_btn_Instrument).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        InstrumentsGameActivity activity = Robolectric.buildActivity(InstrumentsGameActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(Color.parseColor("#EB4985"), colour(grid, 3));

        // Position and id are both 2. Idling the main looper lets any work the click posts run
        // before the checks.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ConstSaveData.GetDataTypeNumberByName(app, ConstSaveData.DATA_INDEX_INSTRUMENT, 0));
        // Only the end of the toast text is checked, where the instrument's name appears.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" Guitar"));
        assertEquals(Color.parseColor("#EB4985"), colour(grid, 2));
        // The highlight moves: the tapped cell takes the selected colour and the old cell goes
        // back to the plain one.
        assertEquals(Color.parseColor("#222E50"), colour(grid, 3));
        // Opened from the launcher, the chooser stays open after a tap, unlike the case in the
        // next test.
        assertFalse(activity.isFinishing());

        DanDonActivity keyboard = Robolectric.buildActivity(DanDonActivity.class).setup().get();
        PianoView2 piano = Keyboard.drawn(keyboard, R.id.KeyboardPianoView);
        // Finger 0 goes down on note 60. The keyboard was built after the save, so it must use the
        // guitar sample exactly once.
        Keyboard.touch(piano, ACTION_DOWN, 0, piano.getPianoKeyFromNoteNumberListPianoKey(60));
        assertEquals(1, Keyboard.sounds(piano).getResourcePlaybacks(R.raw.guitar_57).size());
    }

    @Test
    public void openedFromTheGameATapReloadsTheGameSoundsAndCloses() {
        PianoGameActivity game = Robolectric.buildActivity(PianoGameActivity.class).setup().get();
        SoundControllers before = game.pianoManager.soundController;
        game.findViewById(R.id.rl_Instrument).performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        InstrumentsGameActivity activity = Robolectric.buildActivity(InstrumentsGameActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        // Cell 4 is chosen. Note 69 played afterwards must come from the violin sample.
        grid.performItemClick(grid.getChildAt(4), 4, 4);

        assertTrue(activity.isFinishing());
        SoundControllers after = game.pianoManager.soundController;
        // The game's manager stays, but its controller object is replaced, so the reference taken
        // before the click is stale.
        assertNotSame(before, after);
        after.play(69, 127);
        assertTrue(shadowOf(after.mSoundPool).wasResourcePlayed(R.raw.violin_69));
    }
}
