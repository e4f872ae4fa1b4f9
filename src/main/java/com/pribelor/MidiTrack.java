package com.pribelor;

import java.util.ArrayList;
import java.util.List;

/** The notes of one track of a MIDI file, ordered by start time. */
public class MidiTrack {

    private final int number;
    private final List<MidiNote> notes = new ArrayList<>();

    public MidiTrack(int number) {
        this.number = number;
    }

    public int trackNumber() {
        return number;
    }

    public List<MidiNote> getNotes() {
        return notes;
    }
}
