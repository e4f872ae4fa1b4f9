package com.zalveren.pianosymbol.sheetmusic.gameobject;

import android.view.View;
import android.view.ViewGroup;

import com.zalveren.pianosymbol.PianoGameActivity;
import com.zalveren.pianosymbol.R;

/**
 * The Sheet music game: the Tiles game with the song shown as notes on a treble and a bass staff
 * instead of falling notes.
 */
public class SheetMusicGameActivity extends PianoGameActivity {

    /** Puts the staff in the place of the falling-notes view, under the same id. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View roll = findViewById(R.id.piano_roll_container);
        ViewGroup parent = (ViewGroup) roll.getParent();
        int index = parent.indexOfChild(roll);
        parent.removeView(roll);
        SheetMusicView staff = new SheetMusicView(this, null);
        staff.setId(R.id.piano_roll_container);
        parent.addView(staff, index, roll.getLayoutParams());
    }
}
