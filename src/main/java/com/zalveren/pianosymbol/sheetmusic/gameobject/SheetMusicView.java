package com.zalveren.pianosymbol.sheetmusic.gameobject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.pribelor.MidiNote;
import com.zalveren.pianosymbol.PianoRollView;

/**
 * The song's notes on a grand staff, in time order from left to right. The cursor line marks the
 * song's position; notes reach it when they are due. Played notes turn green, due ones pink.
 */
public class SheetMusicView extends PianoRollView {

    /** Staff steps (lines and spaces) of C D E F G A B above the octave's C. */
    private static final int[] STEP_OF_PITCH = {0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6};
    private static final boolean[] SHARP = {false, true, false, true, false, false, true, false, true, false, true, false};
    private static final int MIDDLE_C = 60;
    /** Quarter notes shown from the cursor to the right edge. */
    private static final int QUARTERS_SHOWN = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF head = new RectF();

    public SheetMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Where a note stands: steps above middle C's ledger line, one per line or space; a sharp stands on its natural. */
    public static int staffStep(int noteNumber) {
        int octave = Math.floorDiv(noteNumber, 12) - Math.floorDiv(MIDDLE_C, 12);
        return octave * 7 + STEP_OF_PITCH[Math.floorMod(noteNumber, 12)];
    }

    public static boolean isSharp(int noteNumber) {
        return SHARP[Math.floorMod(noteNumber, 12)];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.parseColor("#F1F5FB"));
        float gap = getHeight() / 16f;
        float middleC = getHeight() / 2f;
        float left = gap * 3;
        paint.setStrokeWidth(2);
        paint.setColor(Color.BLACK);
        // Treble lines E4 G4 B4 D5 F5 and bass lines A3 F3 D3 B2 G2.
        for (int step = 2; step <= 10; step += 2) {
            canvas.drawLine(left, middleC - step * gap / 2, getWidth(), middleC - step * gap / 2, paint);
            canvas.drawLine(left, middleC + step * gap / 2, getWidth(), middleC + step * gap / 2, paint);
        }
        paint.setTextSize(gap * 2);
        canvas.drawText("G", gap, middleC - gap * 2, paint);
        canvas.drawText("F", gap, middleC + gap * 4, paint);
        if (isFinish || pianoManager == null || pianoManager.midifile == null) {
            return;
        }
        float cursor = left + gap * 3;
        paint.setColor(Color.parseColor("#4C335A"));
        canvas.drawLine(cursor, middleC - gap * 6, cursor, middleC + gap * 6, paint);
        double now = pianoManager.getCurrentPulseTime();
        int quarter = pianoManager.midifile.getQuarterNote();
        float pixelsPerPulse = (getWidth() - cursor) / (float) (QUARTERS_SHOWN * quarter);
        paint.setTextSize(gap * 1.5f);
        for (MidiNote note : pianoManager.getNotes()) {
            float x = (float) (cursor + (note.getStartTime() - now) * pixelsPerPulse);
            if (x < left || x > getWidth()) {
                continue;
            }
            int step = staffStep(note.getNumber());
            float y = middleC - step * gap / 2;
            paint.setColor(Color.BLACK);
            // Ledger lines between the note and the staff.
            for (int s = step > 0 ? 12 : -12; step > 0 ? s <= step : s >= step; s += step > 0 ? 2 : -2) {
                canvas.drawLine(x - gap, middleC - s * gap / 2, x + gap, middleC - s * gap / 2, paint);
            }
            if (step == 0) {
                canvas.drawLine(x - gap, middleC, x + gap, middleC, paint);
            }
            if (pianoManager.pianoPlaying.wasNotePlayed(note)) {
                paint.setColor(Color.parseColor("#4CAF50"));
            } else if (Math.abs(note.getStartTime() - now) < quarter / 8.0) {
                paint.setColor(Color.parseColor("#EB4985"));
            }
            head.set(x - gap * 0.65f, y - gap / 2, x + gap * 0.65f, y + gap / 2);
            canvas.drawOval(head, paint);
            if (isSharp(note.getNumber())) {
                canvas.drawText("#", x - gap * 1.9f, y + gap / 2, paint);
            }
        }
    }
}
