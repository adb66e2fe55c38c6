/*
 * Turns NestingItems into rows drawn in a custom font loaded once. An item with children gets a
 * category layout whose click moves the NestingView to that item's level. Other items get a plain
 * layout with no click action.
 */
package com.norlevel.app.NestingList;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.norlevel.app.R;

import java.util.ArrayList;

public class NestingSimpleAdapter extends NestingAdapter {

    Typeface font;
    ArrayList<NestingItem> search_data;

    public NestingSimpleAdapter(ArrayList<NestingItem> search_data) {
        this.search_data = search_data;
        // Both fields point to the same list, so getCount counts every item, not only those in the
        // shown level.
        this.data = search_data;
    }

    @Override
    public View createSearchView(Context context, final NestingItem item) {

        // Loads the font from assets on the first row and reuses it for every later row.
        if (font == null)
            font = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansWeb.ttf");


        if (item.getHasChild()) { // items with children open their own level when clicked
            View createView = View.inflate(context, R.layout.nesting_category_item, null);
            TextView txtTitle = createView.findViewById(R.id.cbCheck);

            txtTitle.setText(item.getTitle());
            txtTitle.setTypeface(font);
            createView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through NestingAdapter.setFilterByParent, so the NestingView filters to
                    // this item's children and pushes this id on its back stack.
                    setFilterByParent(item.getId());
                }
            });
            return createView;
        } else { // this item has no children
            View createView = View.inflate(context, R.layout.nesting_item, null);
            TextView txtTitle = createView.findViewById(R.id.cbCheck);

            txtTitle.setText(item.getTitle());
            txtTitle.setTypeface(font);

            return createView;
        }
    }

    @Override
    public int getCount() {
        return this.search_data.size();
    }
}
