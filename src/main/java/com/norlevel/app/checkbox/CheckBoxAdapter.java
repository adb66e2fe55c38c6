/*
 * Base for the data behind a CheckBoxView. Subclasses supply items, selection state and row views,
 * and the public data list feeds the search adapter. refresh goes through the stored view, so
 * setCheckBoxView, which CheckBoxView.setAdapter calls, must run first.
 */
package com.norlevel.app.checkbox;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public abstract class CheckBoxAdapter {
    private CheckBoxView checkboxView;

    public ArrayList<CheckBoxItem> data = new ArrayList<>();

    public abstract CheckBoxItem getItem(int position);
    public abstract int getCount();
    public abstract boolean isSelected(int position);
    public abstract View createSearchView(Context context, boolean checked, int position);

    public void setCheckBoxView(CheckBoxView checkboxView)
    {
        this.checkboxView = checkboxView;
    }
    public void refresh()
    {
        checkboxView.notifyDataSetChanged();
    }
}
