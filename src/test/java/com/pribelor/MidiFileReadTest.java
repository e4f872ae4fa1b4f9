package com.pribelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** How a MIDI file becomes the tracks, notes and pulses the games play. */
public class MidiFileReadTest {

    @Test
    public void readsNotesPulsesAndTempo() {
        // C4 for a quarter; then, with running status, E4 and a lower G3 together, ended by a
        // note-on of velocity 0; A4 never ended, so it lasts to the end of its track.
        MidiFile midi = new MidiFile(new MidiBytes().track(
                0, 0x90, 60, 100, 0x83, 0x60, 0x80, 60, 0,
                0, 0x90, 64, 100, 0, 55, 100, 0x83, 0x60, 64, 0, 0, 55, 0,
                0, 69, 90, 0x87, 0x40, 0xC0, 5).bytes());

        assertEquals(480, midi.getQuarterNote());
        assertEquals(500000, midi.getTempo());
        assertEquals(1, midi.getTracks().size());
        assertEquals(1, midi.getTracks().get(0).trackNumber());
        List<MidiNote> notes = midi.getTracks().get(0).getNotes();
        int[][] expected = {{0, 60, 480}, {480, 55, 480}, {480, 64, 480}, {960, 69, 960}};
        for (int i = 0; i < expected.length; i++) {
            MidiNote note = notes.get(i);
            assertEquals(Arrays.toString(expected[i]), Arrays.toString(
                    new int[]{note.getStartTime(), note.getNumber(), note.getDuration()}));
        }
        assertEquals(1920, midi.getTotalPulses());
    }

    @Test
    public void refusesWhatIsNotAReadableMidiFile() {
        byte[] song = new MidiBytes().track(0, 0x90, 60, 100, 0x83, 0x60, 0x80, 60, 0).bytes();
        assertThrows(IllegalArgumentException.class, () -> new MidiFile(Arrays.copyOf(song, song.length - 10)));
        assertThrows(IllegalArgumentException.class, () -> new MidiFile("RIFF....WAVEfmt ".getBytes()));
    }
}
