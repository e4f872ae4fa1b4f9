package com.zalveren.pianosymbol.libnew.entity;

import com.zalveren.pianosymbol.libnew.PianoKey;

/** A key in a list of pressed keys. */
public class StatusPressPianoKeyEntity {

    private final PianoKey pianoKey;

    public StatusPressPianoKeyEntity(PianoKey pianoKey) {
        this.pianoKey = pianoKey;
    }

    public PianoKey getPianoKey() {
        return pianoKey;
    }
}
