/*
 * Backs a drill-down list of a mtChipAdapter's items, showing only the children of one parent. The
 * filter constraint carries the parent id, and the result replaces data. getView maps each row
 * back to its index in the full list before asking the adapter for a row of the right kind.
 */
package com.norlevel.app.chipview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

public class mtSimpleSearchAdapter extends ArrayAdapter<String> {

    private mtChipAdapter adapter;
    private ArrayList<mtChipItem> data = new ArrayList<>();


    public mtSimpleSearchAdapter(final Context context, final mtChipAdapter adapter) {
        super(context, -1);
        this.adapter = adapter;
        this.data = adapter.data;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The result is always a new list, so adapter.data itself is never replaced here.
                data = (ArrayList<mtChipItem>) results.values;
                notifyDataSetChanged();
            }
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                int parent_id = 0;

                // The constraint holds the parent id to list children of; empty means top level.
                if (constraint == null || constraint.length() == 0) {
                    parent_id = 0;
                } else {
                    // A non-numeric constraint makes Integer.valueOf throw NumberFormatException.
                    parent_id = Integer.valueOf(constraint.toString().toLowerCase());
                }

                ArrayList<mtChipItem> FilteredArrayNames = new ArrayList<>();
                for (int i=0;i<adapter.data.size();i++){
                    // Exact parent match: constraint "3" keeps items whose parent id is 3; an
                    // empty one keeps those with parent 0.
                    if (adapter.data.get(i).getParentId() == parent_id)
                        FilteredArrayNames.add(adapter.data.get(i));
                }

                results.values = FilteredArrayNames;
                results.count = FilteredArrayNames.size();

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

        mtChipItem current_element = data.get(position);

        // indexOf compares by reference, as mtChipItem keeps Object's equals.
        int index = adapter.data.indexOf(current_element);
        if (index != -1) {
            return adapter.createSearchView(getContext(),
                    adapter.isSelected(index), index,current_element.getHasChild());
        }
        return null;
    }



}
