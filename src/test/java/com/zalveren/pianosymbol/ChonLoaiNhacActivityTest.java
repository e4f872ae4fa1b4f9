/*
 * Exercises the song catalogue inside the launcher. Home shows per category a header row, a "More"
 * row and a few songs, and one tab per category lists that category's asset songs. Each test
 * starts from the launcher's current child activity, after dismissing the dialog the launcher
 * opens at start. The tests cover list order, text filtering, the promo icon's dialog, switching
 * tabs from a Home header, and the choose-mode panel. The panel is checked offline, online, for
 * hot songs with ads on and off, and after each permission answer. Games are checked through
 * SongScreens helpers that compare the started intent's class, Uri and title.
 */
package com.zalveren.pianosymbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.zalveren.pianosymbol.activityloainhac.AnimeSongActivity;
import com.zalveren.pianosymbol.libnew.utils.ConstantGame;
import com.zalveren.pianosymbol.util.ConstSaveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ChonLoaiNhacActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The launcher's current child; the Home screen and each category tab are reached through its
     * own activity manager.
     */
    private ChonLoaiNhacActivity all;

    @Before
    public void startAllTab() {
        all = (ChonLoaiNhacActivity) SongScreens.startLauncher().getLocalActivityManager().getCurrentActivity();
        // Dismissing the start-up dialog means later getLatestDialog calls see only dialogs the
        // tests open.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * Row texts of a category tab's standard list view.
     */
    private List<String> songs(Activity screen) {
        return SongScreens.texts(screen.findViewById(android.R.id.list));
    }

    /** The Home rows and each category tab list their folders' songs as each screen merges and sorts them. */
    @Test
    public void eachTabListsItsFoldersSongsInCodedOrder() {
        // Home is the current child of the nested activity manager.
        Activity home = all.getLocalActivityManager().getCurrentActivity();
        // Seven categories, each as header, "More", then its songs: 4 + 7 + 6 + 4 + 4 + 3 + 5
        // gives 33 rows. Home keeps each category's own order, while the Vietnamese tab below
        // sorts its songs by name.
        assertEquals(Arrays.asList("Foreign music", "More", "Traditional: Greensleeves", "Traditional: London Bridge",
                "Top 100", "More", "Beethoven: Ode to Joy", "Pachelbel: Canon in D: hot", "Beethoven: Fur Elise",
                "Christian Petzold: Minuet in G", "Traditional: Twinkle Twinkle Little Star",
                "Vietnamese music", "More", "Traditional: Kia Con Buom Vang", "Piano Teacher: Bai Tap Ngon Tay: hot",
                "Piano Teacher: Hop Am Co Ban", "Piano Teacher: Ngu Cung Do",
                "Anime", "More", "Traditional: Sakura Sakura", "Piano Teacher: Arpeggio Exercise",
                "Movies", "More", "Brahms: Lullaby", "Traditional: Au Clair de la Lune",
                "Video games", "More", "Piano Teacher: Eight Bit Etude: hot",
                "Christmas", "More", "James Lord Pierpont: Jingle Bells", "Franz Gruber: Silent Night",
                "Traditional: We Wish You a Merry Christmas"), SongScreens.texts(home.findViewById(R.id.listview)));

        // Tabs 1 to 7 in order, which is not the order of the Home categories.
        String[][] tabs = {
                {"Beethoven: Ode to Joy", "Pachelbel: Canon in D: hot", "Beethoven: Fur Elise",
                        "Christian Petzold: Minuet in G", "Traditional: Twinkle Twinkle Little Star"},
                {"Traditional: Sakura Sakura", "Piano Teacher: Arpeggio Exercise"},
                {"Piano Teacher: Eight Bit Etude: hot"},
                {"Brahms: Lullaby", "Traditional: Au Clair de la Lune"},
                {"Traditional: Greensleeves", "Traditional: London Bridge"},
                // The Vietnamese list is sorted by name.
                {"Piano Teacher: Bai Tap Ngon Tay: hot", "Piano Teacher: Hop Am Co Ban", "Piano Teacher: Ngu Cung Do",
                        "Traditional: Kia Con Buom Vang"},
                {"James Lord Pierpont: Jingle Bells", "Franz Gruber: Silent Night",
                        "Traditional: We Wish You a Merry Christmas"}};
        // Tab 0 is Home, so the loop starts at 1 and reads the expected lists at tab - 1.
        for (int tab = 1; tab <= tabs.length; tab++) {
            assertEquals(Arrays.asList(tabs[tab - 1]), songs(SongScreens.openTab(all, tab)));
        }
    }

    /** Filters: a song stays when its name or a word of it starts with the text; Home drops emptied categories. */
    @Test
    public void typingNarrowsTheListsAndThePromoIconOpensItsDialog() {
        Activity home = all.getLocalActivityManager().getCurrentActivity();
        // "bee" starts the name "Beethoven", so only two Top 100 songs stay. Every other category
        // is emptied, and its header and "More" rows are dropped with it.
        SongScreens.type(home, "bee");
        assertEquals(Arrays.asList("Top 100", "More", "Beethoven: Ode to Joy", "Beethoven: Fur Elise"),
                SongScreens.texts(home.findViewById(R.id.listview)));
        SongScreens.type(home, "");
        // An empty filter restores all 33 rows.
        assertEquals(33, SongScreens.texts(home.findViewById(R.id.listview)).size());
        // The Home promo icon opens a dialog whose text includes the tiles_promo_game_title
        // string.
        home.findViewById(R.id.iv_quangcao_game).performClick();
        assertTrue(SongScreens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.getString(R.string.tiles_promo_game_title)));

        Activity top100 = SongScreens.openTab(all, 1);
        SongScreens.type(top100, "elise");
        // "elise" matches because a word of the name, "Elise", starts with it.
        assertEquals(Arrays.asList("Beethoven: Fur Elise"), songs(top100));
        SongScreens.type(top100, "lise");
        // "lise" starts neither the name nor any of its words, so nothing remains.
        assertEquals(Arrays.asList(), songs(top100));
        SongScreens.type(top100, "");
        assertEquals(5, songs(top100).size());
        // The Top 100 tab's promo icon opens a different dialog, titled by
        // tiles_promo_tiles_title.
        top100.findViewById(R.id.iv_quangcao_game).performClick();
        assertTrue(SongScreens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.getString(R.string.tiles_promo_tiles_title)));
    }

    /** A Home header row opens its category's tab. */
    @Test
    public void homeHeaderRowSwitchesToItsTab() {
        ListView rows = all.getLocalActivityManager().getCurrentActivity().findViewById(R.id.listview);
        shadowOf(rows).findItemContainingText("Anime").performClick();
        // "Anime" is the second category tab, index 2, since index 0 is Home.
        assertEquals(2, all.getTabHost().getCurrentTab());
        assertTrue(all.getLocalActivityManager().getCurrentActivity() instanceof AnimeSongActivity);
    }

    /** Offline the download panel; online each mode of the panel starts its game with the song. */
    @Test
    public void tappedSongShowsDownloadPanelOfflineAndOnlineStartsTheChosenMode() {
        ListView list = SongScreens.openTab(all, 1).findViewById(android.R.id.list);
        SongScreens.setOnline(false);
        shadowOf(list).clickFirstItemContainingText("Fur Elise");
        // Offline, tapping a song shows the panel with the no_network text instead of the mode
        // buttons' result.
        assertTrue(SongScreens.texts(SongScreens.panel()).contains(app.getString(R.string.no_network)));
        SongScreens.panel().findViewById(R.id.btnClose).performClick();
        // Close removes the panel, and nothing was started.
        assertNull(SongScreens.panel());
        assertNull(shadowOf(app).getNextStartedActivity());

        SongScreens.setOnline(true);
        // MODES and GAMES are parallel arrays: the button id at index i must start the game class
        // at index i.
        for (int i = 0; i < SongScreens.MODES.length; i++) {
            shadowOf(list).clickFirstItemContainingText("Fur Elise");
            SongScreens.panel().findViewById(SongScreens.MODES[i]).performClick();
            SongScreens.assertStarted(SongScreens.GAMES[i], SongScreens.ASSETS + "top100/Beethoven__Fur_Elise.mid",
                    "Beethoven: Fur Elise");
        }
        // The last start also left static title and other-song fields, split from "Beethoven: Fur
        // Elise" at the ": ".
        assertEquals("Fur Elise", ConstantGame.TITLE_SONG);
        assertEquals("Beethoven", ConstantGame.OTHER_SONG);
    }

    /** Hot songs: with ads on a ": hot" song first offers the video, whose reward opens the chosen mode. */
    @Test
    public void hotSongWithAdsOnOpensAfterTheRewardedVideo() {
        // The song counts as hot because its shown name ends in ": hot", from "__hot" in the file
        // name.
        String canon = SongScreens.ASSETS + "top100new/Pachelbel__Canon_in_D__hot.mid";
        ListView list = SongScreens.openTab(all, 1).findViewById(android.R.id.list);
        for (int i = 0; i < SongScreens.MODES.length; i++) {
            shadowOf(list).clickFirstItemContainingText("Canon in D");
            SongScreens.panel().findViewById(SongScreens.MODES[i]).performClick();
            // With ads on by default, choosing a mode on a hot song starts nothing yet.
            assertNull(shadowOf(app).getNextStartedActivity());
            // The rewarded-video button closes the panel, and the reward starts the mode chosen
            // before it.
            SongScreens.panel().findViewById(R.id.btnVideoAds).performClick();
            assertNull(SongScreens.panel());
            SongScreens.assertStarted(SongScreens.GAMES[i], canon, "Pachelbel: Canon in D: hot");
        }

        // Storing 1 under DATA_REMOVE_ADS turns ads off, so the next tap on a mode starts the game
        // with no video step.
        ConstSaveData.SaveDataTypeNumberByName(app, ConstSaveData.DATA_REMOVE_ADS, 1);
        shadowOf(list).clickFirstItemContainingText("Canon in D");
        SongScreens.panel().findViewById(R.id.ll_Tiles).performClick();
        SongScreens.assertStarted(PianoGameActivity.class, canon, "Pachelbel: Canon in D: hot");
    }

    /** Started before the storage permission is given: whatever the answer, the tabs come and the video opens a hot song. */
    @Test
    public void afterThePermissionAnswerTheTabsShowAndTheVideoOpensAHotSong() {
        // Both answers are tried, each with a new screen built while the permission is denied so
        // that it asks.
        for (int answer : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            ChonLoaiNhacActivity screen = Robolectric.buildActivity(ChonLoaiNhacActivity.class).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf((Activity) screen).getLastRequestedPermission();
            // The recorded request is answered with its own code and permissions, as the system
            // would answer it.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
            shadowOf(app).clearNextStartedActivities(); // the system's permission dialog
            // Whichever answer was given, tab 1 still lists the songs.
            ListView list = SongScreens.openTab(screen, 1).findViewById(android.R.id.list);
            shadowOf(list).clickFirstItemContainingText("Canon in D");
            SongScreens.panel().findViewById(R.id.ll_Tiles).performClick();
            // The video path still starts the chosen game after either answer.
            SongScreens.panel().findViewById(R.id.btnVideoAds).performClick();
            SongScreens.assertStarted(PianoGameActivity.class, SongScreens.ASSETS + "top100new/Pachelbel__Canon_in_D__hot.mid",
                    "Pachelbel: Canon in D: hot");
        }
    }
}
