/*
 * Backs a search list with the items of a ChipAdapter, narrowed by a case-insensitive prefix
 * filter. The filter replaces data with its result, and getCount and getView read that list. Each
 * row is mapped back to its index in the adapter's full list, so the ChipAdapter builds the view
 * with the right selection state.
 */
package com.norlevel.app.chipview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

public class SimpleSearchAdapter extends ArrayAdapter<String> {

    private ChipAdapter adapter;
    private ArrayList<Object> data = new ArrayList<Object>();

    public SimpleSearchAdapter(final Context context, final ChipAdapter adapter) {
        super(context, -1);
        this.adapter = adapter;
        // Starts as the same list as adapter.data, so all items show before any filtering.
        this.data = adapter.data;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                    FilterResults results) {

                data = (ArrayList<Object>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Object> FilteredArrayNames = new ArrayList<Object>();

                // Items whose text starts with the constraint (case-insensitive); all items when empty.
                if (constraint == null || constraint.length() == 0) {
                    // An empty constraint passes the adapter's own list, not a copy.
                    results.count = adapter.data.size();
                    results.values = adapter.data;
                } else {
                    for (int i = 0; i < adapter.data.size(); i++) {
                        // Prefix test: constraint "ap" keeps "Apple", since "apple".indexOf("ap")
                        // is 0, but drops "grape", where it is 2.
                        if (adapter.data.get(i).toString().toLowerCase()
                                .indexOf(constraint.toString().toLowerCase()) == 0) {
                            FilteredArrayNames.add(adapter.data.get(i));
                        }
                    }
                    results.values = FilteredArrayNames;
                    results.count = FilteredArrayNames.size();
                }
                return results;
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

        // indexOf matches by equals, so equal items resolve to the first one in the full list.
        int index = adapter.data.indexOf(data.get(position));
        if (index != -1) {
            return adapter.createSearchView(getContext(),
                    adapter.isSelected(index), index);
        }
        return null;
    }

}
