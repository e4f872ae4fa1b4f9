package com.zalveren.pianosymbol.gamemultiinstrument;

import android.content.Context;

import com.lorlenor.PianoInstrumentsMulti1;
import com.pribelor.FileUri;
import com.pribelor.MidiNote;
import com.pribelor.MidiTrack;
import com.zalveren.pianosymbol.PianoManager;
import com.zalveren.pianosymbol.gamemultiinstrument.entitymulti.MidiNoteMulti;
import com.zalveren.pianosymbol.libnew.PianoView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Tiles game's player for two instruments: each note of the song sounds with the instrument of
 * slot 1 (ConstSaveData.DATA_INDEX_INSTRUMENT) or of slot 2 (DATA_INDEX_INSTRUMENT_MULTI1).
 */
public class PianoManagerMulti extends PianoManager {

    /** Below this note a one-track song's notes go to slot 2, as a left hand. */
    static final int SPLIT_NOTE = 60;

    private final PianoGameMultiActivity activity;
    public PianoInstrumentsMulti1 soundControllerMulti1;
    private final Map<MidiNote, MidiNoteMulti> instrumentOfNote = new HashMap<>();

    public PianoManagerMulti(PianoRollViewMulti pianoRollView, PianoView2 pianoView, PianoGameMultiActivity activity) {
        super(pianoRollView, pianoView, activity);
        this.activity = activity;
        soundControllerMulti1 = new PianoInstrumentsMulti1(activity);
    }

    @Override
    public void setFileUri(FileUri file, Context context) {
        super.setFileUri(file, context);
        instrumentOfNote.clear();
        if (midifile != null) {
            for (MidiNoteMulti note : splitByInstrument(midifile.getTracks())) {
                instrumentOfNote.put(note.getMidiNote(), note);
            }
        }
    }

    /**
     * Slot 1 (index 0) plays the first track and slot 2 (index 1) the others; a song with one track
     * gives its notes below SPLIT_NOTE to slot 2.
     */
    static List<MidiNoteMulti> splitByInstrument(List<MidiTrack> tracks) {
        List<MidiNoteMulti> notes = new ArrayList<>();
        for (int t = 0; t < tracks.size(); t++) {
            for (MidiNote note : tracks.get(t).getNotes()) {
                boolean second = tracks.size() > 1 ? t > 0 : note.getNumber() < SPLIT_NOTE;
                notes.add(new MidiNoteMulti(second ? 1 : 0, note));
            }
        }
        return notes;
    }

    public int getIndexInstrument(MidiNote note) {
        MidiNoteMulti multi = instrumentOfNote.get(note);
        return multi == null ? 0 : multi.getIndexInstrument();
    }

    @Override
    protected void playNote(MidiNote note) {
        if (getIndexInstrument(note) == 1 && note.getNumber() >= 21 && note.getNumber() <= 108) {
            soundControllerMulti1.play(note.getNumber(), 100);
        } else {
            super.playNote(note);
        }
    }

    @Override
    protected void onSongLoaded() {
        activity.updateSeekbarTimeCurrent();
    }

    @Override
    public void reloadSoundControl() {
        super.reloadSoundControl();
        soundControllerMulti1.releaseSoundPool();
        soundControllerMulti1 = new PianoInstrumentsMulti1(context);
    }
}
