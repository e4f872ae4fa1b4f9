/*
 * Robolectric tests of the song search screen, reached through the launcher's Find button with the
 * helpers in SongScreens. openFind clicks that button, checks the intent the application recorded,
 * builds the screen from it and settles the loopers so the filtered list is laid out. Each test
 * then reads rows through SongScreens.texts and taps them, which opens popup panels. Game screens
 * are never built: the tests only check the next started intent's class, data Uri and title extra.
 * The tall screen qualifier keeps all nineteen rows as child views of the list.
 */
package com.zalveren.pianosymbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalveren.pianosymbol.util.ConstSaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class FindSongActivityTest {

    /**
     * Each test reads started intents and opened popups back from this application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private FindSongActivity openFind() {
        SongScreens.startLauncher().findViewById(R.id.ll_btn_Find).performClick();
        Intent find = shadowOf(app).getNextStartedActivity();
        assertEquals(FindSongActivity.class.getName(), find.getComponent().getClassName());
        // setup runs create, start and resume. settle then drains the filter threads and the main
        // looper before the list is read.
        FindSongActivity screen = Robolectric.buildActivity(FindSongActivity.class, find).setup().get();
        SongScreens.settle();
        return screen;
    }

    /** The Find button opens every song folder in its coded order; the filter box narrows; close ends it. */
    @Test
    public void findListsEverySongNarrowsAndCloses() {
        FindSongActivity find = openFind();
        List<String> songs = SongScreens.texts(find.getListView());
        // Nineteen rows in all. They are checked by their texts, so a row that is not laid out
        // would be missed.
        assertEquals(19, songs.size());
        assertEquals(Arrays.asList("Traditional: Greensleeves", "Traditional: London Bridge", "Beethoven: Ode to Joy",
                "Pachelbel: Canon in D: hot", "Beethoven: Fur Elise"), songs.subList(0, 5));
        assertEquals(Arrays.asList("Franz Gruber: Silent Night", "Traditional: We Wish You a Merry Christmas"),
                songs.subList(17, 19));

        // The filter matches anywhere in the name and ignores case: "christ" keeps Christian
        // Petzold's Minuet and the title containing Christmas, in list order.
        SongScreens.type(find, "christ");
        assertEquals(Arrays.asList("Christian Petzold: Minuet in G", "Traditional: We Wish You a Merry Christmas"),
                SongScreens.texts(find.getListView()));

        find.findViewById(R.id.ivClose).performClick();
        assertTrue(find.isFinishing());
    }

    /** From Find: offline the download panel; a hot song opens each mode after the video; others at once. */
    @Test
    public void findOpensSongsThroughItsPanels() {
        FindSongActivity find = openFind();
        ListView list = find.getListView();
        // Offline, a tap on a song shows the no-network panel. Its close button dismisses that
        // panel, so panel() finds the one opened by the next tap.
        SongScreens.setOnline(false);
        shadowOf(list).clickFirstItemContainingText("Fur Elise");
        assertTrue(SongScreens.texts(SongScreens.panel()).contains(app.getString(R.string.no_network)));
        SongScreens.panel().findViewById(R.id.iv_Close).performClick();

        SongScreens.setOnline(true);
        shadowOf(list).clickFirstItemContainingText("Fur Elise");
        SongScreens.panel().findViewById(R.id.ll_Tiles).performClick();
        SongScreens.assertStarted(PianoGameActivity.class, SongScreens.ASSETS + "top100/Beethoven__Fur_Elise.mid", "Beethoven: Fur Elise");

        // MODES and GAMES are paired by index. Each pass taps the song again to reopen the
        // choose-mode panel.
        for (int i = 0; i < SongScreens.MODES.length; i++) {
            shadowOf(list).clickFirstItemContainingText("Eight Bit Etude");
            SongScreens.panel().findViewById(SongScreens.MODES[i]).performClick();
            // A hot song starts nothing until the video button is pressed, unlike Fur Elise above,
            // which started at once.
            assertNull(shadowOf(app).getNextStartedActivity());
            SongScreens.panel().findViewById(R.id.btnVideoAds).performClick();
            SongScreens.assertStarted(SongScreens.GAMES[i], SongScreens.ASSETS + "videogame/Piano_Teacher__Eight_Bit_Etude__hot.mid",
                    "Piano Teacher: Eight Bit Etude: hot");
        }
    }

    /** From Find with the Audience Network's videos (remote config 1): a hot song opens each mode after the video. */
    @Test
    public void audienceNetworkVideoOpensAHotSongInEachMode() {
        // Puts "1" straight into the singleton's values field by reflection, so the ads setting
        // reads 1 without any fetch.
        ReflectionHelpers.<Map<String, String>>getField(FirebaseRemoteConfig.getInstance(), "values")
                .put(ConstSaveData.CONFIG_MANAGER_ADS, "1");
        ListView list = openFind().getListView();
        for (int i = 0; i < SongScreens.MODES.length; i++) {
            shadowOf(list).clickFirstItemContainingText("Eight Bit Etude");
            SongScreens.panel().findViewById(SongScreens.MODES[i]).performClick();
            SongScreens.panel().findViewById(R.id.btnVideoAds).performClick();
            SongScreens.assertStarted(SongScreens.GAMES[i], SongScreens.ASSETS + "videogame/Piano_Teacher__Eight_Bit_Etude__hot.mid",
                    "Piano Teacher: Eight Bit Etude: hot");
        }
    }
}
