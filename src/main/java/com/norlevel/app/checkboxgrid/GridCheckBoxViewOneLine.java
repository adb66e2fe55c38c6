/*
 * Same checkbox grid with a different layout; the parent constructor calls the overridden
 * SetContentView, so all other setup is shared.
 */
package com.norlevel.app.checkboxgrid;

import android.content.Context;
import android.util.AttributeSet;

import com.norlevel.app.R;

public class GridCheckBoxViewOneLine extends GridCheckBoxView {
    public GridCheckBoxViewOneLine(Context context) {
        super(context);
    }

    public GridCheckBoxViewOneLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void SetContentView() {
        view = inflate(getContext(), R.layout.checkbox_grid_view_one, this);
    }
}
