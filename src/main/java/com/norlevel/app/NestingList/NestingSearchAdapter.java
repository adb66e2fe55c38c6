/*
 * Lists one level of a NestingAdapter's items. Filtering by a parent id keeps the items whose
 * parent id matches it, and the result replaces the list shown. Each row's view comes from the
 * NestingAdapter, with alternating background shades. NestingView drives it by passing the current
 * parent id to the filter.
 */
package com.norlevel.app.NestingList;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.norlevel.app.baseclasses.IChangeListener;

import java.util.ArrayList;

public class NestingSearchAdapter extends ArrayAdapter<String> {

    private NestingAdapter adapter;
    Context context;

    private IChangeListener filterChange;


    private ArrayList<NestingItem> data = new ArrayList<>();

    public NestingSearchAdapter(Context context, NestingAdapter adapter) {
        // Resource id -1 is never inflated because getView is overridden, and getCount reads data
        // rather than the list held by super.
        super(context, -1);
        this.adapter = adapter;
        this.data = adapter.data;
        this.context = context;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();

                // A null or empty constraint selects the root level, whose items have parent id
                // "0".
                String filter = "0";
                if (constraint != null && constraint.length() > 0) {
                    filter = constraint.toString().toLowerCase();
                }
                ArrayList<NestingItem> filteredItems = new ArrayList<NestingItem>();
                // Scans the adapter's full list on each call, so a new filter never narrows an
                // earlier result.
                for (int i = 0; i < adapter.data.size(); i++) {
                    if (adapter.data.get(i).getParentId().equals(filter)) {
                        filteredItems.add(adapter.data.get(i));
                    }
                }
                oReturn.values = filteredItems;
                oReturn.count = filteredItems.size();
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults
                    results) {
                // Swaps in the new level's list; getCount and getView read it from here.
                data = (ArrayList<NestingItem>) results.values;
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
        final NestingItem item = data.get(position);


        if (position != -1) {

            View createView = adapter.createSearchView(getContext(), item);

            // Odd positions get the light grey shade and even positions white.
            if (position % 2 == 1) {
                createView.setBackgroundColor(Color.parseColor("#fafafb"));
            } else {
                createView.setBackgroundColor(Color.parseColor("#ffffff"));
            }


            return createView;
        }
        return null;


    }

}
