package com.zalveren.pianosymbol.gametiles;

import android.app.Activity;
import android.content.Context;

import com.pribelor.MidiNote;
import com.zalveren.pianosymbol.PianoManager;

/**
 * The accompaniment (nhac dem) of the Tiles circle game: PianoManager playing the song by itself
 * (PLAY_ALONG), each note at the fixed low volume of Instruments.playNhacDem. Every setFileUri
 * starts the song again from the beginning.
 */
public class PianoManagerDemTiles extends PianoManager {

    public PianoManagerDemTiles(Context context, Activity activity) {
        super(context);
    }

    /** Stops what is playing and takes the game's speed, so a faster round gets a faster accompaniment. */
    public void initOptions(PlayTilesActivity playTilesActivity) {
        setPlayState(PlayState.STOP);
        PianoRollViewTiles view = playTilesActivity.pianoRollView;
        if (view != null) {
            setPlaySpeed(view.getSPEED_GAME() / view.SPEED_GAME_CLONE);
        }
    }

    @Override
    protected void playNote(MidiNote note) {
        // The sample maps hold the 88 keys only.
        if (note.getNumber() >= 21 && note.getNumber() <= 108) {
            soundController.playNhacDem(note.getNumber(), 100);
        }
    }
}
