/*
 * Checks that a PianoView2 measured at 1000 by 200 pixels covers notes 21 to 108 with one key
 * each. Every note maps to a key and back, black keys follow the keyboard pattern, key centers
 * rise from left to right, and the end keys and middle C carry the names A0, C8 and C4.
 */
package com.zalveren.pianosymbol.libnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PianoView2Test {

    @Test
    public void theKeysFromLeftToRightAreTheNotesA0ToC8() {
        PianoView2 piano = new PianoView2(RuntimeEnvironment.getApplication());
        piano.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        piano.calculateKeyPositionNews();
        // From A: A A# B C C# D D# E F F# G G#
        String black = "010010100101";
        float left = -1;
        for (int note = 21; note <= 108; note++) {
            PianoKey key = piano.getPianoKeyFromNoteNumberListPianoKey(note);
            assertEquals(note, piano.convertPianoKeyToNoteNumber(key));
            // (note - 21) % 12 indexes the pattern from A: note 61 gives 40 % 12 = 4, which is a
            // '1', so C#4 must be black.
            assertEquals("note " + note, black.charAt((note - 21) % 12) == '1', key.isBlackKey());
            float middle = key.getAreaOfKey()[key.getAreaOfKey().length - 1].exactCenterX();
            assertTrue("note " + note, middle > left);
            left = middle;
        }
        assertEquals("A0", piano.getPianoKeyFromNoteNumberListPianoKey(21).getLetterName());
        assertEquals("C4", piano.getPianoKeyFromNoteNumberListPianoKey(60).getLetterName());
        assertEquals("C8", piano.getPianoKeyFromNoteNumberListPianoKey(108).getLetterName());
    }
}
