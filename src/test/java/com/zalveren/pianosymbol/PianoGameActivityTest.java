/*
 * Robolectric tests of the piano game screen, timed by the main looper's clock. The first test
 * follows a song from the launcher's choose-mode panel into the game and plays its first note
 * through Keyboard. It then switches to play along at double speed to finish the song, and checks
 * the result screen and its Replay button. The second test starts the game straight from a view
 * intent and drives the pause panel, the speed popup, Replay, the instrument button, the options
 * menu and the ll_LoaiDan popup. Time moves only through idle, so song positions are compared as
 * pulse counts.
 */
package com.zalveren.pianosymbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pribelor.FileUri;
import com.pribelor.MidiNote;
import com.zalveren.pianosymbol.libnew.utils.ConstantGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/** A song opened as Tiles from the choose-mode panel, played, ending in the result screen. */
@RunWith(RobolectricTestRunner.class)
public class PianoGameActivityTest {

    /**
     * An asset Uri used by both tests. The first reaches it through openFile with a display file
     * name; the second passes it as intent data.
     */
    private static final Uri SONG = Uri.parse("file:///android_asset/top100/Beethoven__Fur_Elise.mid");

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before every test, so any screen that checks for storage read access gets it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void tilesFromThePanelCountsTheRightKeyAndEndsInTheResultScreen() {
        Robolectric.buildActivity(ChooseSongGameActivity.class).setup();
        // Called statically once the launcher is set up. The choose-mode panel it leaves open is
        // read back as the application's latest popup window.
        ChooseSongGameActivity.openFile(new FileUri(SONG, "Beethoven__Fur_Elise.mid"));
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        panel.getContentView().findViewById(R.id.ll_Tiles).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PianoGameActivity.class.getName(), intent.getComponent().getClassName());
        // The title comes from the file name: the double underscore becomes ": " and single
        // underscores become spaces, so Beethoven__Fur_Elise.mid gives "Beethoven: Fur Elise".
        assertEquals("Beethoven: Fur Elise", intent.getStringExtra("MidiTitleID"));

        PianoGameActivity game = Robolectric.buildActivity(PianoGameActivity.class, intent).setup().get();
        // 200 ms lets the game start its clock and reach the first note, where it waits.
        idle(200);
        // Follow you waits at the first note until its key is pressed.
        MidiNote first = game.pianoManager.getNotes().get(0);
        assertEquals(first.getStartTime(), game.pianoManager.getCurrentPulseTime(), 0);
        // A wrong key, one semitone above the note, neither counts nor moves the song on.
        Keyboard.tap(game, first.getNumber() + 1);
        idle(200);
        assertEquals(0, game.pianoManager.pianoPlaying.correctNotes.size());
        Keyboard.tap(game, first.getNumber());
        idle(200);
        assertEquals(1, game.pianoManager.pianoPlaying.correctNotes.size());
        assertTrue(game.pianoManager.getCurrentPulseTime() > first.getStartTime());

        // Play along takes the song to its end, which opens the result screen with the count.
        ((Spinner) game.findViewById(R.id.spinnerPlayMode)).setSelection(2);
        // At twice the speed, 15 s of looper time must cover the rest of the song, or no result
        // intent would be waiting.
        game.pianoManager.setPlaySpeed(2.0);
        idle(15000);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(SuccessGameActivity.class.getName(), result.getComponent().getClassName());
        // Passed as a string extra. It holds the single correct tap made in follow you.
        assertEquals("1", result.getStringExtra("CORRECTLY_SONG"));
        SuccessGameActivity success = Robolectric.buildActivity(SuccessGameActivity.class, result).setup().get();
        // The result screen splits the title at the colon. The part after keeps its leading space
        // and goes to the song field; the part before goes to the artist field.
        assertEquals(" Fur Elise", ((TextView) success.findViewById(R.id.tvBaiHat)).getText().toString());
        assertEquals("Beethoven", ((TextView) success.findViewById(R.id.tvCaSi)).getText().toString());
        assertEquals("1", ((TextView) success.findViewById(R.id.tvScore)).getText().toString());
        success.findViewById(R.id.btnReplay).performClick();
        assertEquals(PianoGameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The song now heads the recent list.
        assertTrue(app.getSharedPreferences("climprpiano.recentFiles", 0).getString("recentFiles", "").contains("Fur_Elise"));
    }

    @Test
    public void pausePanelSpeedAndMenusDriveTheGame() {
        // An ACTION_VIEW intent carrying the song Uri opens the game with no launcher and no title
        // extra.
        Intent intent = new Intent(Intent.ACTION_VIEW, SONG, app, PianoGameActivity.class);
        PianoGameActivity game = Robolectric.buildActivity(PianoGameActivity.class, intent).setup().get();
        ((Spinner) game.findViewById(R.id.spinnerPlayMode)).setSelection(2);
        // Half a second of play along before pausing. atPause keeps the position reached at that
        // moment.
        idle(500);
        double atPause = game.pianoManager.getCurrentPulseTime();
        game.findViewById(R.id.iv_Pause).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.rl_PanelMenu).getVisibility());
        idle(500);
        // Another 500 ms with the panel showing must leave the position exactly where it was.
        assertEquals("paused", atPause, game.pianoManager.getCurrentPulseTime(), 0);

        game.findViewById(R.id.ll_Speed).performClick();
        SeekBar speed = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.seekBarSpeed);
        // setProgress fires no stop-tracking callback, so the test calls onStopTrackingTouch
        // itself. Progress 20 must give twice the speed, as the check below expects.
        speed.setProgress(20);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        game.findViewById(R.id.ll_PlayGame).performClick();
        assertEquals(View.GONE, game.findViewById(R.id.rl_PanelMenu).getVisibility());
        idle(500);
        // Twice the speed: a second of the song in half a second.
        double quarterPerSecond = 1e6 / game.pianoManager.midifile.getTempo() * game.pianoManager.midifile.getQuarterNote();
        assertEquals(atPause + quarterPerSecond, game.pianoManager.getCurrentPulseTime(), quarterPerSecond * 0.1);

        game.findViewById(R.id.ll_Replay).performClick();
        // Replay resets the position to pulse 0 at once, with no idle.
        assertEquals(0, game.pianoManager.getCurrentPulseTime(), 0);

        game.findViewById(R.id.rl_Instrument).performClick();
        assertEquals(InstrumentsGameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The static marker read by the chooser must hold 1 after the game's instrument button.
        assertEquals(1, ConstantGame.TYPE_INSTRUMENT_FROM_PIANO_GAME);
        // Menu items and the screens they start, paired by index. Each click starts one activity,
        // which is read back in the same order.
        int[] items = {R.id.help, R.id.about, R.id.settings, R.id.song_settings};
        Class<?>[] screens = {HelpActivity.class, AboutActivity.class, MidiSettingsActivity.class, SongSettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(game).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        game.findViewById(R.id.ll_LoaiDan).performClick();
        // Picks loaidandoi from the popup menu the button opened. This must start DanDoiActivity,
        // finish the game and leave the static game instance null.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.loaidandoi, 0);
        assertEquals(DanDoiActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
        assertEquals(null, ConstantGame.instancePianoActivity);
    }

    /**
     * Moves the main looper's clock forward by the given time and runs every task that falls due
     * within it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
