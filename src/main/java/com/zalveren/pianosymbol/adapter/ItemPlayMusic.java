package com.zalveren.pianosymbol.adapter;

import com.pribelor.FileUri;

import java.util.ArrayList;

/**
 * A row of the Home list: either a category's header or the row of that category's songs. Both
 * carry the index of the category's tab, which a tap on the header opens.
 */
public class ItemPlayMusic {

    private final boolean isHeader;
    private final ArrayList<FileUri> songs;
    private final int tabIndex;

    /**
     * categoryId and imageSongs (the songs of the category's image folder, already at the head of
     * songs) are not shown: the Home rows list the songs as text.
     */
    public ItemPlayMusic(boolean isHeader, int categoryId, ArrayList<FileUri> songs, int tabIndex, ArrayList<FileUri> imageSongs) {
        this.isHeader = isHeader;
        this.songs = songs;
        this.tabIndex = tabIndex;
    }

    public boolean isHeader() {
        return isHeader;
    }

    /** The songs of the row; null for a header. */
    public ArrayList<FileUri> getSongs() {
        return songs;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
