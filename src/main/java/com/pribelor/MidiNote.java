/*
 * Holds one note's start, channel, key number and length, all in pulses. MidiFile fills in the
 * length through the package-private setDuration when the note's off event arrives.
 */
package com.pribelor;

/** One note of a MIDI track; times in pulses. */
public class MidiNote {

    private int startTime;
    private final int channel;
    private final int number;
    private int duration;

    public MidiNote(int startTime, int channel, int number, int duration) {
        this.startTime = startTime;
        this.channel = channel;
        this.number = number;
        this.duration = duration;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    /**
     * The end is exclusive: a note that starts at 480 and lasts 240 ends at 720.
     */
    public int getEndTime() {
        return startTime + duration;
    }

    public int getChannel() {
        return channel;
    }

    public int getNumber() {
        return number;
    }

    public int getDuration() {
        return duration;
    }

    void setDuration(int duration) {
        this.duration = duration;
    }
}
