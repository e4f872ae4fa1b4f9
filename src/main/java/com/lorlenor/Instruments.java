package com.lorlenor;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Base for sampled instruments. Subclasses load one sample per root note with addSound and fill
 * mRootNotes and mRates, so that each playable note maps to a root sample and a playback rate.
 */
public abstract class Instruments {

    // Maximum number of streams to allow per pool of sounds
    private final int MAX_STREAMS_PER_POOL = 15;

    // The maximum number of notes that may be held at one time.
    public static final int POLYPHONY_COUNT = 8;

    // SoundPool object for playing and managing sounds
    public SoundPool mSoundPool;

    private AudioManager mAudioManager;
    private Context mContext;

    // mSounds maps a MIDI note number to a loaded sound resource in the SoundPool
    protected static HashMap<Integer, Integer> mSounds;
    // mRates maps a MIDI note number to the playback rate to play the sound at
    protected static HashMap<Integer, Float> mRates;
    // mRootNotes maps a MIDI note number to the MIDI root note of the sample used for it;
    // notes without their own sample fall back to a lower root sample with an
    // adjusted playback rate
    protected static HashMap<Integer, Integer> mRootNotes;

    public Instruments(Context context){
        mContext = context;
        init(context);
    }

    /**
     * Initialize the SoundManager
     * @param context
     */
    public void init(Context context) {
        mSoundPool = new SoundPool(MAX_STREAMS_PER_POOL, AudioManager.STREAM_MUSIC, 0);
        // These maps are static, so every init from any instance replaces the maps shared by all
        // instances.
        mSounds = new HashMap<Integer, Integer>();
        mRates = new HashMap<Integer, Float>();
        mRootNotes = new HashMap<Integer, Integer>();

        listLoadSounds = new ArrayList<Integer>();

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

    }

    /**
     * Add a new sound to indicate the resource ID of the sample that represents
     * a specific MIDI note number
     * @param midiNumber - MIDI note number
     * @param resourceId - sample to load
     */
    public void addSound(int midiNumber, int resourceId){
        try{
            // load returns a sound id at once while the sample is still decoding; a play on that
            // id before decoding ends may make no sound.
            int loadres=mSoundPool.load(mContext, resourceId, 1);
            // listLoadSounds keeps every sound id in load order.
            listLoadSounds.add(loadres);
            mSounds.put(midiNumber, loadres);
        }
        catch(Exception ex){
            Log.w("PIANO","Load sound error",ex);
        }
    }

    /**
     * Attaches a subtitle controller to the player through hidden platform classes. Any failure
     * here, including a null player, is printed and the player is still returned.
     */
    private MediaPlayer getMediaPlayer(Context context, int sourceId) {
        MediaPlayer player = MediaPlayer.create(context, sourceId);
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            try {
                //Get the subtitle controller for the media player
                Class<?> mediaTimeProvider = Class.forName( "android.media.MediaTimeProvider" );
                Class<?> subtitleController = Class.forName( "android.media.SubtitleController" );
                Class<?> subtitleAnchor = Class.forName( "android.media.SubtitleController$Anchor" );
                Class<?> subtitleListener = Class.forName( "android.media.SubtitleController$Listener" );

                Constructor<?> constructor = subtitleController.getConstructor(new Class[]{Context.class, mediaTimeProvider, subtitleListener});

                Object subtitleInstance = constructor.newInstance(context, null, null);

                Field f = subtitleController.getDeclaredField("mHandler");

                f.setAccessible(true);
                try {
                    f.set(subtitleInstance, new Handler());
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return player;
                }
                finally {
                    // Access is reset to its default here whether or not the set succeeded.
                    f.setAccessible(false);
                }

                Method setsubtitleanchor = player.getClass().getMethod( "setSubtitleAnchor", subtitleController, subtitleAnchor );

                setsubtitleanchor.invoke( player, subtitleInstance, null );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return player;
    }

    /**
     * Play a note indicated by the MIDI note number at volume indicated by velocity.
     * @param midiNumber - MIDI note number
     * @param velocity - 0 - 128
     * @return Returns the id of the stream played.  If the sound couldn't be played,
     * then -1 is returned
     */
    public int play(int midiNumber, int velocity){
        // Check to make sure the note is valid (-1 means the note is not valid)
        if (midiNumber == -1)
            return -1;
        // midiNumber must be a key of both mRootNotes and mRates; an unmapped note fails while
        // unboxing instead of returning -1.
        int rootMidiNumber = mRootNotes.get(midiNumber);

        // See if the sound is loaded, if not then return -1
        if (!mSounds.containsKey(rootMidiNumber))
            return -1;

        // Set the playback rate (1.0f is the "normal" speed for the sample)
        float rate = mRates.get(midiNumber);

        // Set the volume
        float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: system volume 7 of max 15 at velocity 64 gives 7/15 * 64/128, about 0.23.
        float streamVolume = streamVolumeCurrent / streamVolumeMax * velocity / 128.0f;

        // Now play the sound
        int result = mSoundPool.play(mSounds.get(rootMidiNumber), streamVolume, streamVolume, 1, 0, rate);

        return result;
    }

    /**
     * Play a note indicated by the MIDI note number at a fixed volume of 0.3.
     * @param midiNumber - MIDI note number
     * @param velocity - unused
     * @return Returns the id of the stream played.  If the sound couldn't be played,
     * then -1 is returned
     */
    public int playNhacDem(int midiNumber, int velocity){
        // Check to make sure the note is valid (-1 means the note is not valid)
        if (midiNumber == -1)
            return -1;
        int rootMidiNumber = mRootNotes.get(midiNumber);

        // See if the sound is loaded, if not then return -1
        if (!mSounds.containsKey(rootMidiNumber))
            return -1;

        // Set the playback rate (1.0f is the "normal" speed for the sample)
        float rate = mRates.get(midiNumber);

        // Set the volume
        float streamVolume = 0.3f;

        // Now play the sound
        int result = mSoundPool.play(mSounds.get(rootMidiNumber), streamVolume, streamVolume, 1, 0, rate);

        return result;
    }

    /**
     * Stop the SoundPool stream with the given id.
     * @param streamId - stream id returned by play
     */
    public void stop(int streamId){

        mSoundPool.stop(streamId);
    }

    /**
     * Play the sound loaded for the given note in an endless loop.
     */
    public void loop(int midiNumber){

        float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolume = streamVolumeCurrent / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Loop -1 repeats until the stream is stopped. Unlike play there is no root or rate
        // lookup, so the note must have its own loaded sample.
        mSoundPool.play(mSounds.get(midiNumber), streamVolume, streamVolume, 1, -1, 1);
    }
    /**
     * Holds the (root note, resource id) pairs that remain after the constructor loads the first
     * one.
     */
    public Iterator<int[]> sound_load_queue;
    public MediaPlayer mediaPlayer;

    public ArrayList<Integer> listLoadSounds;
}
