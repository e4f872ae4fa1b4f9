package com.pribelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUriTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Uri asset = Uri.parse("file:///android_asset/top100new/Pachelbel__Canon_in_D__hot.mid");

    @Test
    public void shownNameComesFromTheFileNameOrTheUri() {
        // For example "Pachelbel__Canon_in_D__hot.mid" loses ".mid", "__" becomes ": " and "_"
        // becomes a space.
        assertEquals("Pachelbel: Canon in D: hot", new FileUri(asset, "Pachelbel__Canon_in_D__hot.mid").toString());
        // The extension is dropped in upper case too.
        assertEquals("Old Tune: Song", new FileUri(asset, "Old_Tune__Song.MID").toString());
        // A name already in shown form passes through unchanged.
        assertEquals("Beethoven: Fur Elise", new FileUri(asset, "Beethoven: Fur Elise").toString());
        // With no name given, the Uri's last path segment is used and gives the same result.
        assertEquals("Pachelbel: Canon in D: hot", new FileUri(asset, null).toString());
    }

    @Test
    public void dataComesFromTheAssetsOrTheFile() throws Exception {
        byte[] song = new FileUri(asset, null).getData(app);
        // The asset bytes are a real MIDI file, so they are also reused as the disk copy below.
        assertTrue(MidiFile.hasMidiHeader(song));
        File file = new File(app.getFilesDir(), "copy.mid");
        Files.write(file.toPath(), song);
        // The same bytes come back when read through a file Uri.
        assertArrayEquals(song, new FileUri(Uri.fromFile(file), null).getData(app));
        // A file Uri to a missing file yields null rather than an exception.
        assertNull(new FileUri(Uri.fromFile(new File(app.getFilesDir(), "gone.mid")), null).getData(app));
    }

    /** Recent entries read back; an entry without a Uri or whose file is gone is rejected. */
    @Test
    public void savedEntryReadsBackUnlessItsFileIsGone() throws Exception {
        // Round trip: toJson then fromJson keeps both the Uri and the shown name.
        FileUri saved = FileUri.fromJson(new FileUri(asset, "Pachelbel__Canon_in_D__hot.mid").toJson(), app);
        assertEquals(asset, saved.getUri());
        assertEquals("Pachelbel: Canon in D: hot", saved.toString());

        File file = new File(app.getFilesDir(), "mine.mid");
        JSONObject entry = new FileUri(Uri.fromFile(file), "mine.mid").toJson();
        // The entry is refused while its file does not exist yet.
        assertNull(FileUri.fromJson(entry, app));
        assertTrue(file.createNewFile());
        // Once the file exists the same entry reads back, named "mine" from "mine.mid".
        assertEquals("mine", FileUri.fromJson(entry, app).toString());
        // An entry holding only a name and no uri is refused.
        assertNull(FileUri.fromJson(new JSONObject().put("name", "no uri"), app));
    }

    @Test
    public void midiHeaderIsTheMThdChunk() {
        // The check passes on the four bytes "MThd" at the start; the rest of the array is not
        // needed to match.
        assertTrue(MidiFile.hasMidiHeader(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6}));
        assertFalse(MidiFile.hasMidiHeader("RIFF....WAVE".getBytes()));
        // Three bytes are too few to hold the header, and null is refused without an exception.
        assertFalse(MidiFile.hasMidiHeader("MTh".getBytes()));
        assertFalse(MidiFile.hasMidiHeader(null));
    }
}
