package com.zalveren.pianosymbol.libnew;

import android.content.Context;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * The 88 keys from A0 to C8. White keys come in 9 groups (A0 B0; C to B of octaves 1 to 7; C8)
 * and black keys in 8 (A#0; the five of each octave 1 to 7), as PianoView2 walks them.
 */
public class Piano {

    private static final String[] WHITE_NAMES = {"C", "D", "E", "F", "G", "A", "B"};
    private static final int WHITE_KEY_COUNT = 52;
    /** Black key width and height as parts of the white key's. */
    private static final float BLACK_WIDTH = 0.6f;
    private static final float BLACK_HEIGHT = 0.6f;

    private final List<PianoKey[]> whitePianoKeys = new ArrayList<>();
    private final List<PianoKey[]> blackPianoKeys = new ArrayList<>();
    private float scalePiano = 1.0f;
    private int whiteKeyWidth;
    private int builtHeight = -1;
    private int builtScaleWidth = -1;

    public Piano(Context context, int blackKeyDrawable, int whiteKeyDrawable) {
        whitePianoKeys.add(new PianoKey[]{
                whiteKey(context, whiteKeyDrawable, 0, 0, "A0"), whiteKey(context, whiteKeyDrawable, 0, 1, "B0")});
        blackPianoKeys.add(new PianoKey[]{blackKey(context, blackKeyDrawable, 0, 0)});
        for (int group = 1; group <= 7; group++) {
            PianoKey[] whites = new PianoKey[7];
            for (int i = 0; i < 7; i++) {
                whites[i] = whiteKey(context, whiteKeyDrawable, group, i, i == 0 ? "C" + group : WHITE_NAMES[i]);
            }
            PianoKey[] blacks = new PianoKey[5];
            for (int i = 0; i < 5; i++) {
                blacks[i] = blackKey(context, blackKeyDrawable, group, i);
            }
            whitePianoKeys.add(whites);
            blackPianoKeys.add(blacks);
        }
        whitePianoKeys.add(new PianoKey[]{whiteKey(context, whiteKeyDrawable, 8, 0, "C8")});
    }

    private static PianoKey whiteKey(Context context, int drawable, int group, int position, String name) {
        return new PianoKey(false, group, position, name, context.getResources().getDrawable(drawable, null).mutate());
    }

    private static PianoKey blackKey(Context context, int drawable, int group, int position) {
        return new PianoKey(true, group, position, "", context.getResources().getDrawable(drawable, null).mutate());
    }

    /**
     * Lays the keys out for a view of the given height: a white key is a fifth of the height wide.
     * The keys keep their objects and state; only their areas change, and only when the height or
     * width scale does.
     */
    public void initPiano(int viewHeight, int scaleWidth) {
        if (viewHeight == builtHeight && scaleWidth == builtScaleWidth) {
            return;
        }
        builtHeight = viewHeight;
        builtScaleWidth = scaleWidth;
        whiteKeyWidth = Math.max(1, viewHeight / 5 * scaleWidth);
        int blackWidth = (int) (whiteKeyWidth * BLACK_WIDTH);
        int blackHeight = (int) (viewHeight * BLACK_HEIGHT);
        // Walks the keys in pitch order: white index w, and whether a black key follows it.
        int w = 0;
        int black = 0;
        List<PianoKey> blacks = new ArrayList<>();
        for (PianoKey[] group : blackPianoKeys) {
            for (PianoKey key : group) {
                blacks.add(key);
            }
        }
        for (PianoKey[] group : whitePianoKeys) {
            for (PianoKey key : group) {
                int left = w * whiteKeyWidth;
                int right = left + whiteKeyWidth;
                boolean blackBefore = w > 0 && hasBlackAfter(w - 1);
                boolean blackAfter = w < WHITE_KEY_COUNT - 1 && hasBlackAfter(w);
                key.setAreaOfKey(new Rect[]{
                        new Rect(left, blackHeight, right, viewHeight),
                        new Rect(left + (blackBefore ? blackWidth / 2 : 0), 0, right - (blackAfter ? blackWidth / 2 : 0), blackHeight)});
                if (blackAfter) {
                    blacks.get(black++).setAreaOfKey(new Rect[]{new Rect(right - blackWidth / 2, 0, right + blackWidth / 2, blackHeight)});
                }
                w++;
            }
        }
    }

    /** White key w (0 = A0) has a black key on its right unless it is a B or an E. */
    private static boolean hasBlackAfter(int w) {
        int letter = (w + 5) % 7;
        return letter != 2 && letter != 6;
    }

    public List<PianoKey[]> getWhitePianoKeys() {
        return whitePianoKeys;
    }

    public List<PianoKey[]> getBlackPianoKeys() {
        return blackPianoKeys;
    }

    public void setScaleWidthPiano(float scalePiano) {
        this.scalePiano = scalePiano;
    }

    public float getScalePiano() {
        return scalePiano;
    }

    /** Width of the whole keyboard as drawn, at the current zoom. */
    public int getPianoWidth() {
        return (int) (WHITE_KEY_COUNT * whiteKeyWidth * scalePiano);
    }

    /** Width of one white key as drawn, at the current zoom. */
    public int getPianoWidthKeyNote() {
        return (int) (whiteKeyWidth * scalePiano);
    }
}
