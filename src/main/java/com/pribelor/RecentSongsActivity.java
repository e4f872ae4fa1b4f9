/*
 * Shows the recently opened songs stored as a JSON array in shared preferences and opens the one
 * the user taps. loadFileList rebuilds filelist from that array, and both onCreate and onResume
 * wrap the new list in a fresh adapter, so the list is read twice when the activity first appears.
 */
package com.pribelor;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalveren.pianosymbol.ChooseSongGameActivity;
import com.zalveren.pianosymbol.util.AudioManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentSongsActivity extends ListActivity {

    private IconArrayAdapter<FileUri> adapter;
    private ArrayList<FileUri> filelist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Recent Songs");
        loadFileList();
        this.adapter = new IconArrayAdapter<FileUri>
                          (this, android.R.layout.simple_list_item_1, filelist);
        setListAdapter(this.adapter);
    }


    private void loadFileList() {
        filelist = new ArrayList<FileUri>();
        SharedPreferences recentPrefs = getSharedPreferences("climprpiano.recentFiles", Context.MODE_PRIVATE);
        // A missing entry leaves filelist empty rather than raising an error.
        String json = recentPrefs.getString("recentFiles", null);
        if ( json == null )
            return;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // Entries that fromJson turns into null are skipped; any exception stops the loop
                // but keeps the entries read so far.
                FileUri uri = FileUri.fromJson(obj, this);
                if (uri != null)
                    filelist.add(uri);
            }            
        }
        catch (Exception e) {}
    }


    @Override
    public void onResume() {
        super.onResume();
        loadFileList();
        // The list read again holds the songs opened meanwhile: show it.
        this.adapter = new IconArrayAdapter<FileUri>(this, android.R.layout.simple_list_item_1, filelist);
        setListAdapter(this.adapter);
    }

    /** When a filename is clicked, open that file. */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The click sound is played before the file is handed to the static openFile.
        AudioManager.playSoundClick(getApplicationContext());
        ChooseSongGameActivity.openFile( (FileUri) this.getListAdapter().getItem(position) );
    }


}
