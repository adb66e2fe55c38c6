/*
 * Abstract source of items, selection state and views for a chip list and its search rows; refresh
 * forwards to the ChipView registered through setChipView.
 */
package com.norlevel.app.chipview;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public abstract class ChipAdapter {

    private ChipView chipView;

    public ArrayList<Object> data = new ArrayList<Object>();

    public void setChipView(ChipView chipView) {
        this.chipView = chipView;
    }

    public abstract int getCount();

    public abstract Object getItem(int position);

    public abstract boolean isSelected(int position);

    public abstract View createSearchView(Context context, boolean isSelected, int position);

    public abstract View createChip(Context context, int position);

    /**
     * setChipView must run first, since chipView starts out null.
     */
    public void refresh() {
        this.chipView.notifyDataSetChanged();
    }
}
