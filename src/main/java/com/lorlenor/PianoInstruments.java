/*
 * Builds the note tables for one instrument chosen by a saved index, finding its samples among the
 * raw resources by field-name prefix through reflection. Each matching resource gives a root note
 * with rate 1.0, and every other note from 21 to 109 is mapped to the nearest lower root with a
 * pitch-shift rate. Only one sample is loaded at once; the rest are left in sound_load_queue.
 */
package com.lorlenor;

import android.content.Context;
import android.util.Log;

import com.zalveren.pianosymbol.R;
import com.zalveren.pianosymbol.util.ConstSaveData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PianoInstruments extends Instruments {
    public PianoInstruments(Context context) {
        super(context);

        // Indexes 0 to 19 pick a resource prefix; any other saved value calls nothing and leaves
        // the note tables empty.
        int index = ConstSaveData.GetDataTypeNumberByName(context, ConstSaveData.DATA_INDEX_INSTRUMENT, 0);
        if(index == 0)
            setInstrumentByName(context,"pno");
        else if(index == 1)
            setInstrumentByName(context,"pianohq_");
        else if(index == 2)
            setInstrumentByName(context,"guitar_");
        else if(index == 3)
            setInstrumentByName(context,"flute_");
        else if(index == 4)
            setInstrumentByName(context,"violin_");
        else if(index == 5)
            setInstrumentByName(context,"organ_");
        else if(index == 6)
            setInstrumentByName(context,"sax_");
        else if(index == 7)
            setInstrumentByName(context,"panpipe_");
        else if(index == 8)
            setInstrumentByName(context,"accordion_");
        else if(index == 9)
            setInstrumentByName(context,"bass_");
        else if(index == 10)
            setInstrumentByName(context,"bell_");
        else if(index == 11)
            setInstrumentByName(context,"brass_");
        else if(index == 12)
            setInstrumentByName(context,"cello_");
        else if(index == 13)
            setInstrumentByName(context,"drum_");
        else if(index == 14)
            setInstrumentByName(context,"handdrum_");
        else if(index == 15)
            setInstrumentByName(context,"harmonica_");
        else if(index == 16)
            setInstrumentByName(context,"harp_");
        else if(index == 17)
            setInstrumentByName(context,"macaras_");
        else if(index == 18)
            setInstrumentByName(context,"trumpet_");
        else if(index == 19)
            setInstrumentByName(context,"vibraphone_");
    }

    private void setInstrumentByName(Context context, String key) {
        int rootNote = 21;
        float currentRate = 1.0f; /* start at the root */

        // The saved index is read again here, so the pno branch depends on it being 0 rather than
        // on key.
        int id = ConstSaveData.GetDataTypeNumberByName(context, ConstSaveData.DATA_INDEX_INSTRUMENT, 0 );
        if(id==0){
            // Piano names carry leading zeros and a v after the number, so pno060v gives root 60.
            Pattern pattern = Pattern.compile("^pno0*([0-9]+)v");
            Field[] fields = R.raw.class.getFields();
            List<int[]> list = new ArrayList<>();
            for(Field field:fields) {
                try {
                    String fieldName = field.getName();
                    if(!fieldName.startsWith("pno",0)) continue;
                    Matcher m = pattern.matcher(fieldName);
                    if(m.find()) {
                        int root = Integer.parseInt(m.group(1));
                        // Inserting at the front reverses the order in which getFields returned
                        // the matches.
                        list.add(0,new int[]{root, field.getInt(null)});
                        mRootNotes.put(root, root);
                        mRates.put(root, 1.0f);
                    }

                }catch(IllegalAccessException ex){
                    Log.e("REFLECTION", String.format("%s threw IllegalAccessException.", field.getName()));
                }
            }

            // Needs at least one matching resource, or next() throws NoSuchElementException; only
            // this first entry is loaded now.
            sound_load_queue = list.iterator();
            int[] rootinfo = sound_load_queue.next();
            addSound(rootinfo[0], rootinfo[1]);
            // Walks notes 21 to 109 upward, so each gap note takes the last root seen. With roots
            // 21 and 24, note 22 gets rate 2^(1/12) ≈ 1.0595, 23 gets ≈ 1.1225, and 24 resets to
            // 1.0. Notes below the lowest root still map to 21 even when 21 has no sample.
            for (int thisNote = rootNote; thisNote < 110; thisNote++) {
                if (mRootNotes.containsKey(thisNote)) {
                    rootNote = thisNote;
                    currentRate = 1.0f;
                } else {
                    mRootNotes.put(thisNote, rootNote);
                    currentRate = (float) (currentRate * Math.pow(2.0, 1.0 / 12.0));
                    mRates.put(thisNote, currentRate);
                }
            }
        }
        else {

            // The * applies only to the last character of key, so guitar_ matches guitar, any
            // number of underscores, then digits: guitar_60 gives root 60.
            Pattern pattern = Pattern.compile("^" + key + "*([0-9]+)");
            Field[] fields = R.raw.class.getFields();
            List<int[]> list = new ArrayList<>();
            for(Field field:fields) {
                try {
                    String fieldName = field.getName();
                    if(!fieldName.startsWith(key,0)) continue;
                    Matcher m = pattern.matcher(fieldName);
                    if(m.find()) {
                        int root = Integer.parseInt(m.group(1));
                        list.add(0,new int[]{root, field.getInt(null)});
                        mRootNotes.put(root, root);
                        mRates.put(root, 1.0f);
                    }

                }catch(IllegalAccessException ex){
                    Log.e("REFLECTION", String.format("%s threw IllegalAccessException.", field.getName()));
                }
            }

            // Same loading and gap-filling as the pno branch, with the same need for at least one
            // match.
            sound_load_queue = list.iterator();
            int[] rootinfo = sound_load_queue.next();
            addSound(rootinfo[0], rootinfo[1]);
            for (int thisNote = rootNote; thisNote < 110; thisNote++) {
                if (mRootNotes.containsKey(thisNote)) {
                    rootNote = thisNote;
                    currentRate = 1.0f;
                } else {
                    mRootNotes.put(thisNote, rootNote);
                    currentRate = (float) (currentRate * Math.pow(2.0, 1.0 / 12.0));
                    mRates.put(thisNote, currentRate);
                }
            }
        }
    }
}
