package com.zalveren.pianosymbol.gametiles.entitytiles;

import java.util.ArrayList;

/**
 * A group of one or two tiles that start together. It is finished once all its tiles are touched.
 * The game's ticks read the finished flag while the touch handler sets it.
 */
public class FullTouchNote {
    private final int indexNote;
    private final ArrayList<NoteTouchEntity> noteTouchEntities;
    private volatile boolean checkAllTouch = false;

    public FullTouchNote(int indexNote, ArrayList<NoteTouchEntity> noteTouchEntities) {
        this.indexNote = indexNote;
        this.noteTouchEntities = noteTouchEntities;
    }

    public int getIndexNote() {
        return indexNote;
    }

    public ArrayList<NoteTouchEntity> getNoteTouchEntities() {
        return noteTouchEntities;
    }

    public boolean isCheckAllTouch() {
        return checkAllTouch;
    }

    public void setCheckAllTouch(boolean checkAllTouch) {
        this.checkAllTouch = checkAllTouch;
    }
}
