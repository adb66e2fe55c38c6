package com.norlevel.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlevel.app.R;
import com.norlevel.app.adapter.StudentEvaluation.StudentEvaluationGroupRecyclerViewAdapter;

/**
 * The page of saved evaluation batches that still wait to be sent, with today's counts. It is
 * rebuilt from the database whenever it comes back on screen and on the local broadcast
 * "educationentrynewitem".
 */
public class EducationItemListActivity extends Fragment {

    private RecyclerView recyclerView;
    /**
     * A layout that holds educationitem_detail_container shows a batch's rows beside the list.
     */
    private boolean mTwoPane;

    private final BroadcastReceiver newItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setupRecyclerView();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.educationitem_list, container, false);
        mTwoPane = view.findViewById(R.id.educationitem_detail_container) != null;
        recyclerView = view.findViewById(R.id.educationitem_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(newItemReceiver, new IntentFilter("educationentrynewitem"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupRecyclerView();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(newItemReceiver);
        super.onDestroyView();
    }

    private void setupRecyclerView() {
        recyclerView.setAdapter(new StudentEvaluationGroupRecyclerViewAdapter(this, mTwoPane));
    }
}
