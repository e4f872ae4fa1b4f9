/*
 * Drives the tiles game under Robolectric with the Moonlight Sonata asset or small MIDI files
 * written to the cache. It covers the start countdown, tiles falling and being tapped by column,
 * and misses that offer video continues before GameOverActivity. It also covers the round that
 * restarts faster with stars, the saved best result per song, and the pause menu. Score, stars,
 * speed and continues live in static ConstantGame fields shared by the game and game-over screens.
 * Tests set the song's pulse through pianoManager and tap the view at the matching height;
 * otherwise time moves through idle, and the tiles' tick is run by hand where needed.
 */
package com.zalveren.pianosymbol.gametiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pribelor.MidiBytes;
import com.pribelor.MidiNote;
import com.zalveren.pianosymbol.PianoManager;
import com.zalveren.pianosymbol.R;
import com.zalveren.pianosymbol.gametiles.entitytiles.FullTouchNote;
import com.zalveren.pianosymbol.gametiles.entitytiles.NoteTouchEntity;
import com.zalveren.pianosymbol.libnew.utils.ConstantGame;
import com.zalveren.pianosymbol.util.ConstSaveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayTilesActivityTest.ShadowCaptureVisualizer.class)
public class PlayTilesActivityTest {

    /**
     * Also the data URI the game hands on to GameOverActivity, and the key of its saved result.
     */
    private static final Uri SONG = Uri.parse("file:///android_asset/Beethoven__Moonlight_Sonata.mid");
    private final Application app = RuntimeEnvironment.getApplication();

    /** A device's Visualizer has a capture size range and rate; Robolectric's answers none. */
    @Implements(Visualizer.class)
    public static class ShadowCaptureVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    @Before
    public void setUp() {
        // The device always has these raw sounds; Robolectric's MediaPlayer needs them named. The
        // looping background sound is given a long length: short loops of Robolectric's player
        // can stall the main looper's clock.
        for (int raw : new int[]{R.raw.red_e, R.raw.wrong, R.raw.successgame}) {
            // Registered under the android.resource URI form of the raw id. In MediaInfo, 60000
            // and 500 are lengths in milliseconds and 0 is the preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(raw == R.raw.red_e ? 60000 : 500, 0));
        }
        // Static, so a score or stars left by an earlier test, or by GameOverActivity, would carry
        // into this one.
        ConstantGame.SCORE_GAME = 0;
        ConstantGame.STAR_SONG = 0;
    }

    /** The Intent the choose-mode panel's "Tiles circle" sends. */
    private Intent songIntent(Class<?> screen) {
        Intent intent = new Intent(Intent.ACTION_VIEW, SONG, app, screen);
        // GameOverActivity shows this title as "Moonlight Sonata", as the first test checks.
        intent.putExtra("MidiTitleID", "Beethoven: Moonlight Sonata");
        return intent;
    }

    /** A song file of the user's own, as the Browse tab sends it to "Tiles circle". */
    private Intent ownSong(MidiBytes song) throws IOException {
        // Every call writes the same cache file, replacing the song written before.
        File file = new File(app.getCacheDir(), "Test__Song.mid");
        Files.write(file.toPath(), song.bytes());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file), app, PlayTilesActivity.class);
        intent.putExtra("MidiTitleID", "Test: Song");
        return intent;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Down and up at one point and one time make a single tap with no movement.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Moves the song so the tile is on screen and taps its middle; x is given or the tile's own. */
    private static void tapTileRow(PlayTilesActivity activity, NoteTouchEntity tile, Float x) {
        PianoRollViewTiles view = activity.pianoRollView;
        // The y below turns the tile's middle into screen space, because the roll moves down by
        // pulse times pixelsPerPulse. Example: top 100, bottom 200, pulse 1300 and pixelsPerPulse
        // 0.5 give 150 + 650 = 800.
        double pulse = tile.getMidiNote().getStartTime() + 300;
        activity.pianoManager.setCurrentPulseTime(pulse);
        float y = (tile.getTop() + tile.getBottom()) / 2f + (float) pulse * view.pixelsPerPulse;
        tap(view, x != null ? x : (tile.getLeft() + tile.getRight()) / 2f, y);
    }

    @Test
    public void countdownStartsTheFallingTilesAndAccompanimentAMissedTileOffersContinueThenGameOverReplays()
            throws Exception {
        ActivityController<PlayTilesActivity> controller =
                Robolectric.buildActivity(PlayTilesActivity.class, songIntent(PlayTilesActivity.class)).setup();
        PlayTilesActivity activity = controller.get();
        // The countdown shows as soon as setup ends; just over three seconds of idling close it
        // and start the accompaniment.
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertEquals("3", text(countdown, R.id.tv_CountDown));
        idle(3100);
        assertFalse(countdown.isShowing());
        assertEquals(PianoManager.PlayState.PLAYTAPDANH, activity.pianoManagerNhacDem.getPlayState());
        // Found by tag. Stopping the activity hides it and stops the background player; restarting
        // shows it again and plays after a short idle.
        View effect = activity.getWindow().getDecorView().findViewWithTag("EffectMusicBuild.FallView");
        controller.pause().stop();
        assertEquals(View.GONE, effect.getVisibility());
        assertFalse(activity.mediaPlayer.isPlaying());
        controller.start().resume();
        idle(600);
        assertEquals(View.VISIBLE, effect.getVisibility());
        assertTrue(activity.mediaPlayer.isPlaying());

        // Nobody taps: the tiles fall, their ticks timed by another thread but run on the main one
        // as the touches and the drawing, until the first reaches the bottom.
        double at = activity.pianoManager.getCurrentPulseTime();
        Thread.sleep(100);
        assertEquals(at, activity.pianoManager.getCurrentPulseTime(), 0);
        Canvas canvas = new Canvas();
        // Each round sleeps for real so the timing thread can post ticks, draws once, and idles to
        // run them. The loop ends when a new dialog replaces the countdown, or after 200 rounds.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == countdown; i++) {
            Thread.sleep(50);
            activity.pianoRollView.draw(canvas);
            idle(50);
        }
        // The first tile to reach the bottom stops the accompaniment and offers to continue,
        // showing the 3 video continues left.
        assertEquals(PianoManager.PlayState.STOP, activity.pianoManagerNhacDem.getPlayState());
        Dialog continew = ShadowDialog.getLatestDialog();
        assertNotSame(countdown, continew);
        assertTrue(text(continew, R.id.tv_ContinewText).contains("3"));

        // Ending here finishes the game and hands the same song on to GameOverActivity. It shows
        // score 0 since nothing was tapped, and its Replay starts the tiles game on that song
        // again.
        continew.findViewById(R.id.btn_EndGame).performClick();
        assertTrue(activity.isFinishing());
        Intent over = shadowOf(app).getNextStartedActivity();
        assertEquals(GameOverActivity.class.getName(), over.getComponent().getClassName());
        assertEquals(SONG, over.getData());

        GameOverActivity gameOver = Robolectric.buildActivity(GameOverActivity.class, over).setup().get();
        assertEquals("Moonlight Sonata", ((TextView) gameOver.findViewById(R.id.tv_NameSong)).getText().toString());
        assertEquals("0", ((TextView) gameOver.findViewById(R.id.tv_Score)).getText().toString());
        gameOver.findViewById(R.id.btn_Replay).performClick();
        Intent replay = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayTilesActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(SONG, replay.getData());
    }

    @Test
    public void tapsInTheTilesColumnsScoreThroughTheSongWhichStartsAgainFasterWithAStarAnotherColumnIsAMiss() {
        PlayTilesActivity activity = Robolectric.buildActivity(PlayTilesActivity.class,
                songIntent(PlayTilesActivity.class)).setup().get();
        PianoRollViewTiles view = activity.pianoRollView;
        int tiles = 0;
        // Every tile of every starting group is tapped at its own middle and time. Each tap scores
        // one point, and a song tapped through leaves no group to touch.
        for (FullTouchNote group : view.listNoteBanDau) {
            for (NoteTouchEntity tile : group.getNoteTouchEntities()) {
                tapTileRow(activity, tile, null);
                assertTrue(tile.isCheckTouch());
                tiles++;
            }
        }
        assertEquals(tiles, ConstantGame.SCORE_GAME);
        assertTrue(view.listNoteTouchs.isEmpty());
        MidiNote first = view.listNoteBanDau.get(0).getNoteTouchEntities().get(0).getMidiNote();
        // The sound is the piano sample for the octave the note falls in, counted from key 21. For
        // note 61, (61 - 21) / 12 = 3, so the root is 21 + 36 = 57 and the sample is pno057v.
        int root = 21 + (first.getNumber() - 21) / 12 * 12;
        int sample = app.getResources().getIdentifier(String.format("pno%03dv", root), "raw", app.getPackageName());
        assertTrue(shadowOf(activity.pianoManager.soundController.mSoundPool).wasResourcePlayed(sample));

        // The song's end: it starts again from the beginning, faster, with stars.
        activity.pianoManager.setCurrentPulseTime(activity.pianoManager.getMidifile().getTotalPulses() - 1000);
        view.mTickRunnable.run();
        assertEquals(3, ConstantGame.STAR_SONG);
        assertEquals(2.0f, view.getSPEED_GAME(), 0.001f);
        assertTrue(activity.pianoManager.getCurrentPulseTime() < 1);
        assertEquals(9, view.listNoteTouchs.size());

        // A tap on the first tile's row in a column it does not take is a miss.
        FullTouchNote group = view.listNoteTouchs.get(0);
        // Starts at the middle of the third of eight columns; for example, 250 on a width of 800.
        // Whenever a tile of the group covers x, x moves on one column and the whole group is
        // checked again: i = -1 becomes 0 after the loop step.
        float otherColumn = view.width * 2.5f / 8;
        for (int i = 0; i < group.getNoteTouchEntities().size(); i++) {
            NoteTouchEntity tile = group.getNoteTouchEntities().get(i);
            if (otherColumn >= tile.getLeft() && otherColumn <= tile.getRight()) {
                otherColumn += view.width / 8f; // the next column, and check the group again
                i = -1;
            }
        }
        NoteTouchEntity next = group.getNoteTouchEntities().get(0);
        // A tap on that row outside every tile marks nothing and keeps the score; a second later
        // the continue offer appears.
        tapTileRow(activity, next, otherColumn);
        assertFalse(next.isCheckTouch());
        assertEquals(tiles, ConstantGame.SCORE_GAME);
        idle(1000);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tv_ContinewText).contains("3"));
    }

    @Test
    public void aSongOfFewerGroupsThanTheWindowPlaysToItsEndAndStartsAgainFaster() throws IOException {
        PlayTilesActivity activity = Robolectric.buildActivity(PlayTilesActivity.class, ownSong(new MidiBytes().track(
                0, 0x90, 60, 100, 0x83, 0x60, 60, 0, 0, 62, 100, 0x83, 0x60, 62, 0, 0, 64, 100, 0x83, 0x60, 64, 0,
                0, 65, 100, 0x83, 0x60, 65, 0, 0, 67, 100, 0x83, 0x60, 67, 0))).setup().get();
        PianoRollViewTiles view = activity.pianoRollView;
        // This file gives five groups, fewer than the window holds, so after the replay the list
        // holds the same five.
        assertEquals(5, view.listNoteTouchs.size());
        for (FullTouchNote group : view.listNoteBanDau) {
            tapTileRow(activity, group.getNoteTouchEntities().get(0), null);
        }
        assertEquals(5, ConstantGame.SCORE_GAME);
        activity.pianoManager.setCurrentPulseTime(activity.pianoManager.getMidifile().getTotalPulses() - 1000);
        view.mTickRunnable.run();
        assertEquals(3, ConstantGame.STAR_SONG);
        assertEquals(2.0f, view.getSPEED_GAME(), 0.001f);
        assertEquals(5, view.listNoteTouchs.size());
    }

    @Test
    public void melodyAndBassTracksFallInTimeOrderAndPlayThroughWithTapsOnTime() throws IOException {
        PlayTilesActivity activity = Robolectric.buildActivity(PlayTilesActivity.class, ownSong(new MidiBytes()
                .track(0, 0x90, 72, 100, 0x83, 0x60, 72, 0, 0, 74, 100, 0x83, 0x60, 74, 0,
                        0, 76, 100, 0x83, 0x60, 76, 0, 0, 77, 100, 0x83, 0x60, 77, 0)
                .track(0, 0x90, 48, 100, 0x87, 0x40, 48, 0, 0, 43, 100, 0x87, 0x40, 43, 0))).setup().get();
        PianoRollViewTiles view = activity.pianoRollView;
        List<Integer> tapped = new ArrayList<>();
        Canvas canvas = new Canvas();
        // Taps go group by group, so the recorded start times show the order in which the two
        // tracks' notes fall.
        for (FullTouchNote group : view.listNoteBanDau) {
            for (NoteTouchEntity tile : group.getNoteTouchEntities()) {
                tapTileRow(activity, tile, null);
                tapped.add(tile.getMidiNote().getStartTime());
            }
            view.draw(canvas); // the next tile, if its time has passed, is missed here
        }
        // No draw marked a tile as missed, so all six taps scored.
        assertFalse(view.isShowedGameOverDown);
        assertEquals(Arrays.asList(0, 0, 480, 960, 960, 1440), tapped);
        assertEquals(6, ConstantGame.SCORE_GAME);
    }

    @Test
    public void threeVideosContinueFromTheRewoundPointTheFourthMissEndsTheRound() {
        PlayTilesActivity activity = Robolectric.buildActivity(PlayTilesActivity.class,
                songIntent(PlayTilesActivity.class)).setup().get();
        idle(3100);
        // Each round pauses the game at pulse 2000 and taps near the bottom-left corner, which is
        // a miss. The offer shows the continues left; watching a video closes it, takes one off
        // NUMBER_WATCH_VIDEO, rewinds 900 pulses to 1100 and counts down again.
        for (int left = 3; left >= 1; left--) {
            activity.pianoManager.pauseGame(); // keeps the tiles' thread off the position set here
            activity.pianoManager.setCurrentPulseTime(2000);
            tap(activity.pianoRollView, 5, activity.pianoRollView.height - 5);
            idle(1000);
            Dialog continew = ShadowDialog.getLatestDialog();
            assertTrue(text(continew, R.id.tv_ContinewText).contains(String.valueOf(left)));
            continew.findViewById(R.id.btn_WatchVideo).performClick();
            assertFalse(continew.isShowing());
            assertEquals(left - 1, ConstantGame.NUMBER_WATCH_VIDEO);
            assertEquals(1100, activity.pianoManager.getCurrentPulseTime(), 0.001);
            assertEquals("3", text(ShadowDialog.getLatestDialog(), R.id.tv_CountDown));
            idle(3100);
        }
        // With none left, the fourth miss finishes the game and starts GameOverActivity.
        tap(activity.pianoRollView, 5, activity.pianoRollView.height - 5);
        idle(1000);
        assertTrue(activity.isFinishing());
        assertEquals(GameOverActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameOverSavesTheBetterResultShowsTheBestAndThreeStarsOfferToCollectMore() {
        // Saved results are uri|stars|score entries joined by $; the other song's entry must stay
        // as it is.
        ConstSaveData.SaveDataTypeStringByName(app, ConstSaveData.DATA_GAME, "content://other|5|50$" + SONG + "|4|10");
        ConstantGame.STAR_SONG = 3;
        ConstantGame.SCORE_GAME = 20;
        // This song's saved 4 stars and 10 points meet the new 3 and 20. The score is better, so
        // the entry becomes 3|20, while the best-star label shows the old 4. The game-over screen
        // then clears SCORE_GAME.
        GameOverActivity gameOver = Robolectric.buildActivity(GameOverActivity.class,
                songIntent(GameOverActivity.class)).setup().get();
        assertEquals("3", ((TextView) gameOver.findViewById(R.id.tv_Star)).getText().toString());
        assertEquals("20", ((TextView) gameOver.findViewById(R.id.tv_Score)).getText().toString());
        assertEquals("4", ((TextView) gameOver.findViewById(R.id.tv_Star_Max)).getText().toString());
        assertEquals("20", ((TextView) gameOver.findViewById(R.id.tv_Score_Max)).getText().toString());
        String saved = "content://other|5|50$" + SONG + "|3|20";
        assertEquals(saved, ConstSaveData.GetDataTypeStringByName(app, ConstSaveData.DATA_GAME, ""));
        assertEquals(0, ConstantGame.SCORE_GAME);

        // No better than the saved result: nothing changes.
        ConstantGame.SCORE_GAME = 7;
        Robolectric.buildActivity(GameOverActivity.class, songIntent(GameOverActivity.class)).setup();
        assertEquals(saved, ConstSaveData.GetDataTypeStringByName(app, ConstSaveData.DATA_GAME, ""));

        // A new round of a song with a saved result first offers to go on from it. Accepting takes
        // the saved 3 stars and 20 points, sets speed 2.0 and counts down.
        PlayTilesActivity activity = Robolectric.buildActivity(PlayTilesActivity.class,
                songIntent(PlayTilesActivity.class)).setup().get();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(text(offer, R.id.tv_CollectionStarText).contains("20"));
        offer.findViewById(R.id.btn_ContinueStar).performClick();
        assertEquals(3, ConstantGame.STAR_SONG);
        assertEquals(20, ConstantGame.SCORE_GAME);
        assertEquals(2.0f, activity.pianoRollView.getSPEED_GAME(), 0.001f);
        assertEquals("3", text(ShadowDialog.getLatestDialog(), R.id.tv_CountDown));
    }

    @Test
    public void pauseStopsTheRoundResumeCountsDownAgainQuitLeavesAndTheNextRoundStartsFromZero() {
        PlayTilesActivity activity = Robolectric.buildActivity(PlayTilesActivity.class,
                songIntent(PlayTilesActivity.class)).setup().get();
        // A tile tapped during the countdown already scores.
        tapTileRow(activity, activity.pianoRollView.listNoteTouchs.get(0).getNoteTouchEntities().get(0), null);
        assertEquals(1, ConstantGame.SCORE_GAME);
        idle(3100);
        // A tap near the top-left opens the pause menu: the ticks' future is cancelled and the
        // accompaniment stops. Resume counts down again, then schedules a fresh future and plays
        // on.
        tap(activity.pianoRollView, 30, 25);
        assertTrue(activity.pianoRollView.scheduledFuture.isCancelled());
        assertEquals(PianoManager.PlayState.STOP, activity.pianoManagerNhacDem.getPlayState());
        Dialog pause = ShadowDialog.getLatestDialog();
        pause.findViewById(R.id.btn_Resume).performClick();
        assertEquals("3", text(ShadowDialog.getLatestDialog(), R.id.tv_CountDown));
        idle(3100);
        assertFalse(activity.pianoRollView.scheduledFuture.isCancelled());
        assertEquals(PianoManager.PlayState.PLAYTAPDANH, activity.pianoManagerNhacDem.getPlayState());

        tap(activity.pianoRollView, 30, 25);
        // Quit finishes the game, and the next round's setup starts the score from zero.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Quit).performClick();
        assertTrue(activity.isFinishing());
        Robolectric.buildActivity(PlayTilesActivity.class, songIntent(PlayTilesActivity.class)).setup();
        assertEquals(0, ConstantGame.SCORE_GAME);
    }
}
