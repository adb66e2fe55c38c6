/*
 * Supplies mtChipItem entries from one list, keeps the chosen ones in chips, and builds search
 * rows and chip views over them. Items with children become category rows whose click passes the
 * item's id to setFilterByParent. Other items become checkboxes whose checked change adds or
 * removes the item from chips and calls refresh, and a chip's close icon removes its item the same
 * way. Below Lollipop, touch listeners stand in for clicks by timing the press and measuring how
 * far the finger moved, sharing one set of press fields across all rows.
 */
package com.norlevel.app.chipview;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevel.app.R;

import java.util.ArrayList;

public class mtSimpleChipAdapter extends mtChipAdapter {

    /**
     * Same list object as data after construction; every position argument indexes into it.
     */
    ArrayList<mtChipItem> search_data = new ArrayList<mtChipItem>();
    /**
     * Selected items; contains and remove compare by reference, since mtChipItem keeps Object's
     * equals.
     */
    ArrayList<mtChipItem> chips = new ArrayList<mtChipItem>();

    public mtSimpleChipAdapter(ArrayList<mtChipItem> data) {
        super();
        // Both fields alias the caller's list, so later changes to it show here.
        this.search_data = data;
        this.data = data;
    }

    @Override
    public mtChipItem getItem(int position) {
        return search_data.get(position);
    }


    @Override
    public int getCount() {
        return search_data.size();
    }

    @Override
    public boolean isSelected(int position) {
        if (chips.contains(search_data.get(position))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ArrayList<mtChipItem> SelectedList() {
        // Returns the live list, so callers that change it change the selection.
        return this.chips;
    }


    /**
     * Press start time and point, shared by every touch listener this adapter creates; set on
     * ACTION_DOWN and read on ACTION_UP.
     */
    private long pressStartTime;
    private float pressedX;
    private float pressedY;
    /**
     * A touch counts as a click only if released within 1000 ms and moved less than 15 dp.
     */
    private static final int MAX_CLICK_DURATION = 1000;
    private static final int MAX_CLICK_DISTANCE = 15;

    /**
     * Straight-line distance in dp: a move of 30 px across and 40 px down is 50 px, which at
     * density 2.0 gives 25 dp and is too far for a click.
     */
    private static float distance(Context ctx,float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return pxToDp(distanceInPx,ctx);
    }
    private static float pxToDp(float px,Context ctx) {
        return px / ctx.getResources().getDisplayMetrics().density;
    }

    @Override
    public View createSearchView(final Context context, boolean isSelected, final int position, boolean hasChild) {

        View v;

        // The font is loaded from assets on each call, so once per row built.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansWeb.ttf");

        // hasChild picks the row layout: a category row that drills down, or a checkbox that
        // selects.
        if (hasChild)
        {
            v = View.inflate(context,R.layout.mtchip_category_item,null);
            TextView cbCheck = v.findViewById(R.id.cbCheck);
            final mtChipItem current = search_data.get(position);
            cbCheck.setText(current.getTitle());
            cbCheck.setTypeface(typeface);

            // From Lollipop on, a plain click listener is used; older versions get the touch
            // handling below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                cbCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFilterByParent(current.getId());
                    }
                });
            }
            else
            {
                cbCheck.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                // Disallow ScrollView to intercept touch events.
                                v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);

                                pressStartTime = System.currentTimeMillis();
                                pressedX = event.getX();
                                pressedY = event.getY();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {

                                    v.getParent().getParent().requestDisallowInterceptTouchEvent(false);

                                // Fires only for a short press that stayed close to where it
                                // started, so a scroll gesture does not drill down.
                                long pressDuration = System.currentTimeMillis()
                                        - pressStartTime;
                                if (pressDuration < MAX_CLICK_DURATION
                                        && distance(v.getContext(),pressedX,
                                        pressedY, event.getX(), event.getY()) < MAX_CLICK_DISTANCE) {
                                    //click event has occurred
                                    setFilterByParent(current.getId());
                                }

                                break;
                            }
                            case MotionEvent.ACTION_MOVE: {
                                // Re-allow ScrollView to intercept touch events.
                                v.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                            }
                        }

                        // Consuming every event means the view's own click handling never runs, so
                        // the check above is the only click path.
                        return true;
                    }
                });
            }

        }
        else {
            v = View.inflate(context, R.layout.search, null);
            final CheckBox cbCheck = v.findViewById(R.id.cbCheck);
            cbCheck.setText(search_data.get(position).getTitle());
            // Set before the change listener is attached, so showing an already selected item does
            // not add it to chips again.
            cbCheck.setChecked(isSelected);
            cbCheck.setTypeface(typeface);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                cbCheck.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                // Disallow ScrollView to intercept touch events.
                                v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);

                                pressStartTime = System.currentTimeMillis();
                                pressedX = event.getX();
                                pressedY = event.getY();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {

                                v.getParent().getParent().requestDisallowInterceptTouchEvent(false);

                                long pressDuration = System.currentTimeMillis()
                                        - pressStartTime;
                                if (pressDuration < MAX_CLICK_DURATION
                                        && distance(v.getContext(), pressedX,
                                        pressedY, event.getX(), event.getY()) < MAX_CLICK_DISTANCE) {
                                    //click event has occurred
                                    cbCheck.setChecked(!cbCheck.isChecked());

                                }

                                break;
                            }
                            case MotionEvent.ACTION_MOVE: {
                                // Re-allow ScrollView to intercept touch events.
                                v.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                            }
                        }

                        return true;
                    }
                });

            }

            cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        chips.add(search_data.get(position));
                        refresh();
                    } else {
                        chips.remove(search_data.get(position));
                        refresh();
                    }
                }
            });
        }

        return v;
    }

    @Override
    public View createChip(Context context, final int position) {

        // position indexes search_data, so the chip shows and removes the item at that position of
        // the full list.
        View v = View.inflate(context, R.layout.mtchip, null);
        TextView tvChip = v.findViewById(R.id.tvChip);
        tvChip.setText(
                search_data.
                        get(position).getTitle()
        );

        ImageView ivClose = v.findViewById(R.id.ivClose);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the item by reference; the matching search checkbox is not changed
                // directly.
                chips.remove(search_data.get(position));
                refresh();
            }
        });
        return v;
    }
}
