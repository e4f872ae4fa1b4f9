package com.zalveren.pianosymbol.activityloainhac;

/**
 * Song list for the video game category: the anime category's screen over the single
 * "videogame" asset folder.
 */
public class VideoGameSongActivity extends AnimeSongActivity {

    @Override
    String[] folders() {
        return new String[]{"videogame"};
    }
}
