/*
 * CheckBoxAdapter over a list the caller supplies, which records checked items in a separate list.
 * Each row is a CheckBox, and toggling it adds or removes its item and calls refresh to redraw the
 * owning CheckBoxView. isSelected reports whether an item is in that list, so redrawn rows keep
 * their state.
 */
package com.norlevel.app.checkbox;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norlevel.app.R;

import java.util.ArrayList;

public class SimpleCheckBoxAdapter extends CheckBoxAdapter {
    ArrayList<CheckBoxItem> search_data = new ArrayList<>();
    ArrayList<CheckBoxItem> checkboxes = new ArrayList<>();

    public SimpleCheckBoxAdapter(ArrayList<CheckBoxItem> data) {
        // search_data and data are both the caller's list object, so their positions agree and the
        // caller's later changes show here.
        search_data = data;
        this.data = data;
    }

    @Override
    public CheckBoxItem getItem(int position) {
        return search_data.get(position);
    }

    @Override
    public boolean isSelected(int position)
    {
        // contains matches by equals, so if items are equal, checking one marks all of them as
        // selected.
        if( checkboxes.contains(search_data.get(position)))
            return true;
        else
            return false;
    }

    @Override
    public int getCount() {
        return search_data.size();
    }

    @Override
    public View createSearchView(Context context, boolean checked, final int position) {

        // The font is loaded from assets for every row, and createFromAsset throws if the file is
        // missing.
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/IRANSansWeb.ttf");

        View view = View.inflate(context, R.layout.checkbox_item, null);
        final CheckBox cbCheck = view.findViewById(R.id.cbCheck);
        cbCheck.setText(search_data.get(position).getTitle());
        // The state is set before the listener is attached, so restoring it adds or removes
        // nothing.
        cbCheck.setChecked(checked);
        cbCheck.setTypeface(tf);
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    checkboxes.add(search_data.get(position));
                    refresh();
                }
                else
                {
                    checkboxes.remove(search_data.get(position));
                    refresh();
                }
            }
        });
        return view;
    }
}
