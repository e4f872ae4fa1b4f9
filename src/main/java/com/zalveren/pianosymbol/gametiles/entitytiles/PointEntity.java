package com.zalveren.pianosymbol.gametiles.entitytiles;

/**
 * The centre of a ripple drawn where the player touched; type 0 is a hit, 1 a miss.
 */
public class PointEntity {
    private final float pX;
    private final float pY;
    private final int typeNote;

    public PointEntity(float pX, float pY, int typeNote) {
        this.pX = pX;
        this.pY = pY;
        this.typeNote = typeNote;
    }

    public float getpX() {
        return pX;
    }

    public float getpY() {
        return pY;
    }

    public int getTypeNote() {
        return typeNote;
    }
}
