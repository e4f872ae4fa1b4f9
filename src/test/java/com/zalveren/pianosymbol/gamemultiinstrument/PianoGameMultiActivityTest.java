/*
 * Runs the two-instrument game end to end under Robolectric. In the chooser's panel, Play needs a
 * second instrument before it starts PianoGameMultiActivity, and the game then plays a song to its
 * success screen with both instruments sounding. The tests also cover pause and the in-game
 * instrument picker, and check that PianoManagerMulti.splitByInstrument gives each note an
 * instrument slot. Each started activity is caught from the application's shadow and set up by
 * hand from that intent. Time moves only through idle, which runs the main looper's due tasks.
 */
package com.zalveren.pianosymbol.gamemultiinstrument;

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
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.pribelor.FileUri;
import com.pribelor.MidiNote;
import com.pribelor.MidiTrack;
import com.zalveren.pianosymbol.ChonLoaiNhacActivity;
import com.zalveren.pianosymbol.ChooseSongGameActivity;
import com.zalveren.pianosymbol.InstrumentsGameActivity;
import com.zalveren.pianosymbol.Keyboard;
import com.zalveren.pianosymbol.R;
import com.zalveren.pianosymbol.gamemultiinstrument.entitymulti.MidiNoteMulti;
import com.zalveren.pianosymbol.libnew.PianoView2;
import com.zalveren.pianosymbol.util.ConstSaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Two instruments chosen in the panel play the song together, ending in its result screen. */
@RunWith(RobolectricTestRunner.class)
public class PianoGameMultiActivityTest {

    @Test
    public void bothSlotsChosenPlayTheSongWithTwoInstruments() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Setting up the chooser leaves ChonLoaiNhacActivity.globalActivity set; the next line
        // calls it directly with an asset song rather than going through the song list.
        Robolectric.buildActivity(ChooseSongGameActivity.class).setup();
        ChonLoaiNhacActivity.globalActivity.showPanelChoose2Instruments(
                new FileUri(Uri.parse("file:///android_asset/top100/Traditional__Twinkle_Twinkle_Little_Star.mid"), null));
        // The panel is the latest popup window; its views stay reachable after other activities
        // are started.
        View panel = shadowOf(app).getLatestPopupWindow().getContentView();

        // With the second slot empty, Play shows a toast and starts nothing.
        panel.findViewById(R.id.btn_Play).performClick();
        assertEquals(app.getString(R.string.info_choose_nhac_cu_2), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        panel.findViewById(R.id.ll_Select2).performClick();
        Intent select = shadowOf(app).getNextStartedActivity();
        // The picker is built from the very intent the slot sent. Choosing grid item 2 marks the
        // panel's second slot as chosen, which the next Play needs.
        SelectInstrumentsMultiActivity grid = Robolectric.buildActivity(SelectInstrumentsMultiActivity.class, select).setup().get();
        GridView gridView = grid.findViewById(R.id.gridView);
        gridView.performItemClick(gridView.getChildAt(2), 2, 2);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.iv_Select2).getVisibility());

        panel.findViewById(R.id.btn_Play).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PianoGameMultiActivity.class.getName(), play.getComponent().getClassName());
        PianoGameMultiActivity game = Robolectric.buildActivity(PianoGameMultiActivity.class, play).setup().get();
        // Idling lets the game's posted start-up work run before the key of the song's first note
        // is tapped.
        idle(200);
        Keyboard.tap(game, game.pianoManager.getNotes().get(0).getNumber());
        idle(200);
        ((Spinner) game.findViewById(R.id.spinnerPlayMode)).setSelection(2);
        game.pianoManager.setPlaySpeed(2.0);
        idle(15000);

        // Slot 1's piano and slot 2's guitar both sounded.
        assertTrue(shadowOf(game.pianoManager.soundController.mSoundPool).wasResourcePlayed(R.raw.pno057v));
        assertTrue(shadowOf(game.pianoManager.soundControllerMulti1.mSoundPool).wasResourcePlayed(R.raw.guitar_45));
        // The song's end starts SuccessGameMultiActivity with CORRECTLY_SONG set to "1", and its
        // Replay starts the game again.
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(SuccessGameMultiActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("1", result.getStringExtra("CORRECTLY_SONG"));
        SuccessGameMultiActivity success = Robolectric.buildActivity(SuccessGameMultiActivity.class, result).setup().get();
        success.findViewById(R.id.btnReplay).performClick();
        assertEquals(PianoGameMultiActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pauseHoldsTheSongTheIconShowsTheSavedInstrumentAndOneChosenFromTheGameSoundsAtTheNextKey() {
        Application app = RuntimeEnvironment.getApplication();
        // Saved before the game is built, so the game reads index 3 at start-up and shows the
        // flute.
        ConstSaveData.SaveDataTypeNumberByName(app, ConstSaveData.DATA_INDEX_INSTRUMENT, 3);
        PianoGameMultiActivity game = Robolectric.buildActivity(PianoGameMultiActivity.class).setup().get();
        ImageView icon = game.findViewById(R.id.iv_Instrument);
        assertEquals(R.drawable.nc_flute, shadowOf(icon.getDrawable()).getCreatedFromResId());

        ((Spinner) game.findViewById(R.id.spinnerPlayMode)).setSelection(2);
        idle(500);
        // Pausing holds the pulse position exactly through two seconds of idling; ll_PlayGame lets
        // it advance again.
        game.findViewById(R.id.iv_Pause).performClick();
        double paused = game.pianoManager.getCurrentPulseTime();
        idle(2000);
        assertEquals(paused, game.pianoManager.getCurrentPulseTime(), 0);
        game.findViewById(R.id.ll_PlayGame).performClick();
        idle(500);
        assertTrue(game.pianoManager.getCurrentPulseTime() > paused);

        // The picker is started from the game. Picking item 4 finishes the picker and updates the
        // running game's icon at once. The next key, 69, then plays that key's violin sample
        // through the piano view's sound pool.
        game.findViewById(R.id.rl_Instrument).performClick();
        InstrumentsGameActivity instruments = Robolectric.buildActivity(InstrumentsGameActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        GridView grid = instruments.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        assertTrue(instruments.isFinishing());
        assertEquals(R.drawable.nc_violin, shadowOf(icon.getDrawable()).getCreatedFromResId());
        Keyboard.tap(game, 69);
        PianoView2 piano = game.findViewById(R.id.KeyboardPianoView);
        assertTrue(Keyboard.sounds(piano).wasResourcePlayed(R.raw.violin_69));
    }

    @Test
    public void aNoteSoundsWithTheInstrumentOfItsTrackOrHand() {
        // With two tracks, each note takes the slot of its track's place in the list: the melody's
        // two notes get 0 and the bass note gets 1. With one track the split goes by pitch
        // instead: 72 stays on 0 and 48 goes to 1.
        MidiTrack melody = new MidiTrack(1);
        melody.getNotes().add(new MidiNote(0, 0, 72, 480));
        melody.getNotes().add(new MidiNote(0, 0, 48, 480));
        MidiTrack bass = new MidiTrack(2);
        bass.getNotes().add(new MidiNote(0, 1, 72, 480));
        assertEquals("[0, 0, 1]", slots(PianoManagerMulti.splitByInstrument(Arrays.asList(melody, bass))));
        assertEquals("one track: the left hand below middle C", "[0, 1]",
                slots(PianoManagerMulti.splitByInstrument(Arrays.asList(melody))));
    }

    /**
     * Lists each note's instrument index in order; for example, slots 0, 0 and 1 give "[0, 0, 1]".
     */
    private static String slots(List<MidiNoteMulti> notes) {
        int[] slots = new int[notes.size()];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = notes.get(i).getIndexInstrument();
        }
        return Arrays.toString(slots);
    }

    /**
     * Moves the main looper's clock by millis and runs the tasks that fall due, so timed game
     * steps happen without real waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
