/*
 * Concrete checkbox-grid adapter that stores selection as a list of chosen items and builds each
 * row from the checkbox_item layout. createSearchView draws a row in its current state and
 * installs a handler: from Lollipop on a plain row click toggles it, before that the checkbox's
 * touch listener decides whether a press counts as a click. ClickView flips the item in the
 * selection list, restyles the row directly and fires the change listener without a full grid
 * refresh.
 */
package com.norlevel.app.checkboxgrid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.norlevel.app.R;
import com.norlevel.app.baseclasses.IChangeListener;
import com.norlevel.app.model.GridViewScrollable;
import com.norlevel.app.util.SystemUtility;

import java.util.ArrayList;

public class SimpleGridCheckBoxAdapter extends GridCheckBoxAdapter {
    /**
     * Longest press, in milliseconds, that the pre-Lollipop touch handler still treats as a click.
     */
    private static final int MAX_CLICK_DURATION = 1000;
    /**
     * Set on ACTION_DOWN and read on ACTION_UP; shared by every row this adapter builds.
     */
    private long pressStartTime;
    private float pressedX;
    private float pressedY;
    /**
     * Largest finger travel, in density pixels, that still counts as a click.
     */
    private static final int MAX_CLICK_DISTANCE = 15;

    /**
     * Row positions and tags index this list; both constructors make it the same object as data.
     */
    ArrayList<GridCheckBoxItem> search_data = new ArrayList<>();
    /**
     * Selected items in the order chosen; SelectedList returns this list itself, so callers see
     * later changes.
     */
    ArrayList<GridCheckBoxItem> checkboxes = new ArrayList<>();


    public SimpleGridCheckBoxAdapter(ArrayList<GridCheckBoxItem> data) {
        search_data = data;
        this.data = data;
    }

    public SimpleGridCheckBoxAdapter(ArrayList<GridCheckBoxItem> data, IChangeListener listener) {
        this(data);
        this.changeListener = listener;
    }

    @Override
    public int getCount() {
        return search_data.size();
    }

    @Override
    public GridCheckBoxItem getItem(int position) {
        return search_data.get(position);
    }


    @Override
    public boolean isSelected(int position) {
        // contains compares by identity, since GridCheckBoxItem does not override equals.
        GridCheckBoxItem item = search_data.get(position);

        if (checkboxes.contains(item))
            return true;
        else
            return false;
    }

    public ArrayList<GridCheckBoxItem> SelectedList() {
        return checkboxes;
    }

    @Override
    public void SelectedAll() {

    }

    @Override
    public void deSelectedAll() {

    }
    /**
     * Calculate the distance between (x1, y1) and (x2, y2) in density pixels.
     */
    private static float distance(Context context, float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        // Example: a move of 30 px by 40 px is 50 px, which at density 2.0 becomes 25 dp, above
        // the 15 dp click limit.
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);

        return pxToDp(distanceInPx, context);
    }

    /**
     * Convert pixel to density pixel.
     */
    private static float pxToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }


    @Override
    public View createSearchView(Context context, boolean isSelected, final int position) {

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansWeb.ttf");

        final View row = View.inflate(context, R.layout.checkbox_item, null);
        final CheckBox cb = row.findViewById(R.id.cbCheck);
        // Checkbox clicks are forwarded to the row; selection is shown by the cbCheck_image
        // background and text colour, not by the checkbox's checked state.
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                row.callOnClick();
            }
        });
        ImageView image = row.findViewById(R.id.cbCheck_image);
        if (isSelected) {
            image.setBackgroundResource(android.R.drawable.checkbox_on_background);
            cb.setTextColor(Color.parseColor("#000000"));

        } else {
            image.setBackgroundResource(android.R.drawable.checkbox_off_background);
            cb.setTextColor(Color.parseColor("#727272"));
        }

        cb.setText(search_data.get(position).getTitle());
        cb.setTypeface(font);
        // ClickView reads this tag back as the index into search_data.
        row.setTag(position);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickView(view);
                }
            });
        else {
            cb.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // Claims the gesture from the ancestor three levels up when the
                            // grandparent is a GridViewScrollable and releases it otherwise; press
                            // time and position are kept for the click test.
                            if (view.getParent().getParent() instanceof GridViewScrollable) {
                                view.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                            } else {
                                view.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
                            }
                            pressStartTime = System.currentTimeMillis();
                            pressedX = event.getX();
                            pressedY = event.getY();
                            break;
                        }

                        case MotionEvent.ACTION_MOVE: {
                            // Any move lets the grandparent intercept again, so a drag can scroll
                            // the grid.
                            view.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            if (view.getParent().getParent() instanceof GridViewScrollable) {
                                view.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                view.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            // Get the duration the button was pressed
                            long pressDuration = System.currentTimeMillis() - pressStartTime;

                            // Get the distance the finger has traveled since
                            // pressing down
                            float distance = distance(view.getContext(), pressedX,
                                    pressedY, event.getX(), event.getY());

                            // If pressed duration is less than MAX_CLICK_DURATION
                            // AND
                            // traveling distance is less than MAX_CLICK_DISTANCE
                            // then
                            // we can call this a click.
                            if (pressDuration < MAX_CLICK_DURATION
                                    && distance < MAX_CLICK_DISTANCE) {
                                ClickView(row);
                            }
                            break;
                        }
                    }
                    // Consuming every event keeps the checkbox's own click handling from running,
                    // so toggling happens only through ClickView.
                    return true;
                }
            });
        }
        return row;
    }

    private void ClickView(View view) {
        int pos = (int) view.getTag();
        GridCheckBoxItem selected = null;


        final GridCheckBoxItem final_item = search_data.get(pos);
        // Matches by id on a copy of the selection, so a different object with the same id still
        // counts as selected.
        ArrayList<GridCheckBoxItem> state_list = SystemUtility.filter(new ArrayList<>(checkboxes), new SystemUtility.IPredicate<GridCheckBoxItem>() {
            @Override
            public boolean apply(GridCheckBoxItem item) {
                return item.getId() == final_item.getId();
            }
        });
        if (state_list != null && state_list.size() > 0) {
            selected = state_list.get(0);
        }


        if (selected == null) {
            checkboxes.add(final_item);
            ImageView image = view.findViewById(R.id.cbCheck_image);
            image.setBackgroundResource(android.R.drawable.checkbox_on_background);
            Button cb = view.findViewById(R.id.cbCheck);
            cb.setTextColor(Color.parseColor("#000000"));
        } else {
            checkboxes.remove(final_item);
            ImageView image = view.findViewById(R.id.cbCheck_image);
            image.setBackgroundResource(android.R.drawable.checkbox_off_background);
            Button cb = view.findViewById(R.id.cbCheck);
            cb.setTextColor(Color.parseColor("#727272"));
        }

        // Only the listener is told; the row was already restyled, so the grid is not redrawn
        // through refresh.
        callchangeListener();
    }

}
