package com.zalveren.pianosymbol.libnew;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * One key of the keyboard, in unscaled piano coordinates. A white key's area is two rectangles,
 * the full-width lower part and the narrower upper part between its black neighbours; a black
 * key's is one.
 */
public class PianoKey {

    private final boolean blackKey;
    private final int group;
    private final int positionOfGroup;
    private final String letterName;
    private final Drawable keyDrawable;
    private Rect[] areaOfKey;
    private boolean pressed;
    private int fingerId = -1;

    public PianoKey(boolean blackKey, int group, int positionOfGroup, String letterName, Drawable keyDrawable) {
        this.blackKey = blackKey;
        this.group = group;
        this.positionOfGroup = positionOfGroup;
        this.letterName = letterName;
        this.keyDrawable = keyDrawable;
    }

    void setAreaOfKey(Rect[] areaOfKey) {
        this.areaOfKey = areaOfKey;
        keyDrawable.setBounds(areaOfKey[0].left, 0, areaOfKey[0].right, areaOfKey[0].bottom);
    }

    public Rect[] getAreaOfKey() {
        return areaOfKey;
    }

    public Drawable getKeyDrawable() {
        return keyDrawable;
    }

    /** True when the key, drawn at the given scale, lies in the window of width viewWidth from pointXDraw. */
    public boolean containPointX(int pointXDraw, int viewWidth, float scale) {
        Rect bounds = keyDrawable.getBounds();
        return bounds.right * scale >= pointXDraw && bounds.left * scale <= pointXDraw + viewWidth;
    }

    /** True when the point, in piano coordinates, is on this key. */
    public boolean contain(int x, int y) {
        if (areaOfKey == null) {
            return false;
        }
        for (Rect area : areaOfKey) {
            if (area.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    public String getLetterName() {
        return letterName;
    }

    public int getGroup() {
        return group;
    }

    public int getPositionOfGroup() {
        return positionOfGroup;
    }

    public boolean isBlackKey() {
        return blackKey;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setIsPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setFingerId(int fingerId) {
        this.fingerId = fingerId;
    }

    public int getFingerId() {
        return fingerId;
    }

    public void resetFingerId() {
        fingerId = -1;
    }
}
