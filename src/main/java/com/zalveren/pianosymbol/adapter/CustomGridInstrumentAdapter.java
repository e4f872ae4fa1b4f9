/*
 * Builds each grid cell from an instrument's name, finding its icon by a resource name made from
 * that name, and highlights the cell whose position equals indexSelect.
 */
package com.zalveren.pianosymbol.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveren.pianosymbol.R;

import java.util.ArrayList;

/**
 * The instrument grid: each cell shows the instrument's "nc_" icon and its name. The cell at
 * indexSelect is highlighted; -1 highlights none.
 */
public class CustomGridInstrumentAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<InstrumentEntity> listData;
    private int indexSelect;

    public CustomGridInstrumentAdapter(Context context, ArrayList<InstrumentEntity> listData, int indexSelect) {
        this.context = context;
        this.listData = listData;
        this.indexSelect = indexSelect;
    }

    /**
     * Only stores the index; cells take the new highlight when the grid next asks for their views.
     */
    public void setIndexSelect(int indexSelect) {
        this.indexSelect = indexSelect;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public InstrumentEntity getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused, so everything below is set on every call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_grid_instrument, parent, false);
        String name = listData.get(position).getNameInstrument();
        ImageView iv_Instrument = (ImageView) view.findViewById(R.id.iv_Instrument);
        // Looks the icon up by name at run time, e.g. "Piano " gives "nc_piano"; getIdentifier
        // returns 0 when no such drawable exists.
        iv_Instrument.setImageResource(context.getResources().getIdentifier(
                "nc_" + name.toLowerCase().trim(), "drawable", context.getPackageName()));
        ((TextView) view.findViewById(R.id.tv_Instrument)).setText(name);
        // Both branches set a color so a recycled cell drops a previous highlight.
        view.setBackgroundColor(Color.parseColor(position == indexSelect ? "#EB4985" : "#222E50"));
        return view;
    }
}
