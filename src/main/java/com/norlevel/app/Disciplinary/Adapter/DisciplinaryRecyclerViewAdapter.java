/*
 * Lists one group's student evaluation records, loaded once from StudentEvaluationService when the
 * adapter is built. Each row shows the record's tableId and TimeTableId as text and keeps the
 * record as the row's tag; no click handling is attached here.
 */
package com.norlevel.app.Disciplinary.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlevel.app.R;
import com.norlevel.app.dbEntity.StudentEvaluation;
import com.norlevel.app.dbService.StudentEvaluationService;

import java.util.List;

public class DisciplinaryRecyclerViewAdapter extends RecyclerView.Adapter<DisciplinaryRecyclerViewAdapter.ViewHolder> {

    private StudentEvaluationService service;
    private List<StudentEvaluation> dbItems;

    public DisciplinaryRecyclerViewAdapter(Context context,String groupId) {
        service = new StudentEvaluationService(context);
        // Loaded only here, so later database changes appear only after a new adapter is built.
        dbItems=service.GetGroupStudentEvaluation(groupId);
    }

    @NonNull
    @Override
    public DisciplinaryRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_evaluation_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        StudentEvaluation item = dbItems.get(position);
        holder.mIdView.setText(String.valueOf(item.tableId));
        holder.mContentView.setText(String.valueOf(item.TimeTableId));

        // The tag lets code holding the row view get back the bound record.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return dbItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder   {
        final TextView mIdView;
        final TextView mContentView;

        ViewHolder(@NonNull View view) {
            super(view);
            mIdView = view.findViewById(R.id.id_text);
            mContentView = view.findViewById(R.id.content);
        }
    }
}
