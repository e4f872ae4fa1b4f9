/*
 * Drives the launcher's Browse tab under Robolectric against a Songs folder that the setup creates
 * on emulated external storage before each test. The folder holds one real MIDI song copied out of
 * the bundled assets, a text file named .mid, a .mid file holding only the four header bytes, and
 * a .txt file. The tests check three things. Only the .mid names are listed. The ".." row walks
 * back up. Choosing a mode in the panel either starts the game with the file's Uri and shown
 * title, or shows the error dialog and starts nothing.
 */
package com.pribelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.zalveren.pianosymbol.R;
import com.zalveren.pianosymbol.SongScreens;
import com.zalveren.pianosymbol.gametiles.PlayTilesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class FileBrowserActivityTest {

    /**
     * The application under test: the setup reads the asset bytes through it, and the last check
     * asks it whether any activity was started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in the setup; the first test builds the expected file Uri from it.
     */
    private File folder;
    private ListView list;

    @Before
    public void openBrowseTabOnAFolderOfSongs() throws Exception {
        // The folder sits directly under the emulated external storage root, which is why the root
        // listing later shows just "Songs/".
        folder = new File(Environment.getExternalStorageDirectory(), "Songs");
        // mkdirs returns false when the folder already exists or cannot be made, and either case
        // fails the setup here.
        assertTrue(folder.mkdirs());
        // The playable file's bytes are loaded through FileUri.getData on an asset Uri, so it
        // carries a real MIDI header and body.
        Files.write(new File(folder, "Brahms__Lullaby.mid").toPath(),
                new FileUri(Uri.parse(SongScreens.ASSETS + "phimimage/Brahms__Lullaby.mid"), null).getData(app));
        // This file has the .mid extension but no MThd header, so it is listed yet cannot be
        // opened.
        Files.write(new File(folder, "notes.mid").toPath(), "plain text, no MIDI".getBytes());
        // This file starts with the MThd header and stops there, so a header check alone would
        // pass it; opening it must still fail.
        Files.write(new File(folder, "short.mid").toPath(), "MThd".getBytes());
        // A file without the .mid extension, expected to be left out of the listing.
        Files.write(new File(folder, "readme.txt").toPath(), "not listed".getBytes());
        // Opens the launcher tab at index 2, the browse screen, and keeps its standard
        // android.R.id.list list view for the tests.
        Activity browse = SongScreens.openTab(SongScreens.startLauncher(), 2);
        list = browse.findViewById(android.R.id.list);
    }

    /** Folders walk in place; a MIDI file opens the choose-mode panel. */
    @Test
    public void folderListsItsMidiFilesAndOneOpensTheGame() {
        // At the storage root only the Songs folder shows, marked as a folder by its trailing
        // slash.
        assertEquals(Arrays.asList("Songs/"), SongScreens.texts(list));
        shadowOf(list).clickFirstItemContainingText("Songs/");
        // settle lets the posted reload of the listing run before the row texts are read.
        SongScreens.settle();
        // Inside the folder a ".." row comes first, then the three .mid files in name order;
        // readme.txt is filtered out.
        assertEquals(Arrays.asList("..", "Brahms__Lullaby.mid", "notes.mid", "short.mid"), SongScreens.texts(list));

        shadowOf(list).clickFirstItemContainingText("Brahms");
        // The circle-tiles button of the choose-mode panel is the mode tested here.
        SongScreens.panel().findViewById(R.id.ll_Tiles_Circle).performClick();
        // The expected title comes from the file name: ".mid" dropped, "__" turned into ": " and
        // "_" into a space.
        SongScreens.assertStarted(PlayTilesActivity.class, Uri.fromFile(new File(folder, "Brahms__Lullaby.mid")).toString(),
                "Brahms: Lullaby");

        shadowOf(list).clickFirstItemContainingText("..");
        // Lets the parent listing load before it is compared.
        SongScreens.settle();
        assertEquals(Arrays.asList("Songs/"), SongScreens.texts(list));
    }

    /** A file that is not MIDI, or too short, gives the error dialog and starts nothing. */
    @Test
    public void nonMidiOrShortFileGivesTheErrorDialog() {
        shadowOf(list).clickFirstItemContainingText("Songs/");
        // Tapping a .mid row opens the panel without reading the file; the read happens only when
        // a mode is chosen.
        shadowOf(list).clickFirstItemContainingText("notes.mid");
        SongScreens.panel().findViewById(R.id.ll_Tiles).performClick();
        // The message names the song by its shown name, without the extension.
        assertEquals("Error: Unable to open song: notes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The first dialog is dismissed so the second check reads the dialog raised by short.mid.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        shadowOf(list).clickFirstItemContainingText("short.mid");
        // A different mode, sheet music, is chosen here to show that the failure does not depend
        // on the game picked.
        SongScreens.panel().findViewById(R.id.ll_Sheet_Music).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Error: Unable to open song: short", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Neither bad file led to a started activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
