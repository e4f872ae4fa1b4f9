/*
 * Plays pitched notes from a SoundPool of at most 8 streams, looking up each MIDI note in
 * mRootNotes to find the sample it borrows and in mRates to find how fast to play it. Subclasses
 * must fill mRootNotes and mRates and load samples with addSound before play, playNhacDem or loop
 * can sound anything. The three maps are static, so every instance shares them and each init
 * replaces them for all.
 */
package com.lorlenor;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Iterator;

public abstract class InstrumentsMulti1 {
    public static final int POLYPHONY_COUNT = 8;

    public SoundPool mSoundPool;

    private AudioManager mAudioManager;
    private Context mContext;

    protected static HashMap<Integer, Integer> mSounds;
    protected static HashMap<Integer, Float> mRates;
    protected static HashMap<Integer, Integer> mRootNotes;

    public InstrumentsMulti1(Context context){
        mContext = context;
        init(context);
    }

    public void init(Context context) {
        mSoundPool = new SoundPool(POLYPHONY_COUNT, AudioManager.STREAM_MUSIC, 0);
        mSounds = new HashMap<>();
        mRates = new HashMap<>();
        mRootNotes = new HashMap<>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public void addSound(int midiNumber, int resourceId){
        mSounds.put(midiNumber, mSoundPool.load(mContext, resourceId, 1));
    }

    /**
     * Precondition: midiNumber must have entries in mRootNotes and mRates, since both lookups are
     * unboxed directly; -1 is the only value rejected up front.
     */
    public int play(int midiNumber, int velocity){
        if (midiNumber == -1)
            return -1;
        int rootMidiNumber = mRootNotes.get(midiNumber);

        if (!mSounds.containsKey(rootMidiNumber))
            return -1;

        float rate = mRates.get(midiNumber);

        float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Velocity scales the device music volume: current 10 of max 15 at velocity 96 gives
        // 10/15*96/128 = 0.5.
        float streamVolume = streamVolumeCurrent / streamVolumeMax * velocity / 128.0f;

        int result = mSoundPool.play(mSounds.get(rootMidiNumber), streamVolume, streamVolume, 1, 0, rate);

        return result;
    }

    /**
     * Same lookups and preconditions as play, but velocity is ignored and both channels play at
     * 0.3.
     */
    public int playNhacDem(int midiNumber, int velocity){
        if (midiNumber == -1)
            return -1;
        int rootMidiNumber = mRootNotes.get(midiNumber);

        if (!mSounds.containsKey(rootMidiNumber))
            return -1;

        float rate = mRates.get(midiNumber);

        float streamVolume = 0.3f;
        int result = mSoundPool.play(mSounds.get(rootMidiNumber), streamVolume, streamVolume, 1, 0, rate);

        return result;
    }

    public void stop(int streamId){

        mSoundPool.stop(streamId);
    }

    /**
     * Loops forever (loop count -1) at rate 1 on the sample keyed by midiNumber itself, not its
     * root, so that note must have been passed to addSound.
     */
    public void loop(int midiNumber){
        float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolume = streamVolumeCurrent / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mSoundPool.play(mSounds.get(midiNumber), streamVolume, streamVolume, 1, -1, 1);
    }

    public Iterator<int[]> sound_load_queue;
}
