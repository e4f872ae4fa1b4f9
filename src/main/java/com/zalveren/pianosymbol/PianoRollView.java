/*
 * Draws the song's notes as bars over the keyboard's key columns, read each frame from the
 * manager's pulse time, note list and keyboard layout, and shifts them by the keyboard's scroll.
 * Notes already hit are drawn in their own color, and the title line is drawn last, outside the
 * scroll.
 */
package com.zalveren.pianosymbol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pribelor.MidiNote;
import com.zalveren.pianosymbol.libnew.PianoView2;
import com.zalveren.pianosymbol.libnew.utils.ConstantGame;

/**
 * The song's notes falling towards the keyboard below, each in its key's column and reaching the
 * bottom edge when it is due. It scrolls with the keyboard through scroll(progress).
 */
public class PianoRollView extends View {

    /** Quarter notes shown over the view's height. */
    private static final int QUARTERS_SHOWN = 4;

    protected PianoManager pianoManager;
    /**
     * When true, onDraw paints only the background.
     */
    public boolean isFinish = false;
    private int progress = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PianoRollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(28);
    }

    public void setPianoManager(PianoManager pianoManager) {
        this.pianoManager = pianoManager;
        postInvalidate();
    }

    /** The keyboard's scroll, 0 to 100. */
    public void scroll(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    /** The keyboard's left edge for the current scroll, as PianoView2.scroll computes it. */
    protected int scrollX(PianoView2 keyboard) {
        // Zero returns at once without reading the keyboard's widths; e.g. progress 50 with
        // pianoWidth 3000 and layoutWidth 1000 gives 50/100 * 2000 = 1000.
        if (progress == 0) {
            return 0;
        }
        int range = keyboard.getPianoWidth() - keyboard.getLayoutWidth();
        return progress == 100 ? range : (int) (progress / 100f * range);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.parseColor("#222E50"));
        // Reads the field once so the null checks and the drawing below use the same manager.
        PianoManager manager = pianoManager;
        if (isFinish || manager == null || manager.pianoView == null || manager.midifile == null) {
            return;
        }
        PianoView2 keyboard = manager.pianoView;
        int[][] columns = keyboard.calculateKeyPositionNews();
        float scale = keyboard.getScaleZoomPiano();
        // E.g. a height of 800 and 480 pulses per quarter note give 800/1920, about 0.42 pixels
        // per pulse, so four quarter notes fill the view.
        float pixelsPerPulse = getHeight() / (float) (QUARTERS_SHOWN * manager.midifile.getQuarterNote());
        double now = manager.getCurrentPulseTime();
        canvas.save();
        canvas.translate(-scrollX(keyboard), 0);
        for (MidiNote note : manager.getNotes()) {
            // Note 21 maps to column 0.
            int index = note.getNumber() - 21;
            float bottom = (float) (getHeight() - (note.getStartTime() - now) * pixelsPerPulse);
            float top = bottom - note.getDuration() * pixelsPerPulse;
            // Skips notes outside the keyboard's columns, notes starting more than the shown span
            // ahead (bottom above the view) and notes whose bar lies wholly below the view.
            if (index < 0 || index >= columns.length || bottom < 0 || top > getHeight()) {
                continue;
            }
            if (manager.pianoPlaying.wasNotePlayed(note)) {
                paint.setColor(Color.parseColor("#4CAF50"));
            } else {
                paint.setColor(Color.parseColor(columns[index][0] == 1 ? "#EB4985" : "#F1F5FB"));
            }
            // The one-pixel insets keep adjacent bars apart.
            canvas.drawRect(columns[index][1] * scale + 1, top, columns[index][2] * scale - 1, bottom - 1, paint);
        }
        canvas.restore();
        paint.setColor(Color.WHITE);
        canvas.drawText(ConstantGame.OTHER_SONG + " - " + ConstantGame.TITLE_SONG, 12, 36, paint);
    }
}
