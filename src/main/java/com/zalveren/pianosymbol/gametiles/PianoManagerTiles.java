package com.zalveren.pianosymbol.gametiles;

import com.zalveren.pianosymbol.PianoManager;

/**
 * The song of the Tiles circle game. The song, the position, the correct notes and the sounds are
 * PianoManager's; the position is moved on by PianoRollViewTiles' own ticks, so this
 * manager only pauses and resumes that view.
 */
public class PianoManagerTiles extends PianoManager {

    private final PianoRollViewTiles pianoRollViewTiles;
    private final PlayTilesActivity playTilesActivity;

    public PianoManagerTiles(PianoRollViewTiles pianoRollViewTiles, PlayTilesActivity playTilesActivity) {
        super(playTilesActivity);
        this.pianoRollViewTiles = pianoRollViewTiles;
        this.playTilesActivity = playTilesActivity;
    }

    /** Stops the tiles where they are, and the accompaniment with them. */
    public void pauseGame() {
        pianoRollViewTiles.pauseGameNew();
        playTilesActivity.stopSoundNhacDem();
    }

    /** Sets the tiles moving again from the current position. */
    public void resumeGame() {
        pianoRollViewTiles.playGameNew();
    }
}
