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
    public int SelectedItem;
    ImageLoader imageLoader;
    private ImageView logoIcon;
    private ImageView imgIcon;
    private TextView txtTitle;
    Spinner autoComplete;
    TextView roleName;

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View propertyRows;
        TextView txtCount;
        if (position == 0) // create header
        {
            propertyRows = inflater.inflate(R.layout.nav_header_main, null);
            PrefManager prefManager = new PrefManager(context);
            TextView NameHeader = propertyRows.findViewById(R.id.role_ename);
            NameHeader.setText(prefManager.RoleValue());
            logoIcon = propertyRows.findViewById(R.id.NavbarHeader_imageView);
            logoIcon.setImageResource(navDrawerItems.get(position).getIcon());
        }else {
            propertyRows = inflater.inflate(R.layout.drawer_list_item_right, null);

            imgIcon = propertyRows.findViewById(R.id.icon);
            txtTitle = propertyRows.findViewById(R.id.title);
            txtCount = propertyRows.findViewById(R.id.counter);

            NavDrawerItem nextItem = navDrawerItems.get(position);
            imgIcon.setImageResource(nextItem.getIcon());
            txtTitle.setText(nextItem.getTitle());

            // displaying count
            // check whether it set t visible or not
            if (nextItem.getCounterVisibility()) {
                txtCount.setText(nextItem.getCount());
                txtCount.setVisibility(View.VISIBLE);
            } else {
                // hide the counter view
                txtCount.setVisibility(View.GONE);
            }

            if (position > 0 && position == SelectedItem)
                propertyRows.setBackgroundColor(Color.parseColor("#dcfaff"));

        }
        return propertyRows;
    }
}
