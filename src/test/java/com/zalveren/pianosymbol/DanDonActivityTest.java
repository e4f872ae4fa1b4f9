/*
 * Covers the single-keyboard screen reached from the launcher's fourth tab. Touches are sent
 * either onto keys with the Keyboard helpers, or as raw screen points through tapAt and drawnX,
 * which place a key's area where it is drawn after zoom and scroll. The tests check that each
 * finger plays its key once and shows it pressed until lifted. They check that taps land on the
 * drawn key after zooming out and back in. They check that arrows, step buttons, seek bar and zoom
 * keep the scroll and key width within bounds.
 */
package com.zalveren.pianosymbol;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static com.zalveren.pianosymbol.Keyboard.rates;
import static com.zalveren.pianosymbol.Keyboard.shownPressed;
import static com.zalveren.pianosymbol.Keyboard.touch;
import static com.zalveren.pianosymbol.Keyboard.up;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.zalveren.pianosymbol.libnew.PianoKey;
import com.zalveren.pianosymbol.libnew.PianoView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class DanDonActivityTest {

    @Test
    public void singlePianoTabOpensAKeyboardWhoseFingersEachPlayAndShowTheirKey() {
        Application app = RuntimeEnvironment.getApplication();
        // With both permissions granted the launcher builds its tabs at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ChooseSongGameActivity main = Robolectric.buildActivity(ChooseSongGameActivity.class).setup().get();
        // Tapping tab 3 starts DanDonActivity as a separately started activity.
        main.getTabHost().getTabWidget().getChildAt(3).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DanDonActivity.class.getName(), intent.getComponent().getClassName());

        DanDonActivity activity = Robolectric.buildActivity(DanDonActivity.class, intent).setup().get();
        PianoView2 piano = Keyboard.drawn(activity, R.id.KeyboardPianoView);
        PianoKey a0 = piano.getPianoKeyFromNoteNumberListPianoKey(21);
        PianoKey as0 = piano.getPianoKeyFromNoteNumberListPianoKey(22);
        // Finger 0 presses A0, then finger 1 adds A#0 while A0 stays held.
        touch(piano, ACTION_DOWN, 0, a0);
        touch(piano, ACTION_POINTER_DOWN, 1, a0, as0);
        // Fingers held still go on moving a little: no note starts again.
        touch(piano, ACTION_MOVE, 0, a0, as0);
        ShadowSoundPool sounds = Keyboard.sounds(piano);
        // Two playbacks only: A0 at rate 1 and A#0 at up(1), from the two downs and not from the
        // move.
        assertArrayEquals(new float[]{1f, up(1)}, rates(sounds.getResourcePlaybacks(R.raw.pno021v)), 1e-4f);
        assertTrue(shownPressed(piano, a0));
        assertTrue(shownPressed(piano, as0));

        // Lifting finger 1 clears only A#0.
        touch(piano, ACTION_POINTER_UP, 1, a0, as0);
        assertTrue(shownPressed(piano, a0));
        assertFalse(shownPressed(piano, as0));
        touch(piano, ACTION_UP, 0, a0);
        // The last finger's ACTION_UP clears A0 as well.
        assertFalse(shownPressed(piano, a0));
    }

    /** A finger down and up at a point of the keyboard as the screen shows it. */
    private static void tapAt(PianoView2 piano, float x, float y) {
        for (int action : new int[]{ACTION_DOWN, ACTION_UP}) {
            // A single-pointer event at the given screen point; recycle returns it to the pool
            // after dispatch.
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            piano.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The drawn x of a point of the keyboard: the drawing is scaled on x only, after the scroll. */
    private static float drawnX(PianoView2 piano, float x) {
        // Worked example: at scale 0.6 and scroll 0, a key point at x = 100 is drawn at 60.
        return x * piano.getScaleZoomPiano() - piano.getScrollX();
    }

    @Test
    public void afterZoomingOutToTheBoundAndBackInATouchAnywhereOnADrawnKeyPlaysThatKey() {
        DanDonActivity activity = Robolectric.buildActivity(DanDonActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            // The key areas are read after zooming out, while the keyboard is drawn at the smaller
            // scale.
            activity.findViewById(R.id.btn_zoomout).performClick();
        }
        PianoView2 piano = Keyboard.drawn(activity, R.id.KeyboardPianoView);
        Rect a0 = piano.getPianoKeyFromNoteNumberListPianoKey(21).getAreaOfKey()[0];
        Rect as0 = piano.getPianoKeyFromNoteNumberListPianoKey(22).getAreaOfKey()[0];
        // Taps just above the bottom edge of each key's first area, mapped to screen x by drawnX.
        tapAt(piano, drawnX(piano, a0.exactCenterX()), a0.bottom - 2);
        tapAt(piano, drawnX(piano, as0.exactCenterX()), as0.bottom - 2);
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.btn_zoomin).performClick();
        }
        // Drawn again so the restored zoom and scroll are in place before the next tap.
        Keyboard.drawn(activity, R.id.KeyboardPianoView);
        // A0 just below the black keys, where A#0 stands above it
        tapAt(piano, drawnX(piano, a0.right - 2), a0.top + 2);
        // The third playback, at rate 1, shows the tap at the top right of A0's area played A0,
        // not A#0.
        assertArrayEquals(new float[]{1f, up(1), 1f},
                rates(Keyboard.sounds(piano).getResourcePlaybacks(R.raw.pno021v)), 1e-4f);
    }

    @Test
    public void arrowsStepsAndBarScrollWithinTheKeyboardAndZoomKeepsTheKeyWidthInItsBounds() {
        DanDonActivity activity = Robolectric.buildActivity(DanDonActivity.class).setup().get();
        PianoView2 piano = activity.findViewById(R.id.KeyboardPianoView);
        SeekBar bar = activity.findViewById(R.id.sb);
        // key is one key's width; end is the largest scroll, keyboard width minus visible width.
        int key = piano.getPianoWidthKeyNote();
        // page is the visible width as a percentage of the keyboard: a 1000 wide view over a 4000
        // wide keyboard gives 25.
        int page = piano.getLayoutWidth() * 100 / piano.getPianoWidth();
        int end = piano.getPianoWidth() - piano.getLayoutWidth();

        activity.findViewById(R.id.iv_right_arrow).performClick();
        activity.findViewById(R.id.iv_right_step).performClick();
        // An arrow moves one page and a step one key width, both in whole percent. With key 80 and
        // width 4000 that is 25 + 2 = 27.
        assertEquals(page + key * 100 / piano.getPianoWidth(), bar.getProgress());
        // Scroll is the progress fraction of end, truncated, so 27 with end 3000 gives 810.
        assertEquals((int) (bar.getProgress() / 100f * end), piano.getScrollX());
        // 100 / page + 1 arrow clicks are more than the keyboard needs, and progress stops at 100.
        for (int i = 0; i <= 100 / page; i++) {
            activity.findViewById(R.id.iv_right_arrow).performClick();
        }
        assertEquals(100, bar.getProgress());
        assertEquals(end, piano.getScrollX());
        for (int i = 0; i <= 100 / page; i++) {
            activity.findViewById(R.id.iv_left_arrow).performClick();
        }
        // An extra step at the start leaves progress and scroll at 0.
        activity.findViewById(R.id.iv_left_step).performClick();
        assertEquals(0, bar.getProgress());
        assertEquals(0, piano.getScrollX());
        // Moving the bar directly scrolls by the same rule.
        bar.setProgress(50);
        assertEquals((int) (0.5f * end), piano.getScrollX());

        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.btn_zoomin).performClick();
        }
        // Three zoom-ins leave the key width at 1.2 times its starting width.
        assertEquals((int) (key * 1.2f), piano.getPianoWidthKeyNote());
        bar.setProgress(100);
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.btn_zoomout).performClick();
        }
        // From that end position, three zoom-outs leave the key width at 0.6 times the start.
        assertEquals((int) (key * 0.6f), piano.getPianoWidthKeyNote());
        // The window stays on the narrower keyboard's end.
        assertEquals(piano.getPianoWidth() - piano.getLayoutWidth(), piano.getScrollX());
    }
}
