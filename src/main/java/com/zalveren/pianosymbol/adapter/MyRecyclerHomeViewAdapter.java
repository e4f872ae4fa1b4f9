package com.zalveren.pianosymbol.adapter;

/** The type of a field of TrangChuSongActivity that nothing uses; ListPlayAdapter draws the Home rows. */
public class MyRecyclerHomeViewAdapter {
}
