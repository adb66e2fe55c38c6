package com.norlevel.app.NestingList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.norlevel.app.R;
import com.norlevel.app.baseclasses.IChangeListener;
import com.norlevel.app.util.GenricStack;

/**
 * Shows a hierarchy tree level by level; each item is linked to its parent through its parent id.
 */
public class NestingView extends RelativeLayout implements Filter.FilterListener {

    private NestingSearchAdapter searchAdapter;


    private Context context;

    private String CurrentParent;

    ImageView btn_back_stack;
    TextView txt_back_info;
    /**
     * Parent ids of the opened levels; the top is the level on screen. Root "0" is never pushed.
     */
    private GenricStack<String> stack = new GenricStack<>();
    private NestingAdapter adapter;

    private FlexboxLayout flChips;
    private EditText etSearch;
    private ListView lvList;

    IChangeListener changelistener;
    long startTime;


    public NestingView(final Context context) {
        super(context);
        init(null);
        this.context = context;
    }

    public NestingView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
        this.context = context;
    }


    private void init(AttributeSet attrs) {
        View view = inflate(getContext(), R.layout.nesting_view, this);
        flChips = view.findViewById(R.id.flChips);
        etSearch = view.findViewById(R.id.etSearch);
        // Search box and list stay hidden until the first filter completes.
        etSearch.setVisibility(INVISIBLE);
        lvList = view.findViewById(R.id.lvList);
        lvList.setVisibility(INVISIBLE);


        btn_back_stack = view.findViewById(R.id.btn_back_stack);
        txt_back_info = view.findViewById(R.id.txt_back_info);

        btn_back_stack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getBackList();
            }
        });

        txt_back_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_back_stack.callOnClick();
            }
        });

        btn_back_stack.setVisibility(View.GONE);
        txt_back_info.setVisibility(View.GONE);

    }

    /**
     * Call before any navigation: notifyDataSetChanged and setFilterByParent use
     * searchAdapter, which is null until this runs. Starts at root level "0".
     */
    public void setAdapter(NestingAdapter nestingAdapter) {
        adapter = nestingAdapter;

        // this property defined to set link between adapter and view for actions purpose i.e. notify dataset change or filter action call
        adapter.setNestingView(this);

        searchAdapter = new NestingSearchAdapter(getContext(),adapter);
        setFilterByParent("0");

        lvList.setAdapter(searchAdapter);

    }

    public void setChangeListener(IChangeListener changelistener) {
        this.changelistener = changelistener;
    }

    public void notifyDataSetChanged() {
        // Filters the shown level again, so items added to or removed from the adapter's data
        // show; no listener is passed, as the level and its back stack stay as they are.
        searchAdapter.getFilter().filter(CurrentParent);
    }



    /**
     * Example: stack [A, B] showing B. Popping B leaves A; A is popped too and filtered, and
     * onFilterComplete pushes it back, giving [A].
     */
    public void getBackList() {
        // leave the current level and show its parent level
        stack.pop();
        String parent_id = "0";
        if (stack.IsEmpty() == false) {
            parent_id = stack.peek();
            // onFilterComplete pushes the shown level again
            stack.pop();
        }

        setFilterByParent(parent_id);
    }

    public void setFilterByParent(String parent_id) {
        this.CurrentParent = parent_id;
        // Filtering is asynchronous; CurrentParent is set first so onFilterComplete records the
        // level that was requested.
        searchAdapter.getFilter().filter(String.valueOf(parent_id), this);
    }

    @Override
    public void onFilterComplete(int count) {

        // to decide on showing back button event at the top of current tree or not base on current depth of it.
        if (CurrentParent != "0")
            stack.push(CurrentParent);


        // Back controls show only while a level below the root is open.
        if (stack.IsEmpty() == true) {
            btn_back_stack.setVisibility(View.GONE);
            txt_back_info.setVisibility(View.GONE);
        } else {
            btn_back_stack.setVisibility(View.VISIBLE);
            txt_back_info.setVisibility(View.VISIBLE);
        }


        if (changelistener != null)
            changelistener.onChange();

        lvList.setVisibility(VISIBLE);
    }



}
