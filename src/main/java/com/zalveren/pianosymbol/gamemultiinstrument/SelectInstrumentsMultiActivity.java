/*
 * Shows a grid of 20 instruments and saves the one the user taps, under one of two stored keys
 * chosen by the static flag ConstantGame.TypeSelectDanhMucChoose2Instrument. onCreate reads the
 * saved index and hands it to the adapter so it can mark the current choice. A tap saves the grid
 * position, updates the adapter, shows a toast and calls the matching static refresh method on
 * ChonLoaiNhacActivity and FindSongActivity when their shared instances have a popUpView. The
 * screen then closes. The flag has to be set before this screen opens, because both the read and
 * the save depend on it.
 */
package com.zalveren.pianosymbol.gamemultiinstrument;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalveren.pianosymbol.ChonLoaiNhacActivity;
import com.zalveren.pianosymbol.FindSongActivity;
import com.zalveren.pianosymbol.R;
import com.zalveren.pianosymbol.adapter.CustomGridInstrumentAdapter;
import com.zalveren.pianosymbol.adapter.InstrumentEntity;
import com.zalveren.pianosymbol.libnew.utils.ConstantGame;
import com.zalveren.pianosymbol.util.AudioManager;
import com.zalveren.pianosymbol.util.ConstSaveData;
import com.zalveren.pianosymbol.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class SelectInstrumentsMultiActivity extends Activity {
    /**
     * Kept as a field so the item-click listener can change the selection on the adapter that
     * onCreate built.
     */
    private CustomGridInstrumentAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any language other than "vi" falls back to "en". This runs before setContentView, so the
        // layout is inflated after the language change.
        Locale current = getResources().getConfiguration().locale;
        if (current.getLanguage().equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        } else {
            Utils.changeLanguage(getApplicationContext(), "en");
        }
        setContentView(R.layout.activity_instruments_game);
        ImageView iv_Close = (ImageView) findViewById(R.id.iv_Close);
        iv_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioManager.playSoundClick(getApplicationContext());
                finish();
            }
        });

        // The default differs by key: 0 for DM_SELECT1, and -1 for the other key when nothing has
        // been saved yet.
        if (ConstantGame.TypeSelectDanhMucChoose2Instrument == ConstantGame.DanhMucChoose2Instrument.DM_SELECT1)
            indexSelect = ConstSaveData.GetDataTypeNumberByName(this, ConstSaveData.DATA_INDEX_INSTRUMENT, 0);
        else {
            indexSelect = ConstSaveData.GetDataTypeNumberByName(this, ConstSaveData.DATA_INDEX_INSTRUMENT_MULTI1, -1);
        }

        // Each entry's id equals its list position, 0 to 19. That lets the grid position serve as
        // the saved value, the adapter's selection index and the index into listData.
        ArrayList<InstrumentEntity> listData = new ArrayList<>();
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

        GridView gridView = (GridView) findViewById(R.id.gridView);
        adapter = new CustomGridInstrumentAdapter(this, listData, indexSelect);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AudioManager.playSoundClick(getApplicationContext());
                // The flag is read again at click time, so the key saved here matches the key read
                // in onCreate only if the flag has not changed since then.
                if (ConstantGame.TypeSelectDanhMucChoose2Instrument == ConstantGame.DanhMucChoose2Instrument.DM_SELECT1)
                    ConstSaveData.SaveDataTypeNumberByName(getApplicationContext(), ConstSaveData.DATA_INDEX_INSTRUMENT, position);
                else
                    ConstSaveData.SaveDataTypeNumberByName(getApplicationContext(), ConstSaveData.DATA_INDEX_INSTRUMENT_MULTI1, position);
                // notifyDataSetChanged must follow setIndexSelect, or the grid keeps showing the
                // old highlight until it next redraws.
                adapter.setIndexSelect(position);
                adapter.notifyDataSetChanged();
                // For example, tapping position 3 shows the localized prefix followed by "Flute".
                Toast.makeText(SelectInstrumentsMultiActivity.this, getResources().getString(R.string.text_selected_instrument) + " " + listData.get(position).getNameInstrument(), Toast.LENGTH_LONG).show();
                if (ConstantGame.TypeSelectDanhMucChoose2Instrument == ConstantGame.DanhMucChoose2Instrument.DM_SELECT1) {
                    // Both caller screens are reached through static fields, so each one is
                    // checked for null and for an open popUpView before it is told to refresh.
                    // Either screen, both or neither may be updated.
                    if (ChonLoaiNhacActivity.globalActivity != null && ChonLoaiNhacActivity.globalActivity.popUpView != null)
                        ChonLoaiNhacActivity.updateUISelectInstrument1();
                    if (FindSongActivity.globalFindSongActivity != null && FindSongActivity.globalFindSongActivity.popUpView != null)
                        FindSongActivity.updateUISelectInstrument1();
                } else {
                    if (ChonLoaiNhacActivity.globalActivity != null && ChonLoaiNhacActivity.globalActivity.popUpView != null)
                        ChonLoaiNhacActivity.updateUISelectInstrument2();
                    if (FindSongActivity.globalFindSongActivity != null && FindSongActivity.globalFindSongActivity.popUpView != null)
                        FindSongActivity.updateUISelectInstrument2();
                }
                // The selection has been saved and the callers refreshed, so the picker closes.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Its initializer value is replaced in onCreate before the adapter is built.
     */
    private int indexSelect = 0;
}
