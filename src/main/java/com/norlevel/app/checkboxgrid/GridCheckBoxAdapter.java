/*
 * Abstract data side of a checkbox grid: subclasses supply item count, row views and selection
 * state, while this class holds the item list shared with the search adapter and a link back to
 * the grid. GridCheckBoxView.setAdapter registers that link, so it must run before refresh.
 */
package com.norlevel.app.checkboxgrid;

import android.content.Context;
import android.view.View;

import com.norlevel.app.baseclasses.IChangeListener;

import java.util.ArrayList;

public abstract class GridCheckBoxAdapter  {
    protected IChangeListener changeListener;
    public ArrayList<GridCheckBoxItem> data = new ArrayList<>();

    private GridCheckBoxView checkboxView;

    public abstract View createSearchView(Context context, boolean isSelected, int position);
    public abstract void SelectedAll();
    public abstract void deSelectedAll();


    public abstract int getCount();

    public abstract GridCheckBoxItem getItem(int position);


    public abstract boolean isSelected(int position);

    public abstract ArrayList<GridCheckBoxItem> SelectedList();


    public  void setCheckBoxView(GridCheckBoxView v){
        checkboxView=v;
    }

    /**
     * Redraws the grid through the registered view, then notifies the listener if one is set;
     * callchangeListener only notifies, for rows already restyled in place.
     */
    public void refresh(){
        checkboxView.notifyDataSetChanged();
        if (changeListener != null)
            changeListener.onChange();
    }
    public void callchangeListener(){
        if (changeListener != null)
            changeListener.onChange();
    }
}
