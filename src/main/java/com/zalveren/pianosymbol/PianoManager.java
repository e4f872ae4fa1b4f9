package com.zalveren.pianosymbol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.lorlenor.SoundControllers;
import com.pribelor.FileUri;
import com.pribelor.MidiFile;
import com.pribelor.MidiNote;
import com.pribelor.MidiTrack;
import com.zalveren.pianosymbol.libnew.PianoKey;
import com.zalveren.pianosymbol.libnew.PianoView2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Plays a MIDI song on a timer and judges the keys the player presses against the notes due.
 * FOLLOW_YOU waits at each group of notes until its keys are pressed; RYTHM_TAP plays the next
 * group on each tap; PLAY_ALONG plays the song by itself at its tempo.
 */
public class PianoManager {

    public enum PlayMode {
        FOLLOW_YOU, RYTHM_TAP, PLAY_ALONG
    }

    public enum PlayState {
        PLAYTAPDANH, PAUSE, STOP
    }

    public enum RepeatMode {
        NONE, REPEAT
    }

    private static final int TICK_MS = 20;
    /** Lowest and highest notes the keyboard and the samples have. */
    private static final int FIRST_NOTE = 21;
    private static final int LAST_NOTE = 108;

    protected final Context context;
    protected final PianoRollView pianoRollView;
    protected final PianoView2 pianoView;

    public MidiFile midifile;
    public PianoPlaying pianoPlaying = new PianoPlaying();
    public SoundControllers soundController;
    public Handler timer = new Handler(Looper.getMainLooper());
    public Runnable TimerCallback = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    /** Every note of the song, by start time. */
    protected List<MidiNote> notes = new ArrayList<>();
    /** Index in notes of the first note not yet reached (FOLLOW_YOU, RYTHM_TAP) or sounded (PLAY_ALONG). */
    protected int nextNote;
    private volatile double currentPulseTime;
    private PlayMode playMode = PlayMode.FOLLOW_YOU;
    private PlayState playState = PlayState.STOP;
    private double playSpeed = 1.0;
    private long lastTickTime;
    /** Notes pressed since the last judgement; a tap is any new press. */
    private final Set<Integer> pressedNotes = new HashSet<>();
    private boolean tapped;
    private int shownNote = -1;

    public PianoManager(Context context) {
        this(null, null, context);
    }

    public PianoManager(PianoRollView pianoRollView, PianoView2 pianoView, Context context) {
        this.context = context;
        this.pianoRollView = pianoRollView;
        this.pianoView = pianoView;
        soundController = new SoundControllers(context);
    }

    /** Reads the song at once; a song that is not a MIDI file leaves midifile null. */
    public void setFileUri(FileUri file, Context activity) {
        try {
            midifile = new MidiFile(file.getData(activity));
        } catch (Exception e) {
            Log.e("PianoManager", "Unable to read " + file, e);
            return;
        }
        notes = new ArrayList<>();
        for (MidiTrack track : midifile.getTracks()) {
            notes.addAll(track.getNotes());
        }
        Collections.sort(notes, new Comparator<MidiNote>() {
            @Override
            public int compare(MidiNote a, MidiNote b) {
                return a.getStartTime() - b.getStartTime();
            }
        });
        loopBackward();
        pianoPlaying.resetCorrectNote();
        FileUri.saveRecent(activity, file);
        onSongLoaded();
    }

    /** Starts the screen's progress loop once the song is there. */
    protected void onSongLoaded() {
        if (context instanceof PianoGameActivity) {
            ((PianoGameActivity) context).updateSeekbarTimeCurrent();
        }
    }

    public MidiFile getMidifile() {
        return midifile;
    }

    public double getCurrentPulseTime() {
        return currentPulseTime;
    }

    public void setCurrentPulseTime(double currentPulseTime) {
        this.currentPulseTime = currentPulseTime;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
        pressedNotes.clear();
        tapped = false;
        if (playMode == PlayMode.PLAY_ALONG) {
            nextNote = firstNoteFrom(currentPulseTime);
        }
    }

    /** Playing runs the timer; any other state stops it. A song loaded later starts on its own. */
    public void setPlayState(PlayState playState) {
        this.playState = playState;
        timer.removeCallbacks(TimerCallback);
        if (playState == PlayState.PLAYTAPDANH) {
            lastTickTime = SystemClock.uptimeMillis();
            timer.post(TimerCallback);
        }
    }

    public PlayState getPlayState() {
        return playState;
    }

    /** A tempo multiplier, 0.5 to 2.0. */
    public void setPlaySpeed(double playSpeed) {
        this.playSpeed = playSpeed;
    }

    /** Back to the start of the song. */
    public void loopBackward() {
        currentPulseTime = 0;
        nextNote = 0;
        shownNote = -1;
        pressedNotes.clear();
        tapped = false;
    }

    /** New sounds for the instrument saved since. */
    public void reloadSoundControl() {
        soundController.releaseSoundPool(context);
        soundController = new SoundControllers(context);
    }

    private void tick() {
        if (playState != PlayState.PLAYTAPDANH) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (midifile != null) {
            advance(now - lastTickTime);
        }
        lastTickTime = now;
        timer.postDelayed(TimerCallback, TICK_MS);
    }

    /** Moves the song on by the given milliseconds at its tempo and the play speed. */
    void advance(long millis) {
        double target = currentPulseTime + millis * 1000.0 * midifile.getQuarterNote() / midifile.getTempo() * playSpeed;
        if (playMode == PlayMode.PLAY_ALONG) {
            while (nextNote < notes.size() && notes.get(nextNote).getStartTime() <= target) {
                playNote(notes.get(nextNote++));
            }
            callPressDownNote();
            currentPulseTime = Math.min(target, midifile.getTotalPulses());
        } else {
            callPressDownNote();
            double due = nextNote < notes.size() ? notes.get(nextNote).getStartTime() : midifile.getTotalPulses();
            currentPulseTime = Math.max(currentPulseTime, Math.min(target, due));
        }
        showDueKeys();
        if (pianoRollView != null) {
            pianoRollView.postInvalidate();
        }
    }

    /** The keyboard hands on each key the player presses down. */
    public void pressNote(int noteNumber) {
        if (playState == PlayState.PLAYTAPDANH) {
            pressedNotes.add(noteNumber);
            tapped = true;
        }
    }

    /**
     * Judges the keys pressed since the last call against the notes due, counting each correct
     * note once. Runs every 20 ms while a key is held, so it returns at once when nothing new
     * was pressed.
     */
    public void callPressDownNote() {
        if (midifile == null || pressedNotes.isEmpty()) {
            return;
        }
        if (playMode == PlayMode.PLAY_ALONG) {
            // Notes sounding now are the ones to press.
            for (int i = firstNoteFrom(currentPulseTime - midifile.getQuarterNote()); i < nextNote; i++) {
                MidiNote note = notes.get(i);
                if (note.getEndTime() >= currentPulseTime && pressedNotes.contains(note.getNumber())) {
                    pianoPlaying.correctNotePlayed(note);
                }
            }
            pressedNotes.clear();
            return;
        }
        int groupEnd = groupEnd(nextNote);
        boolean all = nextNote < groupEnd;
        for (int i = nextNote; i < groupEnd; i++) {
            MidiNote note = notes.get(i);
            if (pressedNotes.contains(note.getNumber())) {
                pianoPlaying.correctNotePlayed(note);
            } else {
                all = false;
            }
        }
        if (playMode == PlayMode.RYTHM_TAP && tapped && nextNote < groupEnd) {
            for (int i = nextNote; i < groupEnd; i++) {
                playNote(notes.get(i));
            }
            currentPulseTime = notes.get(nextNote).getStartTime();
            all = true;
        }
        tapped = false;
        if (all) {
            nextNote = groupEnd;
            pressedNotes.clear();
        }
    }

    /** Index after the group of notes that start together at index from. */
    private int groupEnd(int from) {
        int end = from;
        while (end < notes.size() && notes.get(end).getStartTime() == notes.get(from).getStartTime()) {
            end++;
        }
        return end;
    }

    private int firstNoteFrom(double pulse) {
        int i = 0;
        while (i < notes.size() && notes.get(i).getStartTime() < pulse) {
            i++;
        }
        return i;
    }

    protected void playNote(MidiNote note) {
        if (note.getNumber() >= FIRST_NOTE && note.getNumber() <= LAST_NOTE) {
            soundController.play(note.getNumber(), 100);
        }
    }

    /** Marks the keys of the notes due on the keyboard and scrolls them into view. */
    private void showDueKeys() {
        // Before the keyboard's first layout its keys have no size to scroll to.
        if (pianoView == null || nextNote == shownNote || pianoView.getHeight() == 0) {
            return;
        }
        pianoView.calculateKeyPositionNews();
        List<PianoKey> keys = new ArrayList<>();
        int end = playMode == PlayMode.PLAY_ALONG ? nextNote : groupEnd(nextNote);
        int start = playMode == PlayMode.PLAY_ALONG ? (nextNote > 0 ? groupStart(nextNote - 1) : 0) : nextNote;
        for (int i = start; i < end; i++) {
            int number = notes.get(i).getNumber();
            if (number >= FIRST_NOTE && number <= LAST_NOTE) {
                keys.add(pianoView.getPianoKeyFromNoteNumberListPianoKey(number));
            }
        }
        pianoView.setListPianoKeyPress(keys);
        if (!keys.isEmpty()) {
            pianoView.autoScroll(keys.get(0), pianoRollView);
        }
        shownNote = nextNote;
    }

    private int groupStart(int index) {
        int start = index;
        while (start > 0 && notes.get(start - 1).getStartTime() == notes.get(index).getStartTime()) {
            start--;
        }
        return start;
    }

    /** The song's notes, by start time. */
    public List<MidiNote> getNotes() {
        return notes;
    }
}
