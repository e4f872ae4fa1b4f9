/*
 * Pairs a MidiNote with the int index of the instrument it belongs to, as a mutable holder: the
 * constructor sets both fields and either can be replaced later through its setter.
 */
package com.zalveren.pianosymbol.gamemultiinstrument.entitymulti;

import com.pribelor.MidiNote;

public class MidiNoteMulti {
    private int indexInstrument;
    private MidiNote midiNote;

    public MidiNoteMulti(int indexInstrument, MidiNote midiNote) {
        this.indexInstrument = indexInstrument;
        this.midiNote = midiNote;
    }

    public int getIndexInstrument() {
        return indexInstrument;
    }

    public void setIndexInstrument(int indexInstrument) {
        this.indexInstrument = indexInstrument;
    }

    public MidiNote getMidiNote() {
        return midiNote;
    }

    public void setMidiNote(MidiNote midiNote) {
        this.midiNote = midiNote;
    }
}
