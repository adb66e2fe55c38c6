/*
 * Hosts a searchable checkbox grid: it inflates a layout holding a search field and a GridView,
 * and setAdapter wires a GridCheckBoxAdapter to that grid through a GridCheckBoxSearchAdapter.
 * Redraws and filtering go through the search adapter, so setAdapter must be called before
 * notifyDataSetChanged, setFilter or SelectedList.
 */
package com.norlevel.app.checkboxgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.norlevel.app.R;

import java.util.ArrayList;

public class GridCheckBoxView extends RelativeLayout {
    private GridView lvList;
    private EditText etSearch;
    private GridCheckBoxSearchAdapter searchAdapter;
    public View view;
    private GridCheckBoxAdapter adapter;

    /**
     * Called from the constructor via init, so an override runs before subclass fields are set up;
     * any layout it inflates must contain etSearch and lvList.
     */
    public void SetContentView() {
        view = inflate(getContext(), R.layout.checkbox_grid_view, this);
    }

    public GridCheckBoxView(Context context) {
        super(context);
        init(null);
    }

    public GridCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        SetContentView();
        etSearch = view.findViewById(R.id.etSearch);
        etSearch.setVisibility(INVISIBLE);
        lvList = view.findViewById(R.id.lvList);

    }

    public void setAdapter(GridCheckBoxAdapter checkBoxAdapter) {
        adapter = checkBoxAdapter;
        adapter.setCheckBoxView(this);
        searchAdapter = new GridCheckBoxSearchAdapter(getContext(), adapter);
        lvList.setAdapter(searchAdapter);
    }

    public GridCheckBoxAdapter getAdapter() {
        return adapter;
    }


    public ArrayList<GridCheckBoxItem> SelectedList() {
        return this.adapter.SelectedList();
    }


    public void notifyDataSetChanged() {
        searchAdapter.notifyDataSetChanged();
    }

    public void setFilter(String filter) {
        searchAdapter.getFilter().filter(filter);
    }
}
