/*
 * Lists twenty instruments in a grid and saves the tapped position as the chosen instrument under
 * DATA_INDEX_INSTRUMENT. The adapter starts with the saved index highlighted and is told about
 * each new choice so the grid redraws, and a toast names the instrument. When
 * ConstantGame.TYPE_INSTRUMENT_FROM_PIANO_GAME is 1 or 2, the matching game reloads its sounds and
 * this screen closes. Otherwise the screen stays open until the close button or back is pressed.
 */
package com.zalveren.pianosymbol;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalveren.pianosymbol.adapter.CustomGridInstrumentAdapter;
import com.zalveren.pianosymbol.adapter.InstrumentEntity;
import com.zalveren.pianosymbol.gamemultiinstrument.PianoGameMultiActivity;
import com.zalveren.pianosymbol.libnew.utils.ConstantGame;
import com.zalveren.pianosymbol.util.AudioManager;
import com.zalveren.pianosymbol.util.ConstSaveData;
import com.zalveren.pianosymbol.util.Utils;

import java.util.ArrayList;

public class InstrumentsGameActivity extends Activity {

	/**
	 * Saved instrument index, 0 by default; it is used directly as the grid position to highlight.
	 */
	private int indexSelect = 0;
	private CustomGridInstrumentAdapter adapter;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getResources().getConfiguration().locale.getLanguage()
                .equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        } else {
            Utils.changeLanguage(getApplicationContext(), "en");
        }
        setContentView(R.layout.activity_instruments_game);

        ImageView ivClose = (ImageView) findViewById(R.id.iv_Close);
        // The close button plays the click sound and leaves the screen.
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	AudioManager.playSoundClick(getApplicationContext());
                finish();
            }
        });
        indexSelect = ConstSaveData.GetDataTypeNumberByName(this,
                ConstSaveData.DATA_INDEX_INSTRUMENT, 0);
        // Each entity's id equals its index in this list, so a saved grid position also identifies
        // the entity. Adding or reordering entries must keep that true.
        final ArrayList<InstrumentEntity> listData = new ArrayList<InstrumentEntity>();
       listData.add(new InstrumentEntity(0, "Piano"));
       listData.add(new InstrumentEntity(1, "PianoHQ"));
       listData.add(new InstrumentEntity(2, "Guitar"));
       listData.add(new InstrumentEntity(3, "Flute"));
       listData.add(new InstrumentEntity(4, "Violin"));
       listData.add(new InstrumentEntity(5, "Organ"));
       listData.add(new InstrumentEntity(6, "Sax"));
       listData.add(new InstrumentEntity(7, "Panpipe"));
       listData.add(new InstrumentEntity(8, "Accordion"));
       listData.add(new InstrumentEntity(9, "Bass"));
       listData.add(new InstrumentEntity(10, "Bell"));
       listData.add(new InstrumentEntity(11, "Brass"));
       listData.add(new InstrumentEntity(12, "Cello"));
       listData.add(new InstrumentEntity(13, "Drum"));
       listData.add(new InstrumentEntity(14, "Handdrum"));
       listData.add(new InstrumentEntity(15, "Harmonica"));
       listData.add(new InstrumentEntity(16, "Harp"));
       listData.add(new InstrumentEntity(17, "Macaras"));
       listData.add(new InstrumentEntity(18, "Trumpet"));
       listData.add(new InstrumentEntity(19, "Vibraphone"));

        GridView grid = (GridView) findViewById(R.id.gridView);
        adapter = new CustomGridInstrumentAdapter(this, listData, indexSelect);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 AudioManager.playSoundClick(getApplicationContext());
				// The grid position is saved before any game reload, so a reloading game can find
				// the new choice.
				ConstSaveData
		                .SaveDataTypeNumberByName(getApplicationContext(),
		                		ConstSaveData.DATA_INDEX_INSTRUMENT, position);
				// Moves the highlight in the adapter, then redraws the grid.
				adapter.setIndexSelect(position);
				adapter.notifyDataSetChanged();
				// The toast text is the localized label, a space, and the instrument name at the
				// tapped position.
				Toast.makeText(InstrumentsGameActivity.this, getResources().getString(R.string.text_selected_instrument) +" "+ listData.get(position).getNameInstrument(), Toast.LENGTH_LONG).show();

				// When the screen was opened from a game (1: Tiles, 2: two instruments), that game's
				// sounds are reloaded for the new instrument and this screen closes immediately.
				if (ConstantGame.TYPE_INSTRUMENT_FROM_PIANO_GAME == 1)
				{
					PianoGameActivity.reloadSoundController();
					finish();
				}
				else if (ConstantGame.TYPE_INSTRUMENT_FROM_PIANO_GAME == 2)
				{
					PianoGameMultiActivity.reloadSoundController();
					finish();
				}
			}
		});
    }
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
