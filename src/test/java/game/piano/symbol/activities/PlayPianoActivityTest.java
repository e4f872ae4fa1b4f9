package game.piano.symbol.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import game.piano.symbol.R;

@RunWith(RobolectricTestRunner.class)
public class PlayPianoActivityTest {

    @Test
    public void keysPlayTheirNoteAndFadeTheirImageSettingOpensBackCloses() {
        PlayPianoActivity activity = Robolectric.buildActivity(PlayPianoActivity.class).setup().get();
        String[] notes = {"c4", "cs4", "d4", "ds4", "e4", "f4", "fs4", "g4", "gs4", "a4", "as4", "b4"};
        int[] keys = {R.id.btn_piano_c4, R.id.btn_piano_cs4, R.id.btn_piano_d4, R.id.btn_piano_ds4,
                R.id.btn_piano_e4, R.id.btn_piano_f4, R.id.btn_piano_fs4, R.id.btn_piano_g4,
                R.id.btn_piano_gs4, R.id.btn_piano_a4, R.id.btn_piano_as4, R.id.btn_piano_b4};
        for (int k = 0; k < keys.length; k++) {
            activity.findViewById(keys[k]).dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            assertEquals(notes[k], View.VISIBLE, activity.noteViews.get(notes[k]).getVisibility());
        }
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.c4));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, activity.noteViews.get("c4").getVisibility());

        activity.findViewById(R.id.btn_play_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_play_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
