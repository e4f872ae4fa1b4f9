package com.zalveren.pianosymbol;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalveren.pianosymbol.libnew.PianoKey;
import com.zalveren.pianosymbol.libnew.PianoView2;

/**
 * A finger down and up on a note's key, as a player taps it. Robolectric's default canvas gives
 * the keyboard's frame a clip that starts at x 0 whatever its scroll, so the touch goes where the
 * key lies on the keyboard unscrolled.
 */
public class GameTouch {

    public static void tap(View root, PianoView2 keyboard, int note) {
        PianoKey key = keyboard.getPianoKeyFromNoteNumberListPianoKey(note);
        // The keyboard maps touches through the clip of its last frame.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect area = key.getAreaOfKey()[key.getAreaOfKey().length - 1];
        float x = area.centerX() * keyboard.getScaleZoomPiano();
        long now = SystemClock.uptimeMillis();
        keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, area.top + 5, 0));
        keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, area.top + 5, 0));
    }
}
