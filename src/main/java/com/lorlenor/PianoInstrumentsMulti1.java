package com.lorlenor;

import android.content.Context;

import com.zalveren.pianosymbol.R;
import com.zalveren.pianosymbol.util.ConstSaveData;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The second instrument of the two-instrument game, chosen in slot 2
 * (ConstSaveData.DATA_INDEX_INSTRUMENT_MULTI1, 0..19 as PianoInstruments numbers them). It keeps
 * InstrumentsMulti1's maps, so it does not disturb the first instrument's.
 */
public class PianoInstrumentsMulti1 extends InstrumentsMulti1 {

    private static final String[] PREFIXES = {"pno", "pianohq_", "guitar_", "flute_", "violin_", "organ_", "sax_",
            "panpipe_", "accordion_", "bass_", "bell_", "brass_", "cello_", "drum_", "handdrum_", "harmonica_", "harp_",
            "macaras_", "trumpet_", "vibraphone_"};

    public PianoInstrumentsMulti1(Context context) {
        super(context);
        int index = ConstSaveData.GetDataTypeNumberByName(context, ConstSaveData.DATA_INDEX_INSTRUMENT_MULTI1, 0);
        Pattern pattern = Pattern.compile(index == 0 ? "^pno0*([0-9]+)v" : "^" + PREFIXES[index] + "([0-9]+)$");
        for (Field field : R.raw.class.getFields()) {
            Matcher m = pattern.matcher(field.getName());
            try {
                if (m.find()) {
                    int root = Integer.parseInt(m.group(1));
                    addSound(root, field.getInt(null));
                    mRootNotes.put(root, root);
                    mRates.put(root, 1.0f);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // As in PianoInstruments: each note without a sample plays the nearest lower one, a
        // semitone up per step; notes below the first sample map to 21.
        int rootNote = 21;
        float rate = 1.0f;
        for (int note = 21; note < 110; note++) {
            if (mSounds.containsKey(note)) {
                rootNote = note;
                rate = 1.0f;
            } else {
                mRootNotes.put(note, rootNote);
                rate = (float) (rate * Math.pow(2.0, 1.0 / 12.0));
                mRates.put(note, rate);
            }
        }
    }

    public void releaseSoundPool() {
        mSoundPool.release();
    }
}
