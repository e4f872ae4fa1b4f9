package com.zalveren.pianosymbol.gametiles.entitytiles;

/**
 * One of the four tile columns: its number, 1 to 4, and its x range in view pixels. The columns
 * run the whole height, so the top and bottom are not kept.
 */
public class BorderNoteEntity {
    private final int numberBorder;
    private final int left;
    private final int right;

    public BorderNoteEntity(int numberBorder, int left, int top, int right, int bottom) {
        this.numberBorder = numberBorder;
        this.left = left;
        this.right = right;
    }

    public int getNumberBorder() {
        return numberBorder;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }
}
