/*
 * Sets Controller to "ClassCalendar" and Action to "index" for the inherited page setup. It also
 * implements the click and spinner-selection callbacks, which have no body here. The nested
 * HintAdapter can provide a spinner list whose last entry acts as a hint.
 */
package com.norlevel.app.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class ClassCalendarFragment extends AbstractFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    public ClassCalendarFragment() {
        Controller = "ClassCalendar";
        Action = "index";
    }

    // Adapter whose last item serves as a hint and is not counted
    private class HintAdapter extends ArrayAdapter<String> {
        /**
         * The hint is appended after the given items, so it always occupies the final index.
         */
        public HintAdapter(Context theContext, int theLayoutResId, ArrayList<String> objects, String hint) {
            super(theContext, theLayoutResId, objects);
            // add changes the list that backs the adapter, so the caller's objects list gains the
            // hint entry as well.
            add(hint);
        }

        @Override
        public int getCount() {
            // Reporting one fewer item keeps the hint out of the dropdown while it stays reachable
            // by index. For example, 3 items plus the hint gives 4 entries, but getCount returns
            // 3. The count > 0 guard keeps an emptied list at 0 instead of -1.
            int count = super.getCount();
            return count > 0 ? count - 1 : count;
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void doExecuteSelectedTest() {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void handleAddressBookSelection(int resultCode, String name, String value) {

    }
}
