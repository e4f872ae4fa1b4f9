/*
 * Shows the Home list from a flat list of items in which each category header precedes that
 * category's song row, rendering the two kinds with separate layouts. Taps go to
 * ChonLoaiNhacActivity.globalActivity, which switches to a tab or opens a song. Filtering builds a
 * new list from the full one on the filter's worker thread and swaps it in when results are
 * published, keeping the full list for an empty query.
 */
package com.zalveren.pianosymbol.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveren.pianosymbol.ChonLoaiNhacActivity;
import com.zalveren.pianosymbol.R;
import com.zalveren.pianosymbol.util.AudioManager;
import com.pribelor.FileUri;

import java.util.ArrayList;

/**
 * The Home list: each category is a header row, whose tap opens the category's tab, followed by a
 * row listing its songs, each of which opens like a song of the category tabs. The filter keeps the
 * songs whose name, or a word of it, starts with the text, and drops the categories left empty.
 */
public class ListPlayAdapter extends BaseAdapter implements Filterable {

    /**
     * Header and song rows have different layouts; with getViewTypeCount of 2, a recycled view
     * handed to getView is of the same type as the item, which the LinearLayout cast below relies
     * on.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SONGS = 1;

    /** Tab titles by tab position, as ChonLoaiNhacActivity adds the tabs. */
    private static final int[] TAB_TITLES = {R.string.home, R.string.top100, R.string.anime, R.string.videogame,
            R.string.phim, R.string.nhacnuocngoai, R.string.nhacviet, R.string.nhacnoel};

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The unfiltered rows, kept for an empty query; items is the list shown, either allItems
     * itself or a filtered copy.
     */
    private final ArrayList<ItemPlayMusic> allItems;
    private ArrayList<ItemPlayMusic> items;

    public ListPlayAdapter(Context context, Activity activity, ArrayList<ItemPlayMusic> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(activity);
        this.allItems = items;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemPlayMusic getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isHeader() ? TYPE_HEADER : TYPE_SONGS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemPlayMusic item = items.get(position);
        if (item.isHeader()) {
            View view = convertView != null ? convertView : inflater.inflate(R.layout.item_list_play_header, parent, false);
            TextView tv_Title = (TextView) view.findViewById(R.id.tv_Title);
            // The tab index must be within TAB_TITLES, 0 to 7.
            tv_Title.setText(TAB_TITLES[item.getTabIndex()]);
            // The listener is set on every call because a recycled header may have served another
            // category.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioManager.playSoundClick(context);
                    ChonLoaiNhacActivity.globalActivity.setCurrentTabFromIndex(item.getTabIndex());
                }
            });
            return view;
        }
        LinearLayout view = (LinearLayout) (convertView != null ? convertView : inflater.inflate(R.layout.item_list_play_songs, parent, false));
        // A recycled row still holds the previous row's song views, so they are cleared before
        // adding this row's.
        view.removeAllViews();
        for (final FileUri song : item.getSongs()) {
            TextView tv_Song = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, view, false);
            tv_Song.setText(song.toString());
            tv_Song.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_note1, 0, 0, 0);
            tv_Song.setCompoundDrawablePadding(12);
            tv_Song.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioManager.playSoundClick(context);
                    ChonLoaiNhacActivity.globalActivity.openFile(song);
                }
            });
            view.addView(tv_Song);
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null query counts as empty, and an empty one returns allItems itself without
                // building copies.
                String text = constraint == null ? "" : constraint.toString();
                FilterResults results = new FilterResults();
                results.values = text.isEmpty() ? allItems : filterSongs(text);
                results.count = ((ArrayList<?>) results.values).size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // items is replaced only here, after filterSongs has built the whole list.
                items = (ArrayList<ItemPlayMusic>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /** Each song row with its matching songs, after its header; rows left empty are dropped with their header. */
    private ArrayList<ItemPlayMusic> filterSongs(String text) {
        ArrayList<ItemPlayMusic> result = new ArrayList<>();
        // The last header seen, held back until its song row shows a match and reset after every
        // song row, so each header is added at most once. E.g. with [H1, row(a, b), H2, row(c)]
        // and only c matching, the result is [H2, row(c)].
        ItemPlayMusic header = null;
        for (ItemPlayMusic item : allItems) {
            if (item.isHeader()) {
                header = item;
                continue;
            }
            ArrayList<FileUri> songs = new ArrayList<>();
            for (FileUri song : item.getSongs()) {
                if (matches(song.toString().toLowerCase(), text)) {
                    songs.add(song);
                }
            }
            if (!songs.isEmpty()) {
                if (header != null) {
                    result.add(header);
                }
                // A new row holds just the matching songs; the category id and image songs passed
                // here are not kept by ItemPlayMusic.
                result.add(new ItemPlayMusic(false, 0, songs, item.getTabIndex(), null));
            }
            header = null;
        }
        return result;
    }

    /** The same rule as the category lists' filter: the name or one of its words starts with the text. */
    private static boolean matches(String name, String text) {
        // E.g. "the winter song" with text "win" fails here but matches the word "winter" below;
        // words are split on single spaces.
        if (name.startsWith(text)) {
            return true;
        }
        for (String word : name.split(" ")) {
            if (word.startsWith(text)) {
                return true;
            }
        }
        return false;
    }
}
