/*
 * Base class for the data behind a NestingView. Subclasses build each row's view. refresh and
 * setFilterByParent forward to the NestingView stored by setNestingView.
 */
package com.norlevel.app.NestingList;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public abstract class NestingAdapter {
    public ArrayList<NestingItem> data = new ArrayList<>();

    abstract public View createSearchView(Context context, NestingItem item);

    abstract public int getCount();

    private NestingView nestedView;

    public void setNestingView(NestingView nestedView) {
        this.nestedView = nestedView;
    }

    public void refresh() {
        // Throws NullPointerException until setNestingView has run; NestingView.setAdapter calls
        // it.
        this.nestedView.notifyDataSetChanged();
    }

    public void setFilterByParent(String id) {
        nestedView.setFilterByParent(id);
    }
}
