/*
 * Holds one grid entry: parent id, id and a title that is both displayed and searched, plus
 * CheckBoxView, a public slot for an attached view.
 */
package com.norlevel.app.checkboxgrid;

import android.view.View;

public class GridCheckBoxItem {

    private int parent_id;
    private int id;
    private String title;

    public View CheckBoxView;



    public GridCheckBoxItem(int parent_id, int id, String title)
    {
        this.parent_id = parent_id;
        this.id        = id;
        this.title     = title;
    }
    public int getParentId() {return parent_id;}
    public int getId() { return id; }
    public String getTitle() { return title; }

    @Override
    public String toString()
    {
        return id+ title;
    }

}
