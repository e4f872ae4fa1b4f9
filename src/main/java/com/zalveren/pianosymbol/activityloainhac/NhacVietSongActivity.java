package com.zalveren.pianosymbol.activityloainhac;

import android.app.ListActivity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalveren.pianosymbol.ChonLoaiNhacActivity;
import com.zalveren.pianosymbol.R;
import com.zalveren.pianosymbol.util.AudioManager;
import com.zalveren.pianosymbol.util.Utils;
import com.zalveren.pianosymbol.util.ViewDialogs;
import com.pribelor.FileUri;
import com.pribelor.IconArrayAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Song list for the Vietnamese music category. It merges MIDI files from the "nhacvietimage" and
 * "nhacviet" asset folders, sorts them, and filters them by the text box as the user types.
 */
public class NhacVietSongActivity extends ListActivity implements TextWatcher {

    ImageView iv_quangcao_game;

    //ArrayList that contains the MIDI files found in the assets.
    ArrayList<FileUri> songlist;

    // Adapter that displays the song list.
    IconArrayAdapter<FileUri> adapter;

    EditText filterText;

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returns the scanned list so the next instance can reuse it after a configuration change.
        return songlist;
    }

    /**
     * Create this activity and reuse a song list retained across
     * a configuration change, if there is one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getResources().getConfiguration().locale.getLanguage().equals("vi"))
        {
            Utils.changeLanguage(getApplicationContext(),"vi");
        }
        else
        {
            Utils.changeLanguage(getApplicationContext(),"en");
        }
        setContentView(R.layout.choose_song);

        /**
         * If songlist is non-null, then the MidiFiles have
         * already been scanned and the list is unchanged
         * since the last time.
         */
        songlist = (ArrayList<FileUri>) getLastNonConfigurationInstance();
        if (songlist != null) {
            adapter = new IconArrayAdapter<FileUri>
                    (this, android.R.layout.simple_list_item_1, songlist);
            setListAdapter(adapter);
        }


    }
    @Override
    public void onResume() {
        super.onResume();

        /** Scan the assets for midi files, and add them to songlist */
        if (songlist == null || songlist.size() == 0) {
            songlist = new ArrayList<FileUri>();
            loadAssetMidiFiles("nhacvietimage");
            loadAssetMidiFiles("nhacviet");
            // FileUri acts as its own Comparator, so any element can be passed. The size check
            // keeps get(0) off an empty list.
            if (songlist.size()>0) {
                Collections.sort(songlist, songlist.get(0));
            }
            // Drop entries equal to the one directly before them
            ArrayList<FileUri> temp = songlist;
            songlist=new ArrayList<>();
            String tmp="";
            // Only neighbouring entries are compared, by toString, so the order left by the sort
            // above decides which duplicates are removed. Example: [a, a, b] becomes [a, b].
            for (FileUri uri : temp)
            {
                if (!uri.toString().equals(tmp))
                {
                    songlist.add(uri);
                }
                tmp=uri.toString();

            }

            adapter = new IconArrayAdapter<FileUri>
                    (this, android.R.layout.simple_list_item_1, songlist);
            setListAdapter(adapter);
        }
        /* Add a text changed listener to the textbox */
        filterText = (EditText) findViewById(R.id.name_filter);
        filterText.removeTextChangedListener(this); // each resume adds it again
        filterText.addTextChangedListener(this);
        filterText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Keeps the soft keyboard hidden until the user taps the filter box.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        iv_quangcao_game=(ImageView)findViewById(R.id.iv_quangcao_game);
        iv_quangcao_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown on the shared ChonLoaiNhacActivity.globalActivity, which
                // must be set before this list is used.
                ViewDialogs.showDialogQuangCaoGame_PianoTiles(ChonLoaiNhacActivity.globalActivity);
            }
        });

    }

    /** Search the given asset directory for all filenames ending in .mid.
     * Add the files to songlist.
     */
    void loadAssetMidiFiles(String path) {
        try {
            // An IOException while listing skips the whole folder. Only names ending in ".mid" or
            // ".MID" are added; ".Mid" and similar are not.
            String[] files = getResources().getAssets().list(path);
            for (String file : files) {
                if (file.endsWith(".mid") || file.endsWith(".MID")) {
                    Uri uri = Uri.parse("file:///android_asset/" + path + "/" + file);
                    FileUri f = new FileUri(uri, file);
                    songlist.add(f);
                }
            }
        }
        catch (IOException e) {
        }
    }

    /**
     * When an item in the listview is clicked, the selected file
     * is opened.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        AudioManager.playSoundClick(this.getApplicationContext());
        // The row is read from the adapter because, once filtered, position counts visible rows
        // rather than songlist entries.
        FileUri file = (FileUri) getListAdapter().getItem(position);
        ChonLoaiNhacActivity.globalActivity.openFile(file);
    }


    /** When the text in the edittext box changes, call the adapter to filter
     *  the list based on the edittext text.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Takes the full text of the box, lowercased in the device locale, rather than the changed
        // part passed in.
        String filterString = filterText.getText().toString().toLowerCase(Locale.getDefault());
        adapter.getFilter().filter(filterString);
    }
    public void afterTextChanged(Editable s) {}
    public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

}
