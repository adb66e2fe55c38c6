/*
 * Lets a GridView show and filter the items of a GridCheckBoxAdapter through Android's
 * ArrayAdapter. The filter builds a title-prefix subset of the backing adapter's data,
 * publishResults swaps it into this adapter's own list, and getView maps each shown item back to
 * its index in the full list before asking the backing adapter to build the row.
 */
package com.norlevel.app.checkboxgrid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

public class GridCheckBoxSearchAdapter extends ArrayAdapter<String> {

    private ArrayList<View> CheckBoxes;
    private GridCheckBoxAdapter adapter;
    private ArrayList<GridCheckBoxItem> data;


    public GridCheckBoxSearchAdapter(Context context, GridCheckBoxAdapter checkboxAdapter) {
        // Resource id -1 is passed because getView builds every row itself, so the ArrayAdapter
        // resource is never inflated.
        super(context, -1);
        adapter = checkboxAdapter;
        // Starts as the very same list object as adapter.data; after filtering it holds either
        // that list again or a new subset.
        data = adapter.data;
        this.CheckBoxes = new ArrayList<>();

    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or empty constraint restores the full adapter list; any other keeps the
                // items whose title starts with it, ignoring case.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.values = adapter.data;
                    filterResults.count = adapter.data.size();
                } else {
                    ArrayList<GridCheckBoxItem> found = new ArrayList<>();
                    for (GridCheckBoxItem item : adapter.data)
                        if (item.getTitle().toLowerCase().startsWith(constraint.toString().toLowerCase()))
                            found.add(item);
                    filterResults.values = found;
                    filterResults.count = found.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                data = (ArrayList<GridCheckBoxItem>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GridCheckBoxItem item = data.get(position);
        // Filtered positions differ from full-list positions, so the item is found again by
        // equality in adapter.data; e.g. if only the third full item matches, it shows at position
        // 0 but 2 is passed on.
        int pos = adapter.data.indexOf(item);
        if (pos != -1)
            return adapter.createSearchView(getContext(), adapter.isSelected(pos), pos);
        return null;
    }
}
