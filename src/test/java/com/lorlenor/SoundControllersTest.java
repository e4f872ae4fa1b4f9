/*
 * For two saved instruments, checks through ShadowSoundPool that each note plays the sample whose
 * root is the nearest at or below it, raised by the semitones between them.
 */
package com.lorlenor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.zalveren.pianosymbol.R;
import com.zalveren.pianosymbol.util.ConstSaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundControllersTest {

    @Test
    public void aNotePlaysTheNearestLowerSampleOfTheSavedInstrumentRaisedByItsSemitones() {
        Context context = RuntimeEnvironment.getApplication();
        // Instrument, then the samples of roots 21, 57, 93 and 105.
        int[][] sets = {{0, R.raw.pno021v, R.raw.pno057v, R.raw.pno093v, R.raw.pno105v},
                {2, R.raw.guitar_21, R.raw.guitar_57, R.raw.guitar_93, R.raw.guitar_105}};
        // Note, sample, semitones above it.
        int[][] notes = {{21, 1, 0}, {60, 2, 3}, {104, 3, 11}, {109, 4, 4}};
        for (int[] set : sets) {
            ConstSaveData.SaveDataTypeNumberByName(context, ConstSaveData.DATA_INDEX_INSTRUMENT, set[0]);
            SoundControllers sounds = new SoundControllers(context);
            ShadowSoundPool pool = shadowOf(sounds.mSoundPool);
            for (int[] note : notes) {
                sounds.play(note[0], 127);
                // Each note in the table maps to a different sample, so exactly one playback per
                // sample is expected at the time it is checked.
                assertEquals("note " + note[0], 1, pool.getResourcePlaybacks(set[note[1]]).size());
                // Example: note 60 over root 57 is 3 semitones, giving rate 2^(3/12) ≈ 1.1892;
                // note 109 over root 105 gives 2^(4/12) ≈ 1.2599.
                assertEquals("note " + note[0], Math.pow(2, note[2] / 12.0),
                        pool.getResourcePlaybacks(set[note[1]]).get(0).rate, 1e-4);
            }
            // Releases the pool before the next instrument's SoundControllers is built.
            sounds.releaseSoundPool(context);
        }
    }
}
