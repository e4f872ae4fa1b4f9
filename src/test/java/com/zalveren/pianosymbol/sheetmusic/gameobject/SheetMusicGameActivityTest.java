/*
 * Drives the sheet-music game under Robolectric and checks SheetMusicView's staff arithmetic on
 * its own. The first test goes from the song chooser's popup to the game, then on to the result
 * screen. Its steps must run in order: openFile acts statically after the chooser is set up, and
 * the Sheet Music click in the resulting popup yields the intent that builds the game. Game time
 * moves on only through idle, which runs the main looper's clock forward.
 */
package com.zalveren.pianosymbol.sheetmusic.gameobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;

import com.pribelor.FileUri;
import com.pribelor.MidiNote;
import com.zalveren.pianosymbol.ChooseSongGameActivity;
import com.zalveren.pianosymbol.Keyboard;
import com.zalveren.pianosymbol.R;
import com.zalveren.pianosymbol.SuccessGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A song opened as Sheet music shows on the staves, is played on the keyboard and ends in the result screen. */
@RunWith(RobolectricTestRunner.class)
public class SheetMusicGameActivityTest {

    @Test
    public void sheetMusicFromThePanelCountsThePlayedNotesToTheResultScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(ChooseSongGameActivity.class).setup();
        // openFile is static, so it relies on the chooser set up on the line above; it must leave
        // a popup, whose Sheet Music entry is clicked next.
        ChooseSongGameActivity.openFile(new FileUri(Uri.parse("file:///android_asset/top100image/Beethoven__Ode_to_Joy.mid"), "Beethoven__Ode_to_Joy.mid"));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_Sheet_Music).performClick();
        // getNextStartedActivity takes the intent that the click started, and that intent then
        // builds the game with the chosen song.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SheetMusicGameActivity.class.getName(), intent.getComponent().getClassName());

        SheetMusicGameActivity game = Robolectric.buildActivity(SheetMusicGameActivity.class, intent).setup().get();
        assertTrue(game.findViewById(R.id.piano_roll_container) instanceof SheetMusicView);
        // Advances 200 ms so posted start-up work runs before the song's notes are read.
        idle(200);
        MidiNote first = game.pianoManager.getNotes().get(0);
        Keyboard.tap(game, first.getNumber());
        idle(200);
        // wasNotePlayed must hold for that very note, so the tap counts as playing it.
        assertTrue(game.pianoManager.pianoPlaying.wasNotePlayed(first));

        ((Spinner) game.findViewById(R.id.spinnerPlayMode)).setSelection(2);
        // At double speed the rest of the song ends inside the 15 s idle below, and that ending is
        // what starts the result screen.
        game.pianoManager.setPlaySpeed(2.0);
        idle(15000);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(SuccessGameActivity.class.getName(), result.getComponent().getClassName());
        // The count comes back as the string "1", for the one note tapped by hand.
        assertEquals("1", result.getStringExtra("CORRECTLY_SONG"));
        // INFO_SONG carries the song's title, not the file name it was opened by.
        assertEquals("Beethoven: Ode to Joy", result.getStringExtra("INFO_SONG"));
    }

    @Test
    public void noteHeadsStandOnTheirLineOrSpace() {
        // Steps count lines and spaces from middle C, one per letter: E4 is two letters up (C, D,
        // E), F5 is ten, and G2 is ten letters down, so -10.
        assertEquals("middle C on its ledger line", 0, SheetMusicView.staffStep(60));
        assertEquals("E4 on the treble staff's bottom line", 2, SheetMusicView.staffStep(64));
        assertEquals("F5 on its top line", 10, SheetMusicView.staffStep(77));
        assertEquals("B3 just below middle C", -1, SheetMusicView.staffStep(59));
        assertEquals("G2 on the bass staff's bottom line", -10, SheetMusicView.staffStep(43));
        // A sharp note takes its natural's step and is marked through isSharp instead.
        assertEquals("C#4 stands on C with a sharp", 0, SheetMusicView.staffStep(61));
        assertTrue(SheetMusicView.isSharp(61));
        assertFalse(SheetMusicView.isSharp(64));
    }

    /**
     * Runs the main-looper tasks that fall due within the given time, moving its clock forward.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
