/*
 * Replaces the Spinner's own popup. Each click copies the adapter's items as text and shows them
 * in an AlertDialog, with a SearchView above the list whose query filters an ArrayAdapter. The
 * tapped row is then mapped back to a position in the spinner's adapter. Title and button text
 * fall back to built-in Persian strings when unset, and the dialog is rebuilt on every click, so
 * adapter changes show up the next time it opens.
 */
package com.norrovo.searchablespinner;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;

/**
 * A Spinner whose click opens its items in a dialog with a search box above the list; the picked
 * row becomes the selection.
 */
public class mtSearchableSpinner extends Spinner {

    private String _strTitle;
    private String _strPositiveButtonText;

    public mtSearchableSpinner(Context context) {
        super(context);
    }

    public mtSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public mtSearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitle(String strTitle) {
        _strTitle = strTitle;
    }

    public void setPositiveButton(String strPositiveButtonText) {
        _strPositiveButtonText = strPositiveButtonText;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        // Without an adapter the click is reported as not handled and nothing opens.
        if (adapter == null)
            return false;

        final ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            items.add(String.valueOf(adapter.getItem(i)));
        // The filter works on its own copy of the list, so items stays in adapter order and can
        // map a filtered row back.
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(items));

        SearchView searchView = new SearchView(getContext());
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // ArrayAdapter's filter runs asynchronously and keeps rows whose text, or one of
                // its space-separated words, starts with the query, ignoring case.
                listAdapter.getFilter().filter(newText);
                return true;
            }
        });
        ListView listView = new ListView(getContext());
        listView.setAdapter(listAdapter);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        root.addView(searchView);
        root.addView(listView);

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(_strTitle == null ? "انتخاب آیتم" : _strTitle)
                .setView(root)
                .setPositiveButton(_strPositiveButtonText == null ? "بستن" : _strPositiveButtonText, null)
                .create();
        // indexOf finds the first equal text, so two items with the same label both select the
        // earlier position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The filtered row is mapped back to its place in the spinner's items.
                setSelection(items.indexOf(listAdapter.getItem(position)));
                dialog.dismiss();
            }
        });
        dialog.show();
        return true;
    }
}
