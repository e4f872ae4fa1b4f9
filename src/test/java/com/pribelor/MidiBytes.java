package com.pribelor;

import java.io.ByteArrayOutputStream;

/** Builds small standard MIDI files for the tests: division 480, a tempo track of 120 bpm, note tracks. */
public class MidiBytes {

    private final ByteArrayOutputStream tracks = new ByteArrayOutputStream();
    private int trackCount;

    public MidiBytes() {
        // Tempo 500000 microseconds per quarter.
        track(0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20);
    }

    /** A track from raw events, delta times included; the end of the track is added. */
    public MidiBytes track(int... events) {
        trackCount++;
        chunk(tracks, "MTrk", events.length + 4);
        for (int b : events) {
            tracks.write(b);
        }
        tracks.write(0);
        tracks.write(0xFF);
        tracks.write(0x2F);
        tracks.write(0);
        return this;
    }

    public byte[] bytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        chunk(out, "MThd", 6);
        for (int b : new int[]{0, 1, 0, trackCount, 480 >> 8, 480 & 0xFF}) {
            out.write(b);
        }
        byte[] body = tracks.toByteArray();
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String name, int length) {
        for (char c : name.toCharArray()) {
            out.write(c);
        }
        out.write(length >> 24);
        out.write(length >> 16);
        out.write(length >> 8);
        out.write(length);
    }
}
