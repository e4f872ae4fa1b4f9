package com.zalveren.pianosymbol;

import com.pribelor.MidiNote;

import java.util.Vector;

/** The notes of the song the player has hit correctly, each once; their count is the score. */
public class PianoPlaying {

    public Vector<MidiNote> correctNotes = new Vector<>();

    public void resetCorrectNote() {
        correctNotes = new Vector<>();
    }

    public boolean wasNotePlayed(MidiNote note) {
        return correctNotes.contains(note);
    }

    public void correctNotePlayed(MidiNote note) {
        if (!correctNotes.contains(note)) {
            correctNotes.add(note);
        }
    }
}
