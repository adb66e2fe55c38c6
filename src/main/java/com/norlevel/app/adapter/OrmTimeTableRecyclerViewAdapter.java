/*
 * Displays timetable rows read straight from a database cursor. For each bound position the cursor
 * moves there, and the ORM query that produced it maps the current row into a timetable object.
 * Rows use the platform's two-line list item, with the course title on top and the class and
 * session below. A click passes the mapped row to the fragment listener. The cursor must stay open
 * while the adapter is attached, because every bind reads from it.
 */
package com.norlevel.app.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.norlevel.app.baseclasses.IBaseFragmentInteractionListener;
import com.norlevel.app.dbEntity.timetable;

import java.sql.SQLException;

/**
 * Shows the timetable rows of a cursor, each mapped through the query that made the cursor; a
 * click on a row reports that row to the listener.
 */
public class OrmTimeTableRecyclerViewAdapter extends RecyclerView.Adapter<OrmTimeTableRecyclerViewAdapter.ViewHolder> {
    private final Cursor cursor;
    private final PreparedQuery<timetable> preparedQuery;
    private final IBaseFragmentInteractionListener listener;

    public OrmTimeTableRecyclerViewAdapter(Cursor cursor, PreparedQuery<timetable> preparedQuery, IBaseFragmentInteractionListener listener) {
        this.cursor = cursor;
        this.preparedQuery = preparedQuery;
        this.listener = listener;
    }

    /**
     * Moves the shared cursor to the position and then maps whatever row it now points at, so each
     * call changes the cursor's position as a side effect.
     */
    public timetable getItem(int position) {
        cursor.moveToPosition(position);
        try {
            return preparedQuery.mapRow(new AndroidDatabaseResults(cursor, null));
        } catch (SQLException e) {
            // A mapping failure is rethrown unchecked, because onBindViewHolder cannot declare
            // SQLException.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final timetable item = getItem(position);
        holder.mTitleView.setText(item.CourseTitle);
        holder.mContentView.setText(item.CourseClassTitle + " - " + item.ClassSessionName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, a click does nothing.
                if (listener != null)
                    listener.onListFragmentInteraction(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null cursor gives an empty list instead of a failure.
        return cursor == null ? 0 : cursor.getCount();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTitleView;
        final TextView mContentView;

        ViewHolder(View view) {
            super(view);
            mTitleView = view.findViewById(android.R.id.text1);
            mContentView = view.findViewById(android.R.id.text2);
        }
    }
}
