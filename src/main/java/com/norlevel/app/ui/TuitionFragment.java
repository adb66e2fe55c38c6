/*
 * Sets the inherited Controller and Action values to "Tuition" and "index" and turns swipe refresh
 * on. It registers as the item-selection, click and address-book-selection handler, though those
 * bodies are empty. It also holds a spinner adapter that hides a hint entry.
 */
package com.norlevel.app.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class TuitionFragment extends AbstractFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    public TuitionFragment() {
        super();
        this.Controller="Tuition";
        this.Action = "index";
        // Unlike the other simple fragments, this one asks for pull-to-refresh.
        this.ActiveSwipeRefresh = true;

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void doExecuteSelectedTest() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void handleAddressBookSelection(int resultCode, String name, String value) {

    }

    // Adds the hint as a trailing item that is hidden from the item count
    private  class HintAdapter extends ArrayAdapter<String> {
        public HintAdapter(Context context, int Spinnertext, ArrayList<String> users, String HintText) {
            super(context, Spinnertext, users);
            // ArrayAdapter appends to its backing list, the users list passed in, so the hint
            // always lands at the last index.
            add(HintText);
        }

        @Override
        public int getCount() {
            int count =  super.getCount();
            // Example: users ["A","B"] plus the hint gives a super count of 3, so 2 is returned
            // and only A and B are listed. An empty count stays 0.
            return count > 0 ? count - 1 : count;
        }
    }
}
