/*
 * Builds a home screen that groups the bundled MIDI files by category in a ListView and lets the
 * user filter it by name. onCreate applies the language, inflates choose_song_home and calls
 * loadDataLisViewSongs. That method reads each category's asset folders with loadAssetMidiFiles,
 * merges them and adds a header row and a song row per category to songlist before wrapping it in
 * a ListPlayAdapter. The same method wires the name_filter field to this activity's TextWatcher
 * methods and the image to a dialog, and onResume adds nothing to that setup.
 */
package com.zalveren.pianosymbol.activityloainhac;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.zalveren.pianosymbol.adapter.ItemPlayMusic;
import com.zalveren.pianosymbol.adapter.ListPlayAdapter;
import com.zalveren.pianosymbol.adapter.MyRecyclerHomeViewAdapter;
import com.zalveren.pianosymbol.util.Utils;
import com.zalveren.pianosymbol.util.ViewDialogs;
import com.pribelor.FileUri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("WrongViewCast")
public class TrangChuSongActivity extends Activity implements TextWatcher  {	

	private static final int MY_PERMISSIONS_REQUEST_READ_MEDIA = 111;

	/**
	 * Rows in display order, two per category: a header row, then a row holding that category's
	 * songs.
	 */
	ArrayList<ItemPlayMusic> songlist;

	ListPlayAdapter adapter;
	EditText filterText ;
	ImageView iv_quangcao_game;
	private MyRecyclerHomeViewAdapter myRecyclerHomeViewAdapter;
	private ListView listview;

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
		// Only a Vietnamese device language selects "vi"; any other language falls back to "en".
		if( config.locale.getLanguage().equals("vi") )
		{
			Utils.changeLanguage(getApplicationContext(),"vi");
		}else{
			Utils.changeLanguage(getApplicationContext(),"en");
		}
		setContentView(R.layout.choose_song_home);

		listview = findViewById(R.id.listview);
		// A null divider removes the lines drawn between rows.
		listview.setDivider(null);
		loadDataLisViewSongs();

	}

	private void loadDataLisViewSongs() {
		// songlist is only set here, so on a fresh instance this branch always runs.
		if (songlist == null  || songlist.size() == 0) {
			songlist = new ArrayList<ItemPlayMusic>();
			
			// Each call returns a new list, so appending the other folders below changes only this
			// local list.
			ArrayList<FileUri> listTop100 = loadAssetMidiFiles("top100image");
			ArrayList<FileUri> listTop100New = loadAssetMidiFiles("top100new");
			ArrayList<FileUri> listTop100old = loadAssetMidiFiles("top100");
			// Folders are appended in order with no sort or duplicate check, so the image folder's
			// songs come first; for example, 3, 5 and 10 files give an 18-entry list.
			listTop100.addAll(listTop100New);
			listTop100.addAll(listTop100old);

			ArrayList<FileUri> listAnime = loadAssetMidiFiles("animeimage");
			ArrayList<FileUri> listAnime1 = loadAssetMidiFiles("anime");
			listAnime.addAll(listAnime1);

			// videogame is read from one folder only.
			ArrayList<FileUri> listVideogame = loadAssetMidiFiles("videogame");

			ArrayList<FileUri> listPhim = loadAssetMidiFiles("phimimage");
			ArrayList<FileUri> listPhim1 = loadAssetMidiFiles("phim");
			listPhim.addAll(listPhim1);

			ArrayList<FileUri> listNhacNuocNgoai = loadAssetMidiFiles("nhacnuocngoaiimage");
			ArrayList<FileUri> listNhacNuocNgoai1 = loadAssetMidiFiles("nhacnuocngoai");
			listNhacNuocNgoai.addAll(listNhacNuocNgoai1);

			ArrayList<FileUri> listNhacViet = loadAssetMidiFiles("nhacvietimage");
			ArrayList<FileUri> listNhacViet1 = loadAssetMidiFiles("nhacviet");
			listNhacViet.addAll(listNhacViet1);

			ArrayList<FileUri> listNhacNoel = loadAssetMidiFiles("nhacnoelimage");
			ArrayList<FileUri> listNhacNoel1 = loadAssetMidiFiles("nhacnoel");
			listNhacNoel.addAll(listNhacNoel1);

			// Each category is added as a header row followed by its song row
			ItemPlayMusic 	itemNhacNuocNgoaiHeader = new ItemPlayMusic(true
					,1,null,5,loadAssetMidiFiles("nhacnuocngoaiimage"));
			// songlist holds the categories in the order written here: nhacnuocngoai, top100,
			// nhacviet, anime, phim, videogame, nhacnoel. The header row gets null where its song
			// row gets the merged list, and each row gets its own freshly read copy of the
			// category's image folder.
			songlist.add(itemNhacNuocNgoaiHeader);

			ItemPlayMusic	itemNhacNuocNgoai = new ItemPlayMusic(false
					,1,listNhacNuocNgoai,5,loadAssetMidiFiles("nhacnuocngoaiimage"));
			songlist.add(itemNhacNuocNgoai);

			ItemPlayMusic 	itemTop100Header = new ItemPlayMusic(true
					,0,null,1,loadAssetMidiFiles("top100image"));
			songlist.add(itemTop100Header);
			ItemPlayMusic	itemTop100 = new ItemPlayMusic(false
					,0,listTop100,1,loadAssetMidiFiles("top100image"));
			songlist.add(itemTop100);


			ItemPlayMusic 	itemNhacVietHeader = new ItemPlayMusic(true
					,2,null,6,loadAssetMidiFiles("nhacvietimage"));
			songlist.add(itemNhacVietHeader);

			ItemPlayMusic	itemNhacViet = new ItemPlayMusic(false
					,2,listNhacViet,6,loadAssetMidiFiles("nhacvietimage"));
			songlist.add(itemNhacViet);

			ItemPlayMusic 	itemAnimeHeader = new ItemPlayMusic(true
					,3,null,2,loadAssetMidiFiles("animeimage"));
			songlist.add(itemAnimeHeader);

			ItemPlayMusic	itemAnime = new ItemPlayMusic(false
					,3,listAnime,2,loadAssetMidiFiles("animeimage"));
			songlist.add(itemAnime);

			ItemPlayMusic 	itemPhimHeader = new ItemPlayMusic(true
					,4,null,4,loadAssetMidiFiles("phimimage"));
			songlist.add(itemPhimHeader);

			ItemPlayMusic	itemPhim = new ItemPlayMusic(false
					,4,listPhim,4,loadAssetMidiFiles("phimimage"));
			songlist.add(itemPhim);

			// Unlike the other categories, the videogame pair gets null for the last argument, as
			// no image folder is read for it.
			ItemPlayMusic 	itemVideoGameHeader = new ItemPlayMusic(true
					,5,null,3,null);
			songlist.add(itemVideoGameHeader);
			ItemPlayMusic	itemVideoGame = new ItemPlayMusic(false
					,5,listVideogame,3,null);
			songlist.add(itemVideoGame);



			ItemPlayMusic 	itemNhacNoelHeader = new ItemPlayMusic(true
					,6,null,7,loadAssetMidiFiles("nhacnoelimage"));
			songlist.add(itemNhacNoelHeader);
			ItemPlayMusic	itemNhacNoel = new ItemPlayMusic(false
					,6,listNhacNoel,7,loadAssetMidiFiles("nhacnoelimage"));
			songlist.add(itemNhacNoel);


			adapter = new ListPlayAdapter(this, this, songlist);
			listview.setAdapter(adapter);


		}

		filterText = findViewById(R.id.name_filter);
		// The listener is added only here, and this method runs once per onCreate, so the field
		// gets a single listener per activity instance.
		filterText.addTextChangedListener(this);
		filterText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


		iv_quangcao_game = findViewById(R.id.iv_quangcao_game);
		iv_quangcao_game.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// This screen uses showDialogQuangCaoGame, passing the shared
				// ChonLoaiNhacActivity.globalActivity rather than this activity.
				ViewDialogs.showDialogQuangCaoGame(ChonLoaiNhacActivity.globalActivity);

			}
		});
	}

	@Override
	public void onResume() {
		// All list and listener setup happens in onCreate, so returning to this screen keeps the
		// rows as they were.
		super.onResume();


		

    }

	/** Get a list of the MIDI files in the given asset directory
	 *@param strFolder
	 *@return  list of the MIDI files found
	 * */
	private ArrayList<FileUri> loadAssetMidiFiles(String strFolder) {
	   // Unlike the method of the same name in the other screens, this one returns a fresh list
	   // instead of appending to songlist, which here holds rows rather than FileUri entries.
	   ArrayList<FileUri> newList = new ArrayList<FileUri>();
	   try {
		String[] assetList = this.getResources().getAssets().list(strFolder);
		for (String asset : assetList) {
		   // The suffix test is case-sensitive, so a name such as song.Mid is skipped.
		   if (asset.endsWith(".mid") ||
			   asset.endsWith(".MID")      ) {
			  Uri fileuri = Uri.parse("file:///android_asset/" + strFolder + "/" + asset);

			  FileUri file = new FileUri(fileuri, asset);
			  newList.add(file);
		   }
		}
	   }
	   catch (IOException e) {}

	   // Any IOException was swallowed above, and whatever had been collected is returned.
	   return newList;
	}


	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(filterText != null) {
			// Filters against the whole field text, lowercased in the device locale, rather than
			// the changed span s.
			String filterString = filterText.getText().toString().toLowerCase(Locale.getDefault());
			adapter.getFilter().filter(filterString);

		}
	}
}
