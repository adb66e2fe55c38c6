package com.norlevel.app.chipview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.norlevel.app.R;

/**
 * Picks items of a ChipAdapter: a search box, the list of items whose text starts with what was
 * typed, and the picked items as chips in flChips.
 */
public class ChipView extends RelativeLayout {

    private ChipAdapter adapter;
    private SimpleSearchAdapter searchAdapter;

    private FlexboxLayout flChips;
    private EditText etSearch;
    private ListView lvList;

    public ChipView(Context context) {
        super(context);
        init();
    }

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.chip_view, this);
        flChips = view.findViewById(R.id.flChips);
        etSearch = view.findViewById(R.id.etSearch);
        lvList = view.findViewById(R.id.lvList);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchAdapter.getFilter().filter(s.toString());
            }
        });
    }

    /**
     * Shows the adapter's items and chips; call it before anything else.
     */
    public void setAdapter(ChipAdapter chipAdapter) {
        adapter = chipAdapter;
        adapter.setChipView(this);
        searchAdapter = new SimpleSearchAdapter(getContext(), adapter);
        lvList.setAdapter(searchAdapter);
        notifyDataSetChanged();
    }

    /**
     * Redraws the list rows and the chips of the picked items.
     */
    public void notifyDataSetChanged() {
        searchAdapter.notifyDataSetChanged();

        flChips.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.isSelected(i))
                flChips.addView(adapter.createChip(getContext(), i));
        }
    }
}
