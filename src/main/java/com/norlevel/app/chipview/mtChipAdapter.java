package com.norlevel.app.chipview;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * Base for the item source of mtChipView. Positions passed to isSelected, createSearchView and
 * createChip index data, the full item list, which mtSimpleSearchAdapter shares by reference.
 */
public abstract class mtChipAdapter {

    private mtChipView chipView;

    public ArrayList<mtChipItem> data = new ArrayList<>();

    public void setChipView(mtChipView chipView) {
        this.chipView = chipView;
    }

    public abstract int getCount();

    public abstract mtChipItem getItem(int position);

    public abstract boolean isSelected(int position);

    public abstract ArrayList<mtChipItem> SelectedList();

    public abstract View createSearchView(Context context, boolean isSelected, int position, boolean hasChild);

    public abstract View createChip(Context context, int position);

    /**
     * Redraws the view's list, chips and count; setChipView must have run, which
     * mtChipView.setAdapter does.
     */
    public void refresh() {
        this.chipView.notifyDataSetChanged();
    }

    /**
     * Opens the level of the items whose parent is the given item.
     */
    public void setFilterByParent(int id) {
        this.chipView.setFilterByParent(String.valueOf(id));
    }
}
