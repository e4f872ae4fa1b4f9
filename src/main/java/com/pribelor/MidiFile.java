/*
 * Parses a MIDI byte array once, in the constructor, into note tracks plus the timing values a
 * player needs. read walks the header and each MTrk chunk, and readTrack decodes one chunk's
 * events with running status. readTrack pairs each note-on with a later note-off through a list of
 * open notes. readVarLen, readShort and readIntAt read big-endian fields at the shared cursor pos,
 * and a read past the end surfaces as IllegalArgumentException. The byte array is dropped when
 * parsing ends, so only the parsed results stay.
 */
package com.pribelor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A standard MIDI file (format 0 or 1) read into its note tracks. Times are in pulses; the file's
 * division gives the pulses of a quarter note and its first tempo event the length of one.
 */
public class MidiFile {

    /**
     * Used when no tempo event is found: 500000 microseconds per quarter note is 120 quarter notes
     * a minute.
     */
    private static final int DEFAULT_TEMPO = 500000;

    private final List<MidiTrack> tracks = new ArrayList<>();
    private int quarterNote;
    /**
     * Stays at -1 until the first tempo meta event sets it; later tempo events are ignored.
     */
    private int tempo = -1;
    /**
     * The largest event time reached in any track, in pulses.
     */
    private int totalPulses;
    /**
     * The read cursor into data, shared by all the read helpers.
     */
    private int pos;
    private byte[] data;

    /** True when the data starts with the "MThd" chunk of a MIDI file. */
    public static boolean hasMidiHeader(byte[] data) {
        return data != null && data.length >= 4
                && data[0] == 'M' && data[1] == 'T' && data[2] == 'h' && data[3] == 'd';
    }

    /** @throws IllegalArgumentException when the data is not a MIDI file this can read */
    public MidiFile(byte[] data) {
        // The 14 bytes cover the MThd chunk's id, length, format, track count and division.
        if (!hasMidiHeader(data) || data.length < 14) {
            throw new IllegalArgumentException("Not a MIDI file");
        }
        this.data = data;
        try {
            read();
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Truncated MIDI file", e);
        }
        if (tempo <= 0) {
            tempo = DEFAULT_TEMPO;
        }
        // The bytes are released after parsing, so the read methods must not run again.
        this.data = null;
    }

    private void read() {
        // Skips the chunk id and header length to reach the format field, which is read and
        // discarded.
        pos = 8;
        readShort();
        int trackCount = readShort();
        quarterNote = readShort();
        if (quarterNote <= 0) {
            throw new IllegalArgumentException("Unsupported MIDI time division");
        }
        // The first track chunk begins after the header's stated length, normally 6, which gives
        // offset 14.
        pos = 8 + readIntAt(4);
        // The loop stops early when fewer than 8 bytes remain for a chunk header, so an overstated
        // track count only reads the chunks that exist.
        for (int number = 0; number < trackCount && pos + 8 <= data.length; number++) {
            if (data[pos] != 'M' || data[pos + 1] != 'T' || data[pos + 2] != 'r' || data[pos + 3] != 'k') {
                throw new IllegalArgumentException("Missing MIDI track " + number);
            }
            int length = readIntAt(pos + 4);
            pos += 8;
            // A chunk length that runs past the end of the data is cut to the data's end.
            int end = Math.min(data.length, pos + length);
            MidiTrack track = readTrack(number, end);
            // Tracks without notes are dropped, but the tracks that are kept keep their number
            // from the file.
            if (!track.getNotes().isEmpty()) {
                tracks.add(track);
            }
            // Reading resumes at the chunk's end even when its events stopped short of it.
            pos = end;
        }
    }

    private MidiTrack readTrack(int number, int end) {
        MidiTrack track = new MidiTrack(number);
        List<MidiNote> open = new ArrayList<>();
        int time = 0;
        int status = 0;
        while (pos < end) {
            // Every event starts with a delta time, which is added to make an absolute pulse
            // count.
            time += readVarLen();
            int b = data[pos] & 0xFF;
            // A byte with the high bit set is a new status. Otherwise the last status repeats
            // (running status), and this byte is already the first data byte.
            if (b >= 0x80) {
                status = b;
                pos++;
            } else if (status == 0) {
                throw new IllegalArgumentException("Running status without a status byte");
            }
            if (status == 0xFF) {
                int type = data[pos++] & 0xFF;
                int length = readVarLen();
                // The tempo is a 3-byte big-endian value in microseconds: 07 A1 20 gives 500000.
                if (type == 0x51 && length == 3 && tempo < 0) {
                    tempo = ((data[pos] & 0xFF) << 16) | ((data[pos + 1] & 0xFF) << 8) | (data[pos + 2] & 0xFF);
                }
                pos += length;
                // Meta and system-exclusive events cancel running status, so the next event needs
                // its own status byte.
                status = 0;
            } else if (status == 0xF0 || status == 0xF7) {
                pos += readVarLen();
                status = 0;
            } else {
                int command = status & 0xF0;
                int channel = status & 0x0F;
                int first = data[pos++] & 0x7F;
                // Program change and channel pressure carry one data byte; the other channel
                // messages carry two.
                if (command == 0xC0 || command == 0xD0) {
                    continue;
                }
                int second = data[pos++] & 0x7F;
                // A note-on with velocity 0 counts as a note-off, as the MIDI standard allows.
                if (command == 0x90 && second > 0) {
                    MidiNote note = new MidiNote(time, channel, first, 0);
                    open.add(note);
                    track.getNotes().add(note);
                } else if (command == 0x80 || command == 0x90) {
                    endNote(open, channel, first, time);
                }
            }
            totalPulses = Math.max(totalPulses, time);
        }
        // Notes never turned off last until the track's last event time, and always at least one
        // pulse.
        for (MidiNote note : open) {
            note.setDuration(Math.max(1, time - note.getStartTime()));
        }
        // Orders notes by start time, and puts the lower pitch first when notes start together.
        Collections.sort(track.getNotes(), new Comparator<MidiNote>() {
            @Override
            public int compare(MidiNote a, MidiNote b) {
                if (a.getStartTime() != b.getStartTime()) {
                    return a.getStartTime() - b.getStartTime();
                }
                return a.getNumber() - b.getNumber();
            }
        });
        return track;
    }

    /**
     * Closes the earliest open note with the same channel and pitch; an off event with no match is
     * ignored.
     */
    private static void endNote(List<MidiNote> open, int channel, int number, int time) {
        for (int i = 0; i < open.size(); i++) {
            MidiNote note = open.get(i);
            if (note.getChannel() == channel && note.getNumber() == number) {
                note.setDuration(Math.max(1, time - note.getStartTime()));
                open.remove(i);
                return;
            }
        }
    }

    /**
     * Seven bits come from each byte, up to and including the first byte without the high bit: 81
     * 00 gives 128.
     */
    private int readVarLen() {
        int value = 0;
        int b;
        do {
            b = data[pos++] & 0xFF;
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }

    /**
     * Reads an unsigned big-endian 16-bit value and moves the cursor past it.
     */
    private int readShort() {
        int value = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
        pos += 2;
        return value;
    }

    /**
     * Reads a big-endian 32-bit value at a fixed offset and leaves pos unchanged.
     */
    private int readIntAt(int at) {
        return ((data[at] & 0xFF) << 24) | ((data[at + 1] & 0xFF) << 16) | ((data[at + 2] & 0xFF) << 8) | (data[at + 3] & 0xFF);
    }

    /** The tracks that hold notes, in file order. */
    public List<MidiTrack> getTracks() {
        return tracks;
    }

    public int getTotalPulses() {
        return totalPulses;
    }

    public void setTotalPulses(int totalPulses) {
        this.totalPulses = totalPulses;
    }

    /** Pulses per quarter note. */
    public int getQuarterNote() {
        return quarterNote;
    }

    /** Microseconds per quarter note. */
    public int getTempo() {
        return tempo;
    }
}
