/*
 * Shows a grid picker as an alert dialog: a header row of seven fixed labels over a grid of
 * buttons built from the list passed to newInstance. The list travels through the fragment
 * arguments, and onCreateDialog inflates the layout, fills both grids in setData and adds a title
 * and positive button taken from the setters or from built-in defaults. Callers configure the
 * dialog through the setters before it is shown. A tap on a non-padding cell reports its position
 * to the SearchableItem listener and closes the dialog, and the dialog also closes whenever the
 * fragment pauses.
 */
package com.norrovo.searchablespinner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import com.norlevel.app.util.FormatHelper;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unchecked")
public class mtTableListDialog extends DialogFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {


    /**
     * Argument key used by both newInstance and setData.
     */
    private static final String ITEMS = "items";

    /**
     * The only setter-supplied value written to saved state, so it survives recreation, while the
     * title, the button text and the other listeners come back null.
     */
    private SearchableItem _searchableItem;
    private OnSearchTextChanged _onSearchTextChanged;
    private DialogInterface.OnClickListener _onClickListener;
    private String _strPositiveButtonText;
    private String _strTitle;

    /**
     * Kept as a field so that cell click handlers can reach the adapter that built them.
     */
    private CalenderAdapter gridAdapter;
    /**
     * Must be set before the dialog is created, because setData copies it into the adapter only
     * once.
     */
    private int indexPadding = 0;

    /**
     * The list must be Serializable or this cast throws ClassCastException; keeping it in the
     * arguments lets the framework hand it back after the fragment is recreated.
     */
    public static mtTableListDialog newInstance(List items) {
        mtTableListDialog fragment = new mtTableListDialog();
        Bundle args = new Bundle();
        args.putSerializable(ITEMS, (Serializable) items);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Count 3 hides positions 0 to 2, so the first shown entry lands in the fourth column from the
     * right.
     */
    public void setKeepItems(int count) {
        indexPadding = count;
    }

    /**
     * The framework re-creates fragments through this constructor, which is why data arrives
     * through arguments and saved state rather than constructor parameters.
     */
    public mtTableListDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DialogFragment builds the dialog before its view, so getDialog is non-null here; the
        // soft keyboard stays closed when the dialog appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Restores the listener stored by onSaveInstanceState; on first creation the value from
        // setOnSearchableItemClickListener is kept.
        if (savedInstanceState != null)
            _searchableItem = (SearchableItem) savedInstanceState.getSerializable("item");
        View view = inflater.inflate(R.layout.mt_table_list_dialog, null);
        // Right-to-left layout makes both grids fill from the right, so the header labels and the
        // cells line up column by column from that side.
        view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setData(view);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // A null text or title means the setter was never called, so a built-in default label is
        // used instead.
        String button = _strPositiveButtonText;
        if (button == null) button = "بستن";
        // If no listener was given, the button only closes the dialog.
        builder.setPositiveButton(button, _onClickListener);
        String title = _strTitle;
        if (title == null) title = "انتخاب آیتم";
        builder.setTitle(title);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // SearchableItem extends Serializable, which is what allows the listener to be put into
        // the Bundle.
        outState.putSerializable("item", _searchableItem);
        super.onSaveInstanceState(outState);
    }


    public void setTitle(String title) {
        this._strTitle = title;
    }

    public void setPositiveButton(String text) {
        _strPositiveButtonText = text;
    }

    /**
     * Replaces both the label and the handler; the one-argument form leaves any earlier handler in
     * place.
     */
    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        _strPositiveButtonText = text;
        _onClickListener = listener;
    }


    public void setOnSearchableItemClickListener(SearchableItem searchableItem) {
        this._searchableItem = searchableItem;
    }


    public void setOnSearchTextChangedListener(OnSearchTextChanged onSearchTextChanged) {
        this._onSearchTextChanged = onSearchTextChanged;
    }

    private void setData(View view) {
        @SuppressWarnings("ResourceType") SearchManager manager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Reads the list written by newInstance; without newInstance, getArguments returns null
        // and this line throws.
        List<?> items = (List<?>) getArguments().getSerializable(ITEMS);

        GridView gridMenu = view.findViewById(R.id.calender_gv_header);


        // One label per header column.
        String[] menu = {"شنبه", "یکشنبه", "دوشنبه", "سه شنبه",
                "چهارشنبه", "پنجشنبه", "جمعه"};
        GridAdapter gridAdapterMenu = new GridAdapter(getActivity(), menu);
        gridMenu.setAdapter(gridAdapterMenu);


        GridView gridView = view.findViewById(R.id.calender_gv_body);
        // Takes indexPadding as it is at this moment, so setKeepItems calls made later do not
        // change the shown grid.
        gridAdapter = new CalenderAdapter(getActivity(), items, indexPadding);
        gridView.setAdapter(gridAdapter);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the dialog closes on every pause, it is not shown again when the user returns
        // and must be reopened.
        dismiss();
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submission as handled, so SearchView performs no default
        // action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Forwards each change only when a listener is set; returning true marks the change as
        // handled.
        if (_onSearchTextChanged != null) {
            _onSearchTextChanged.onSearchTextChanged(newText);
        }
        return true;
    }


    @Override
    public boolean onClose() {
        // Returning false keeps SearchView's default clear-and-close behaviour.
        return false;
    }

    /**
     * Header adapter: one text cell per label, drawn with a font loaded once in the constructor
     * and shared by every cell.
     */
    public class GridAdapter extends BaseAdapter {
        Context context;
        private final String[] values;
        Typeface font;

        LayoutInflater layoutInflater;

        GridAdapter(Context context, String[] values) {
            this.context = context;
            this.values = values;
            font = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansWeb.ttf");
        }

        @Override
        public int getCount() {
            return values.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        class Holder {
            TextView tv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh cell and ignores convertView, so no recycled state
            // carries over between positions.
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            Holder holder = new Holder();
            final View gridViewAndroid;
            gridViewAndroid = layoutInflater.inflate(R.layout.grid_header_item, null);
            holder.tv = gridViewAndroid.findViewById(R.id.txt_calender_item);
            // Set the Text for Each Grid Item
            holder.tv.setText(values[position]);

            gridViewAndroid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            holder.tv.setTypeface(font);


            return gridViewAndroid;

        }
    }

    /**
     * Body adapter: one button per list entry, with the first indexPadding entries kept as hidden
     * placeholders.
     */
    public class CalenderAdapter extends BaseAdapter {
        Context context;
        private final List values;
        int indexPadding;
        Typeface font;

        LayoutInflater layoutInflater;

        CalenderAdapter(Context context, List values, int indexPadding) {
            this.context = context;
            this.values = values;
            font = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansWeb.ttf");
            this.indexPadding = indexPadding;
        }

        @Override
        public int getCount() {
            // Placeholders are counted too, so the list must hold the padding plus the real
            // entries; padding 2 with 30 real values needs 32 entries.
            return values.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final View item = layoutInflater.inflate(R.layout.grid_item, null);
            final Button btn = item.findViewById(R.id.btn_calender_item);
            // Any object type works, since each entry is turned into a string with String.valueOf
            // before going through FormatHelper.toPersianNumber.
            btn.setText(FormatHelper.toPersianNumber(String.valueOf(values.get(position))));
            btn.setTypeface(font);

            // Leading padding cells stay hidden and take no clicks
            if (position < indexPadding)
                btn.setVisibility(View.INVISIBLE);
            else {
                // INVISIBLE keeps a placeholder's grid space, so the cells after it stay in their
                // columns; VISIBLE is set explicitly on the other branch.
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // position is captured per cell, so each button reports its own index; the
                        // item argument is whatever the adapter's getItem returns, which is null
                        // here.
                        _searchableItem.onSearchableItemClicked(gridAdapter.getItem(position), position);
                        // The dialog is dismissed after notifying, so the listener runs while the
                        // dialog is still attached.
                        getDialog().dismiss();
                    }
                });
            }


            return item;

        }
    }


}
