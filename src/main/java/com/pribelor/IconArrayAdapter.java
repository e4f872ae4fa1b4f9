package com.pribelor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalveren.pianosymbol.R;

import java.util.List;

/**
 * A song list with a note icon on each row. ArrayAdapter's own filter narrows it by the
 * lower-cased text, and getItem then indexes the rows shown.
 */
public class IconArrayAdapter<T> extends ArrayAdapter<T> {

    public IconArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_note1, 0, 0, 0);
        view.setCompoundDrawablePadding(12);
        return view;
    }
}
