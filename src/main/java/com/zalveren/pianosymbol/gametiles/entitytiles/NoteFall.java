package com.zalveren.pianosymbol.gametiles.entitytiles;

/**
 * A small music note that falls from the point of a hit, one step per drawn frame.
 */
public class NoteFall {
    /** Pixels moved down per frame. */
    private static final float STEP_FALL = 8f;
    private final float x;
    private float y;

    public NoteFall(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void updateFallDown() {
        y += STEP_FALL;
    }
}
