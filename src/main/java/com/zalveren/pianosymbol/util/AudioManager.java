/*
 * Plays a click sound through one lazily created MediaPlayer, shared by every caller and rewound
 * each time.
 */
package com.zalveren.pianosymbol.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.zalveren.pianosymbol.R;

/** The click sound of the buttons. */
public class AudioManager {

    private static MediaPlayer clickPlayer;

    public static void playSoundClick(Context context) {
        try {
            if (clickPlayer == null) {
                // If create fails it returns null, so the calls below throw and are caught; the
                // next click tries again.
                clickPlayer = MediaPlayer.create(context, R.raw.click);
            }
            clickPlayer.seekTo(0);
            clickPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
