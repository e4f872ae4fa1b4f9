/*
 * Checks one octave of the PlayPianoActivity keyboard, C4 to B4. A touch-down on each key plays
 * its sound resource through the activity's SoundPool and shows that note's image centered over
 * the key, and a second later the images are hidden again. It then checks that the setting button
 * starts SettingActivity and that the back button finishes the activity.
 */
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
        // The three arrays run in parallel: index k gives one note's noteViews key, button id and
        // sound resource.
        String[] notes = {"c4", "cs4", "d4", "ds4", "e4", "f4", "fs4", "g4", "gs4", "a4", "as4", "b4"};
        int[] keys = {R.id.btn_piano_c4, R.id.btn_piano_cs4, R.id.btn_piano_d4, R.id.btn_piano_ds4,
                R.id.btn_piano_e4, R.id.btn_piano_f4, R.id.btn_piano_fs4, R.id.btn_piano_g4,
                R.id.btn_piano_gs4, R.id.btn_piano_a4, R.id.btn_piano_as4, R.id.btn_piano_b4};
        int[] sounds = {R.raw.c4, R.raw.cs4, R.raw.d4, R.raw.ds4, R.raw.e4, R.raw.f4, R.raw.fs4, R.raw.g4,
                R.raw.gs4, R.raw.a4, R.raw.as4, R.raw.b4};
        for (int k = 0; k < keys.length; k++) {
            View key = activity.findViewById(keys[k]);
            // A bare ACTION_DOWN at time 0 is all that is sent; no ACTION_UP follows.
            key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            assertTrue(notes[k], shadowOf(activity.soundPool).wasResourcePlayed(sounds[k]));
            View image = activity.noteViews.get(notes[k]);
            assertEquals(notes[k], View.VISIBLE, image.getVisibility());
            // The integer midpoint of the image must lie strictly between the key's left and right
            // edges.
            int middle = (image.getLeft() + image.getRight()) / 2;
            assertTrue(notes[k], middle > key.getLeft() && middle < key.getRight());
        }
        // Moving the main looper on one second lets the delayed hide run, so c4, touched first,
        // must be invisible by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, activity.noteViews.get("c4").getVisibility());

        activity.findViewById(R.id.btn_play_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_play_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
