/*
 * Checks the Recent tab, which lists entries saved through FileUri.saveRecent with the most recent
 * first. The first test reaches the tab through the launcher and starts a game from it. The second
 * drives RecentSongsActivity's lifecycle directly to show that a song saved while the screen was
 * stopped appears once it restarts.
 */
package com.pribelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.widget.ListView;

import com.zalveren.pianosymbol.PianoGameActivity;
import com.zalveren.pianosymbol.R;
import com.zalveren.pianosymbol.SongScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class RecentSongsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Names the asset by the text after the path's first slash, so
     * "top100/Beethoven__Fur_Elise.mid" shows as "Beethoven: Fur Elise". With no slash, indexOf
     * gives -1 and the whole path is used.
     */
    private static FileUri asset(String path) {
        return new FileUri(Uri.parse("file:///android_asset/" + path), path.substring(path.indexOf('/') + 1));
    }

    /** The songs opened before show, the last first; a tap opens the choose-mode panel. */
    @Test
    public void recentTabListsOpenedSongsAndOpensThem() {
        // Saved before the launcher starts, so the tab reads both entries when it is built.
        FileUri.saveRecent(app, asset("top100/Beethoven__Fur_Elise.mid"));
        FileUri.saveRecent(app, asset("animeimage/Traditional__Sakura_Sakura.mid"));
        ListView list = SongScreens.openTab(SongScreens.startLauncher(), 1).findViewById(android.R.id.list);
        // The later save, Sakura, is listed first.
        assertEquals(Arrays.asList("Traditional: Sakura Sakura", "Beethoven: Fur Elise"), SongScreens.texts(list));

        shadowOf(list).clickFirstItemContainingText("Fur Elise");
        // The Tiles button of the choose-mode panel starts PianoGameActivity with the asset Uri
        // string and the shown title.
        SongScreens.panel().findViewById(R.id.ll_Tiles).performClick();
        SongScreens.assertStarted(PianoGameActivity.class, SongScreens.ASSETS + "top100/Beethoven__Fur_Elise.mid", "Beethoven: Fur Elise");
    }

    /** A song opened while the list is in the background shows when the list comes back. */
    @Test
    public void listShowsSongsOpenedWhileAway() {
        // setup runs create, start and resume; pause and stop then put the list in the background.
        ActivityController<RecentSongsActivity> recent = Robolectric.buildActivity(RecentSongsActivity.class).setup();
        recent.pause().stop();
        FileUri.saveRecent(app, asset("phim/Traditional__Au_Clair_de_la_Lune.mid"));
        // Restarting reloads the list, so the song saved while it was stopped is now the first
        // adapter item.
        recent.restart().start().resume();
        assertEquals("Traditional: Au Clair de la Lune", recent.get().getListAdapter().getItem(0).toString());
    }
}
