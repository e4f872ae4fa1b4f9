/*
 * Draws the parent's falling-note roll, then, while the visualizer is on and the song runs, a
 * translucent strip along the bottom over each key the player holds. Each strip spans its key's
 * drawable bounds on the activity's keyboard times that keyboard's zoom, shifted by its scroll, so
 * the glow lines up with the keys below.
 */
package com.zalveren.pianosymbol.gamemultiinstrument;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zalveren.pianosymbol.PianoRollView;
import com.zalveren.pianosymbol.gamemultiinstrument.entitymulti.MidiNoteMulti;
import com.zalveren.pianosymbol.libnew.PianoKey;
import com.zalveren.pianosymbol.libnew.PianoView2;

import java.util.ArrayList;

/**
 * The falling notes of the two-instrument game, with a glow over the keys held while the
 * visualizer shows.
 */
public class PianoRollViewMulti extends PianoRollView {

    public boolean isShowVisualizer = false;
    public int mBottomNote = -1;
    public ArrayList<MidiNoteMulti> listMidiNoteSort = new ArrayList<>();
    private int effectHeight;
    private final Paint glow = new Paint();

    public PianoRollViewMulti(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 120 of 255 keeps the notes under the glow visible.
        glow.setColor(Color.argb(120, 235, 73, 133));
    }

    /** Height of the glow; (0, 0) goes back to a quarter of the view. */
    public void setSizeKeyEffect(int width, int height) {
        effectHeight = height;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PianoManagerMulti manager = (PianoManagerMulti) pianoManager;
        if (!isShowVisualizer || isFinish || manager == null) {
            return;
        }
        // The view's context must be PianoGameMultiActivity, or this cast throws.
        PianoView2 keyboard = ((PianoGameMultiActivity) getContext()).pianoView;
        float scale = keyboard.getScaleZoomPiano();
        // Example: with no height set on an 800-pixel view, the glow spans y 600 to 800.
        int height = effectHeight > 0 ? effectHeight : getHeight() / 4;
        canvas.save();
        canvas.translate(-scrollX(keyboard), 0);
        for (PianoKey key : keyboard.listPianoKeyPressSort) {
            canvas.drawRect(key.getKeyDrawable().getBounds().left * scale, getHeight() - height,
                    key.getKeyDrawable().getBounds().right * scale, getHeight(), glow);
        }
        canvas.restore();
    }
}
