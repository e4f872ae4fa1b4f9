package com.pribelor;

import android.app.ListActivity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalveren.pianosymbol.ChooseSongGameActivity;
import com.zalveren.pianosymbol.util.AudioManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Walks the folders of the external storage: a row per sub-folder (ending in "/") and per MIDI
 * file, after a ".." row that goes up, except in the start folder. A folder opens in place; a file
 * opens like a recent song.
 */
public class FileBrowserActivity extends ListActivity {

    private File rootDir;
    /** The file of each row, the parent folder for "..". */
    private ArrayList<File> filelist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootDir = Environment.getExternalStorageDirectory();
        loadDirectory(rootDir);
    }

    /** Lists the folder: folders first, then the .mid/.MID files, each in name order. */
    private void loadDirectory(File dir) {
        setTitle(dir.getPath());
        filelist = new ArrayList<File>();
        ArrayList<String> names = new ArrayList<String>();
        if (!dir.equals(rootDir)) {
            filelist.add(dir.getParentFile());
            names.add("..");
        }
        File[] files = dir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                filelist.add(file);
                names.add(file.getName() + "/");
            }
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isFile() && (name.endsWith(".mid") || name.endsWith(".MID"))) {
                filelist.add(file);
                names.add(name);
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    /** A folder (or "..") opens in this list; a file goes to the choose-mode panel. */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        AudioManager.playSoundClick(getApplicationContext());
        File file = filelist.get(position);
        if (file.isDirectory()) {
            loadDirectory(file);
        } else {
            ChooseSongGameActivity.openFile(new FileUri(Uri.fromFile(file), file.getName()));
        }
    }
}
