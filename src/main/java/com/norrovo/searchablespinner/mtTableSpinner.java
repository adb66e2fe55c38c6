/*
 * Replaces the Spinner's popup with an mtTableListDialog fragment. Each click copies the adapter's
 * items unchanged and passes them along with the title, button text and keepItems count. The
 * spinner registers itself as the click listener, and onSearchableItemClicked then selects the
 * position it is given.
 */
package com.norrovo.searchablespinner;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * A Spinner whose click opens its items as a grid (mtTableListDialog, a month under week-day
 * headers); the picked cell becomes the selection. The first setKeepItems cells are hidden
 * padding.
 */
public class mtTableSpinner extends Spinner implements SearchableItem {

    private String _strTitle;
    private String _strPositiveButtonText;
    private int keepItems = 0;

    public mtTableSpinner(Context context) {
        super(context);
    }

    public mtTableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public mtTableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitle(String strTitle) {
        _strTitle = strTitle;
    }

    public void setPositiveButton(String strPositiveButtonText) {
        _strPositiveButtonText = strPositiveButtonText;
    }

    public void setKeepItems(int count) {
        keepItems = count;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null)
            return false;

        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            items.add(adapter.getItem(i));

        mtTableListDialog dialog = mtTableListDialog.newInstance(items);
        dialog.setTitle(_strTitle);
        dialog.setPositiveButton(_strPositiveButtonText);
        dialog.setKeepItems(keepItems);
        dialog.setOnSearchableItemClickListener(this);
        // Showing the fragment needs an Activity's FragmentManager, so the view's context is
        // unwrapped first.
        dialog.show(scanForActivity(getContext()).getFragmentManager(), "TAG");
        return true;
    }

    @Override
    public void onSearchableItemClicked(Object item, int position) {
        // The reported position goes straight to setSelection, and the item argument is not used.
        setSelection(position);
    }

    private static Activity scanForActivity(Context context) {
        // Peels ContextWrapper layers, such as a themed wrapper around the activity, until an
        // Activity or a non-wrapper is reached. A context with no Activity behind it makes the
        // cast throw ClassCastException.
        while (context instanceof ContextWrapper && !(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        return (Activity) context;
    }
}
