/*
 * Unit tests of PianoManager with no activity. setUp writes a small MIDI file to the cache
 * directory, loads it and sets the PLAYTAPDANH state. Each test then alternates pressNote with
 * advance, which moves song time by the given milliseconds, and reads the pulse position and the
 * list of correct notes. Follow you, the mode the first test leaves unset, waits at each note.
 * Rhythm tap plays the next notes on any key, and play along runs by the clock.
 */
package com.zalveren.pianosymbol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;

import com.pribelor.FileUri;
import com.pribelor.MidiBytes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** How the Tiles game's player judges the keys pressed, counts the correct notes and reaches the end. */
@RunWith(RobolectricTestRunner.class)
public class PianoManagerTest {

    /**
     * A new instance is made for each test and setUp rebuilds the manager, so the counts and the
     * position start at zero.
     */
    private PianoManager manager;

    /** C4 at 0, the chord E4 G4 at 480, D4 at 960, each a quarter long, at 120 bpm. */
    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "Test__Song.mid");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // MidiBytes.track builds the single-track file from these raw event bytes.
            out.write(new MidiBytes().track(
                    0, 0x90, 60, 100, 0x83, 0x60, 60, 0,
                    0, 64, 100, 0, 67, 100, 0x83, 0x60, 64, 0, 0, 67, 0,
                    0, 62, 100, 0x83, 0x60, 62, 0).bytes());
        }
        manager = new PianoManager(app);
        manager.setFileUri(new FileUri(Uri.fromFile(file), file.getName()), app);
        manager.setPlayState(PianoManager.PlayState.PLAYTAPDANH);
    }

    @Test
    public void followYouWaitsForEveryKeyOfTheDueNotesAndCountsEachOnce() {
        // Two seconds pass with no key pressed: the song stays at pulse 0, waiting for C4.
        manager.advance(2000);
        assertEquals(0, manager.getCurrentPulseTime(), 0);
        press(62);
        assertEquals(0, manager.pianoPlaying.correctNotes.size());
        assertEquals(0, manager.getCurrentPulseTime(), 0);

        // C4 pressed twice counts once. The second press comes after the song has moved to the
        // chord, so it matches nothing.
        press(60);
        press(60);
        assertEquals(1, manager.pianoPlaying.correctNotes.size());
        assertEquals(480, manager.getCurrentPulseTime(), 0);

        // Each chord key counts as soon as it is pressed, but the position moves on only once both
        // keys are in.
        press(64);
        assertEquals(2, manager.pianoPlaying.correctNotes.size());
        assertEquals("the chord waits for its second key", 480, manager.getCurrentPulseTime(), 0);
        press(67);
        assertEquals(3, manager.pianoPlaying.correctNotes.size());
        assertEquals(960, manager.getCurrentPulseTime(), 0);

        press(62);
        // After the last note, the position jumps to the file's total pulses.
        assertEquals("the end of the song", manager.midifile.getTotalPulses(), manager.getCurrentPulseTime(), 0);

        manager.loopBackward();
        assertEquals(0, manager.getCurrentPulseTime(), 0);
    }

    @Test
    public void rhythmTapPlaysTheNextNotesOnAnyTap() {
        manager.setPlayMode(PianoManager.PlayMode.RYTHM_TAP);
        // Note 70 is not in the song. The tap still plays C4, as the sample checks below show, but
        // it does not count.
        press(70);
        assertEquals(0, manager.pianoPlaying.correctNotes.size());
        press(64);
        assertEquals("the tapped key of the chord counts", 1, manager.pianoPlaying.correctNotes.size());
        assertEquals("then it waits for the next tap", 960, manager.getCurrentPulseTime(), 0);
        // The first tap played C4, the second E4 and G4, all from the sample of A3 pitched up.
        List<ShadowSoundPool.Playback> played = shadowOf(manager.soundController.mSoundPool).getResourcePlaybacks(R.raw.pno057v);
        assertEquals(3, played.size());
        // Rates are 2^(n/12) up from A3: C4 is 3 semitones up (about 1.189), E4 is 7 and G4 is 10.
        assertEquals(Math.pow(2, 3 / 12.0), played.get(0).rate, 0.001);
        assertEquals(Math.pow(2, 7 / 12.0), played.get(1).rate, 0.001);
        assertEquals(Math.pow(2, 10 / 12.0), played.get(2).rate, 0.001);
    }

    @Test
    public void playAlongRunsAtTheSongsTempoTimesTheSpeed() {
        manager.setPlayMode(PianoManager.PlayMode.PLAY_ALONG);
        manager.advance(500);
        // At 120 bpm a quarter lasts 500 ms, so half a second reaches pulse 480, checked within
        // half a pulse.
        assertEquals("a quarter note in half a second", 480, manager.getCurrentPulseTime(), 0.5);
        manager.pressNote(64);
        // advance(0) applies the pending press without moving time. E4 is due at 480, so it
        // counts.
        manager.advance(0);
        assertEquals(1, manager.pianoPlaying.correctNotes.size());
        manager.setPlaySpeed(2.0);
        // At double speed, 500 ms covers two quarters, which brings the song to its end.
        manager.advance(500);
        assertEquals(manager.midifile.getTotalPulses(), manager.getCurrentPulseTime(), 0);
    }

    /** The keyboard hands on a key pressed down; then a second of the song passes. */
    private void press(int note) {
        manager.pressNote(note);
        // One second is longer than the gap to any next note, so a position that does not move
        // means the song is waiting.
        manager.advance(1000);
    }
}
