package com.lorlenor;

import android.content.Context;

/**
 * The saved instrument's sounds (PianoInstruments) with every sample of its set loaded, not only
 * the first of the queue.
 */
public class SoundControllers extends PianoInstruments {

    public SoundControllers(Context context) {
        super(context);
        while (sound_load_queue.hasNext()) {
            int[] rootinfo = sound_load_queue.next();
            addSound(rootinfo[0], rootinfo[1]);
        }
    }

    public void releaseSoundPool(Context context) {
        mSoundPool.release();
    }
}
