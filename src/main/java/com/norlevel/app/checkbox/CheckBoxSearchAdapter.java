/*
 * Lists a CheckBoxAdapter's items in a ListView and narrows them by title prefix. The filter
 * builds its result from the adapter's full data, and publishResults swaps that result into the
 * local data field. getView maps each shown row back to its index in the full list, so the
 * CheckBoxAdapter's selection check and view creation always get full-list positions.
 */
package com.norlevel.app.checkbox;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

public class CheckBoxSearchAdapter extends ArrayAdapter<String> {
    private CheckBoxAdapter adapter;
    private ArrayList<CheckBoxItem> data = new ArrayList<>();

    public CheckBoxSearchAdapter(Context context, CheckBoxAdapter checkboxAdapter) {
        // The resource id -1 is never used, because getView and getCount are overridden and
        // ArrayAdapter's own list stays empty.
        super(context, -1);
        adapter = checkboxAdapter;
        // This is the same list object as adapter.data, so the unfiltered view shows the whole set
        // without a copy.
        data = adapter.data;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                // A null or empty constraint restores the full list; any other keeps the items whose
                // title starts with it, ignoring case.
                if (constraint == null || constraint.length() == 0) {
                    // This returns adapter.data itself, so once the filter is cleared, data and
                    // adapter.data are one list again.
                    oReturn.values = adapter.data;
                    oReturn.count = adapter.data.size();
                } else {
                    ArrayList<CheckBoxItem> found = new ArrayList<>();
                    // For example, the constraint "Ab" keeps "about" and "ABC" but not "tab". Both
                    // sides are lowercased with the default locale.
                    for (CheckBoxItem item : adapter.data)
                        if (item.getTitle().toLowerCase().startsWith(constraint.toString().toLowerCase()))
                            found.add(item);
                    oReturn.values = found;
                    oReturn.count = found.size();
                }
                return oReturn;


            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter calls this on the UI thread, so getCount and getView read the new list
                // only after the swap.
                data = (ArrayList<CheckBoxItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBoxItem item = data.get(position);
        // indexOf matches by equals, so if items are equal, every such row resolves to the first
        // one's index.
        int dataIndex = adapter.data.indexOf(item);
        if( dataIndex != -1) {
            View view = adapter.createSearchView(getContext(), adapter.isSelected(dataIndex), dataIndex);
            // Rows alternate by filtered position: 0 is white, 1 is tinted, 2 is white again.
            if (position % 2 == 1) {
                view.setBackgroundColor(Color.parseColor("#fafafb"));
            } else {
                view.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return view;
        }
        return null;
    }
}
