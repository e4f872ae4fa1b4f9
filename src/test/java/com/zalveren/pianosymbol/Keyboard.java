package com.zalveren.pianosymbol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.lorlenor.SoundControllers;
import com.zalveren.pianosymbol.libnew.PianoKey;
import com.zalveren.pianosymbol.libnew.PianoView2;

import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Fingers on a keyboard of a screen, through the touch listener the screen gives it. */
public final class Keyboard {

    /** The keyboard drawn once: it maps touches through the clip of its last draw. */
    static PianoView2 drawn(Activity activity, int id) {
        PianoView2 piano = activity.findViewById(id);
        piano.draw(new Canvas());
        piano.calculateKeyPositionNews();
        return piano;
    }

    /** Finger i on the middle of keys[i]; index is the finger that goes down or up. */
    static void touch(PianoView2 piano, int action, int index, PianoKey... keys) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[keys.length];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[keys.length];
        for (int i = 0; i < keys.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            Rect area = keys[i].getAreaOfKey()[0];
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = area.exactCenterX();
            places[i].y = area.exactCenterY();
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                keys.length, fingers, places, 0, 0, 1, 1, 0, 0, 0, 0);
        piano.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger down and up on the key of a note, on the screen's keyboard. */
    public static void tap(Activity activity, int note) {
        PianoView2 piano = drawn(activity, R.id.KeyboardPianoView);
        PianoKey key = piano.getPianoKeyFromNoteNumberListPianoKey(note);
        touch(piano, MotionEvent.ACTION_DOWN, 0, key);
        touch(piano, MotionEvent.ACTION_UP, 0, key);
    }

    /** Whether the next frame draws the key pressed. */
    static boolean shownPressed(PianoView2 piano, PianoKey key) {
        piano.draw(new Canvas());
        for (int state : key.getKeyDrawable().getState()) {
            if (state == android.R.attr.state_pressed) {
                return true;
            }
        }
        return false;
    }

    public static ShadowSoundPool sounds(PianoView2 piano) {
        SoundControllers soundController = ReflectionHelpers.getField(piano, "soundController");
        return shadowOf(soundController.mSoundPool);
    }

    /** The rates the sample was played with, in order. */
    static float[] rates(List<ShadowSoundPool.Playback> playbacks) {
        float[] rates = new float[playbacks.size()];
        for (int i = 0; i < rates.length; i++) {
            rates[i] = playbacks.get(i).rate;
        }
        return rates;
    }

    /** The rate that raises a sample by the given semitones. */
    static float up(int semitones) {
        return (float) Math.pow(2, semitones / 12.0);
    }
}
