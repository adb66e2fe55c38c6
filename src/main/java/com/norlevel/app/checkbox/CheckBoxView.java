/*
 * Compound layout with a hidden search field and a ListView that shows a CheckBoxAdapter's items
 * through a CheckBoxSearchAdapter. setAdapter links the adapter and the view both ways, so
 * adapter.refresh ends up in notifyDataSetChanged here. setAdapter must be called before
 * notifyDataSetChanged or setFilter, since both use the search adapter it creates.
 */
package com.norlevel.app.checkbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norlevel.app.R;

public class CheckBoxView extends RelativeLayout {

    private ListView lvList;
    private EditText etSearch;
    private CheckBoxAdapter adapter;
    private CheckBoxSearchAdapter searchAdapter;

    public CheckBoxView(Context context) {
        super(context);
        init(null);
    }

    public CheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        View root = inflate(getContext(), R.layout.checkbox_view, this);
        etSearch = root.findViewById(R.id.etSearch);
        // INVISIBLE still keeps the field's space in the layout. In this class, filtering arrives
        // only through setFilter.
        etSearch.setVisibility(INVISIBLE);
        lvList = root.findViewById(R.id.lvList);
    }

    public void setAdapter(CheckBoxAdapter adapter) {
        this.adapter = adapter;
        adapter.setCheckBoxView(this);

        searchAdapter = new CheckBoxSearchAdapter(getContext(), adapter);
        lvList.setAdapter(searchAdapter);
    }

    public void notifyDataSetChanged() {
        searchAdapter.notifyDataSetChanged();
    }

    public void setFilter(String filter)
    {
        // A new Filter is built on each call, and filtering runs asynchronously, so the list
        // changes later on the UI thread.
        searchAdapter.getFilter().filter(filter);
    }
}
