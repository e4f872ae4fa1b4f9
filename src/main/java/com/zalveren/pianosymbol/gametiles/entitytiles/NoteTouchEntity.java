package com.zalveren.pianosymbol.gametiles.entitytiles;

import com.pribelor.MidiNote;

/**
 * One tile: its column, its rectangle at song pulse 0, the note it plays and whether it has been
 * touched. The last three constructor values are the note's index and two values the game passes
 * as 0 and never reads back.
 */
public class NoteTouchEntity {
    private final int indexColumn;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final MidiNote midiNote;
    private final int indexNote;
    private boolean checkTouch = false;

    public NoteTouchEntity(int indexColumn, int left, int top, int right, int bottom,
                           MidiNote midiNote, int indexNote, int typeNote, int countTouch) {
        this.indexColumn = indexColumn;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.midiNote = midiNote;
        this.indexNote = indexNote;
    }

    public int getIndexColumn() {
        return indexColumn;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public MidiNote getMidiNote() {
        return midiNote;
    }

    public int getIndexNote() {
        return indexNote;
    }

    public boolean isCheckTouch() {
        return checkTouch;
    }

    public void setCheckTouch(boolean checkTouch) {
        this.checkTouch = checkTouch;
    }
}
