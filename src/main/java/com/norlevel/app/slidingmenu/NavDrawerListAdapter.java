/*
 * Binds the drawer's NavDrawerItem list to ListView rows. Position 0 is always drawn as a header
 * that shows the role text from PrefManager and item 0's icon as a logo. Every other position
 * becomes a right-aligned row with an icon, a title and an optional count badge. The caller sets
 * SelectedItem to highlight the current entry, and getView reads it each time a row is bound.
 */
package com.norlevel.app.slidingmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlevel.app.R;
import com.norlevel.app.adapter.ImageLoader;
import com.norlevel.app.util.PrefManager;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    /**
     * Index of the highlighted row. getView compares it against each position above 0, so a value
     * of 0 never highlights the header.
     */
    public int SelectedItem;
    ImageLoader imageLoader;
    private ImageView logoIcon;
    private ImageView imgIcon;
    private TextView txtTitle;
    Spinner autoComplete;
    TextView roleName;

    /**
     * Keeps a reference to the caller's list rather than a copy. Changes to that list show up once
     * the adapter is notified.
     */
    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        this.imageLoader = new ImageLoader(context, R.drawable.ic_menu_camera);
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list index doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row;
        TextView txtCount;
        // Item 0 is used only for its icon. Its title and count are never displayed.
        if (position == 0) // create header
        {
            // A new layout is inflated on each call and convertView is ignored, so rows are never
            // recycled.
            row = inflater.inflate(R.layout.nav_header_main, null);
            PrefManager prefManager = new PrefManager(context);
            TextView NameHeader = row.findViewById(R.id.role_ename);
            // The header text comes from the stored role value in preferences, not from the item's
            // title.
            NameHeader.setText(prefManager.RoleValue());
            logoIcon = row.findViewById(R.id.NavbarHeader_imageView);
            logoIcon.setImageResource(navDrawerItems.get(position).getIcon());
        }else {
            row = inflater.inflate(R.layout.drawer_list_item_right, null);

            imgIcon = row.findViewById(R.id.icon);
            txtTitle = row.findViewById(R.id.title);
            txtCount = row.findViewById(R.id.counter);

            // logoIcon, imgIcon and txtTitle are fields that are overwritten on every call, so
            // afterwards they refer only to the most recently bound row.
            NavDrawerItem item = navDrawerItems.get(position);
            imgIcon.setImageResource(item.getIcon());
            txtTitle.setText(item.getTitle());

            // displaying count
            // check whether it set t visible or not
            if (item.getCounterVisibility()) {
                // The badge uses getCount's formatted digits, but whether it appears is decided by
                // getCounterVisibility. A count of 4 shows the formatted "4", and a count of 0
                // sets the view to GONE.
                txtCount.setText(item.getCount());
                txtCount.setVisibility(View.VISIBLE);
            } else {
                // hide the counter view
                txtCount.setVisibility(View.GONE);
            }

            // The position > 0 test keeps the header from being tinted when SelectedItem is 0.
            if (position > 0 && position == SelectedItem)
                row.setBackgroundColor(Color.parseColor("#dcfaff"));

        }
        return row;
    }
}
