/*
 * Pairs a key with an int colour flag, stored as passed and never checked against the key's own
 * isBlackKey.
 */
package com.zalveren.pianosymbol.libnew.entity;

import com.zalveren.pianosymbol.libnew.PianoKey;

/** A key with its colour: 0 white, 1 black. */
public class PianoKeyEntity {

    private final int blackOrWhite;
    private final PianoKey pianoKey;

    public PianoKeyEntity(int blackOrWhite, PianoKey pianoKey) {
        this.blackOrWhite = blackOrWhite;
        this.pianoKey = pianoKey;
    }

    public int getBlackOrWhite() {
        return blackOrWhite;
    }

    public PianoKey getPianoKey() {
        return pianoKey;
    }
}
