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

/**
 * Lists the MIDI assets of the folders "nhacnoelimage" and "nhacnoel" and filters them by the text
 * typed in name_filter.
 */
public class NoelSongActivity extends ListActivity implements TextWatcher  {	
	ArrayList<FileUri> songlist;
	IconArrayAdapter<FileUri> adapter;
	EditText filterText ;
	ImageView iv_quangcao_game;
	ArrayList<FileUri> listSongImage;
	
	   /** Return the songs array that was saved earlier when Android rotated the screen */	
	@Override
	public Object onRetainNonConfigurationInstance() {
	  // The returned list comes back in onCreate through getLastNonConfigurationInstance, so a
	  // rotation skips rescanning the assets.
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
		// This is null on a fresh start, and then the adapter is built later in onResume.
		songlist = (ArrayList<FileUri>) this.getLastNonConfigurationInstance();	
		listSongImage = new ArrayList<FileUri>();
		if (songlist != null) {
		  adapter = new IconArrayAdapter<FileUri>
			(this, android.R.layout.simple_list_item_1, songlist);
		  setListAdapter(adapter);
		}		
		
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// The list is rebuilt only when nothing was retained or the retained list is empty;
		// otherwise the list from before the rotation is kept.
		if (songlist == null  || songlist.size() == 0) {
			 songlist = new ArrayList<FileUri>();
			 listSongImage = new ArrayList<FileUri>();
			 // The "nhacnoelimage" entries go in before the "nhacnoel" ones, so a name in both
			 // keeps its "nhacnoelimage" entry below.
			 loadAssetMidiFiles("nhacnoelimage");
			 loadAssetMidiFiles("nhacnoel");
			 listSongImage = getListAssetMidiFiles("nhacnoelimage");

		  	 ArrayList<FileUri> listTmp = songlist;
		  	 songlist = new ArrayList<FileUri>();
		  	 // Skip entries whose name is already listed. The list is not sorted here, so the
		  	 // first entry of a name stays where it is.
		  	 HashSet<String> names = new HashSet<String>();
		  	 for (FileUri fileUri : listTmp) {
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
        // The soft keyboard stays hidden when this window takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        iv_quangcao_game = (ImageView) findViewById(R.id.iv_quangcao_game);
        iv_quangcao_game.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The dialog is given ChonLoaiNhacActivity.globalActivity rather than this
				// activity, so that static field must be set before a click.
				ViewDialogs.showDialogQuangCaoGame_PianoTiles(ChonLoaiNhacActivity.globalActivity);
				
			}
		});
    }

	/** Find all the MIDI files in the given asset directory, add them to the songlist. */
	void loadAssetMidiFiles(String strFolder) {        
	   // A folder that cannot be listed adds nothing and raises no error.
	   try {
		String[] assetList = this.getResources().getAssets().list(strFolder);
		for (String asset : assetList) {
		   // Only ".mid" and ".MID" match; a name such as "a.Mid" is skipped.
		   if (asset.endsWith(".mid") ||
			   asset.endsWith(".MID")      ) {
			  Uri fileuri = Uri.parse("file:///android_asset/" + strFolder + "/" + asset);

			  FileUri file = new FileUri(fileuri, asset);
			  // This appends to songlist, which must already be non-null.
			  songlist.add(file);
		   }
		}
	   }
	   catch (IOException e) {}
	}

	/** Get a list of the MIDI files in the given asset directory 
	 *@param strFolder
	 *@return  list of the MIDI files found
	 * */
	private ArrayList<FileUri> getListAssetMidiFiles(String strFolder) {  
	   // This is the same scan as loadAssetMidiFiles, but into a new list, leaving songlist
	   // untouched.
	   ArrayList<FileUri> newList = new ArrayList<FileUri>();
	   try {
		String[] assetList = this.getResources().getAssets().list(strFolder);
		for (String asset : assetList) {
		   if (asset.endsWith(".mid") ||
			   asset.endsWith(".MID")      ) {
			  Uri fileuri = Uri.parse("file:///android_asset/" + strFolder + "/" + asset);

			  FileUri file = new FileUri(fileuri, asset);
			  newList.add(file);
		   }
		}
	   }
	   catch (IOException e) {}
	   
	   return newList;
	}
	
	/** When the user selects a song from this menu, open that song. */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	  super.onListItemClick(l, v, position, id);	  
		AudioManager.playSoundClick(getApplicationContext());
		// The item is taken from the adapter, not songlist, because the position counts rows as
		// currently shown, which may be filtered.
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
		String filterString = filterText.getText().toString().toLowerCase(Locale.getDefault());
        // adapter is set in onCreate for a retained list or in onResume otherwise, both before any
        // typing.
        adapter.getFilter().filter(filterString);
		
	}
}
