package com.norlevel.app.chipview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.norlevel.app.R;
import com.norlevel.app.util.FormatHelper;

import java.util.ArrayList;

/**
 * Picks items of a tree (mtChipItem, linked by parent id) level by level: a list of one level, the
 * picked items as chips in flChips, and a line with their count. A row with children opens its
 * level; the back controls return to the level above.
 */
public class mtChipView extends RelativeLayout implements Filter.FilterListener {

    private mtChipAdapter adapter;
    private mtSimpleSearchAdapter searchAdapter;

    private FlexboxLayout flChips;
    private ListView lvList;
    private TextView txt_selected_info;
    private ImageView btn_back_stack;
    private TextView txt_back_info;

    /**
     * Parent id of the level on screen; "0" is the top level.
     */
    private String CurrentParent = "0";

    public mtChipView(Context context) {
        super(context);
        init();
    }

    public mtChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.mtchip_view, this);
        flChips = view.findViewById(R.id.flChips);
        lvList = view.findViewById(R.id.lvList);
        txt_selected_info = view.findViewById(R.id.txt_selected_info);
        btn_back_stack = view.findViewById(R.id.btn_back_stack);
        txt_back_info = view.findViewById(R.id.txt_back_info);

        OnClickListener back = new OnClickListener() {
            @Override
            public void onClick(View v) {
                getBackList();
            }
        };
        btn_back_stack.setOnClickListener(back);
        txt_back_info.setOnClickListener(back);
    }

    /**
     * Shows the adapter's top level; call it before anything else.
     */
    public void setAdapter(mtChipAdapter chipAdapter) {
        adapter = chipAdapter;
        adapter.setChipView(this);
        searchAdapter = new mtSimpleSearchAdapter(getContext(), adapter);
        lvList.setAdapter(searchAdapter);
        setFilterByParent("0");
        notifyDataSetChanged();
    }

    public ArrayList<mtChipItem> SelectedList() {
        return adapter.SelectedList();
    }

    /**
     * Redraws the list rows, the chips of the picked items and the count line.
     */
    public void notifyDataSetChanged() {
        searchAdapter.notifyDataSetChanged();

        flChips.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.isSelected(i))
                flChips.addView(adapter.createChip(getContext(), i));
        }

        int count = adapter.SelectedList().size();
        txt_selected_info.setText(count == 0 ? "(انتخاب نشده است)" : "(" + FormatHelper.toPersianNumber(String.valueOf(count)) + " مورد انتخاب شده است)");
        txt_selected_info.setTextColor(Color.parseColor(count == 0 ? "#f85099" : "#20b40f"));
    }

    public void setFilterByParent(String parent_id) {
        // Filtering is asynchronous; onFilterComplete shows the back controls for this level.
        CurrentParent = parent_id;
        searchAdapter.getFilter().filter(parent_id, this);
    }

    /**
     * Goes to the level that holds the item whose children are on screen.
     */
    private void getBackList() {
        for (mtChipItem item : adapter.data) {
            if (String.valueOf(item.getId()).equals(CurrentParent)) {
                setFilterByParent(String.valueOf(item.getParentId()));
                return;
            }
        }
        setFilterByParent("0");
    }

    @Override
    public void onFilterComplete(int count) {
        String title = null;
        for (mtChipItem item : adapter.data) {
            if (String.valueOf(item.getId()).equals(CurrentParent))
                title = item.getTitle();
        }

        int visibility = title == null ? View.GONE : View.VISIBLE;
        btn_back_stack.setVisibility(visibility);
        txt_back_info.setVisibility(visibility);
        txt_back_info.setText(title);
    }
}
