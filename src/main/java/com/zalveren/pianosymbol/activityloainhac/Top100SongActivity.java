/*
 * Shows a filterable list of the MIDI files packaged under the "top100image", "top100new" and
 * "top100" asset folders and opens the one the user taps. onResume appends the three folders to
 * songlist through loadAssetMidiFiles, keeps one entry per string form and wraps the result in an
 * IconArrayAdapter; a list kept across a screen rotation is reattached by onCreate instead and
 * left as is. Each keystroke in name_filter passes the lowercased text to the adapter's filter,
 * and a tap hands the chosen FileUri to ChonLoaiNhacActivity.globalActivity.
 */
package com.zalveren.pianosymbol.activityloainhac;

import android.app.ListActivity;
import android.content.res.Configuration;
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
import java.util.HashSet;
import java.util.Locale;

public class Top100SongActivity extends ListActivity implements TextWatcher  {	
	
	/**
	 * Filled by loadAssetMidiFiles, which appends to it, so onResume replaces it with a new list
	 * before the first call.
	 */
	ArrayList<FileUri> songlist;
	IconArrayAdapter<FileUri> adapter;
	EditText filterText ;
	ImageView iv_quangcao_game;

	   /** Return the songs array that was saved earlier when Android rotated the screen */	
	@Override
	public Object onRetainNonConfigurationInstance() {
	  return songlist;
	}
	
	
	/** Called when this activity is created */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		Configuration config = getResources().getConfiguration();
		if( config.locale.getLanguage().equals("vi") )
		{
			Utils.changeLanguage(getApplicationContext(),"vi");
		}else{
			Utils.changeLanguage(getApplicationContext(),"en");
		}
		setContentView(R.layout.choose_song);		
		// Non-null only when onRetainNonConfigurationInstance handed this list over across a
		// rotation.
		songlist = (ArrayList<FileUri>) this.getLastNonConfigurationInstance();	
		if (songlist != null) {
		  adapter = new IconArrayAdapter<FileUri>
			(this, android.R.layout.simple_list_item_1, songlist);
		  setListAdapter(adapter);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// An empty retained list is treated like none and rebuilt.
		if (songlist == null  || songlist.size() == 0) {
			 songlist = new ArrayList<FileUri>();
			 // Entries are appended in this folder order, and there is no sort; a repeated name
			 // keeps its first entry.
			 loadAssetMidiFiles("top100image");
			 loadAssetMidiFiles("top100new");
			 loadAssetMidiFiles("top100");
			 
		  	 ArrayList<FileUri> listTmp  = songlist;
		  	 songlist = new ArrayList<FileUri>();
		  	 // Skip entries whose name is already listed
		  	 HashSet<String> names = new HashSet<String>();
		  	 for (FileUri fileUri : listTmp) {
		  		 // add returns false for a string already in the set, so strings A, B, A yield A,
		  		 // B with the first A in place.
		  		 if( names.add(fileUri.toString()) )
		  		 {
		  			 songlist.add(fileUri);
		  		 }
			 }
		  		 
			  adapter = new IconArrayAdapter<FileUri>
				(this, android.R.layout.simple_list_item_1, songlist);
			  setListAdapter(adapter);
		}
		filterText = (EditText) findViewById(R.id.name_filter);
        filterText.removeTextChangedListener(this); // each resume adds it again
        filterText.addTextChangedListener(this);
        filterText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        iv_quangcao_game = (ImageView) findViewById(R.id.iv_quangcao_game);
        // The image opens a dialog from ViewDialogs, passing the shared
        // ChonLoaiNhacActivity.globalActivity instead of this activity.
        iv_quangcao_game.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				ViewDialogs.showDialogQuangCaoGame_PianoTiles(ChonLoaiNhacActivity.globalActivity);
				
			}
		});

    }

	/** Find all the MIDI files in the given asset directory, 
	 *  add them to the songlist.
	 */
	void loadAssetMidiFiles(String strFolder) {        
	   try {
		// An IOException here is swallowed, so that folder adds nothing and the next folder in
		// onResume is still read.
		String[] assetList = this.getResources().getAssets().list(strFolder);
		for (String asset : assetList) {
		   // The suffix test is case-sensitive; a name such as song.Mid is skipped.
		   if (asset.endsWith(".mid") ||
			   asset.endsWith(".MID")      ) {
			  Uri fileuri = Uri.parse("file:///android_asset/" + strFolder + "/" + asset);

			  FileUri file = new FileUri(fileuri, asset);
			  songlist.add(file);
		   }
		}
	   }
	   catch (IOException e) {}
	}

	/** When the user selects a song from this menu, open that song. */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	  super.onListItemClick(l, v, position, id);	  
	  	AudioManager.playSoundClick(getApplicationContext());	  
		// Reading from the adapter keeps position tied to the adapter's list rather than songlist.
		FileUri file = (FileUri) this.getListAdapter().getItem(position);
	    ChonLoaiNhacActivity.globalActivity.openFile(file);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The whole field text is used, lowercased in the device locale, not the changed span s.
		String filterString = filterText.getText().toString().toLowerCase(Locale.getDefault());
        adapter.getFilter().filter(filterString);
		
	}
}
