/*
 * Lists the stored evaluations of one group, read once in the constructor, as rows showing each
 * record's tableId and TimeTableId. Each row view is tagged with its StudentEvaluation so click
 * handlers can read it.
 */
package com.norlevel.app.adapter.StudentEvaluation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlevel.app.R;
import com.norlevel.app.dbEntity.StudentEvaluation;
import com.norlevel.app.dbService.StudentEvaluationService;

import java.util.List;

public class StudentEvaluationRecyclerViewAdapter extends RecyclerView.Adapter<StudentEvaluationRecyclerViewAdapter.ViewHolder>
{
    private StudentEvaluationService service;
    private List<StudentEvaluation> dbItems;

    public StudentEvaluationRecyclerViewAdapter(Context context,String groupId)
    {
        service = new StudentEvaluationService(context);
        // The list is fixed at construction; later database changes need a new adapter.
        dbItems = service.GetGroupStudentEvaluation(groupId);


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_evaluation_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        StudentEvaluation item = dbItems.get(position);
        holder.mIdView.setText(String.valueOf(item.tableId)) ;
        holder.mContentView.setText(String.valueOf(item.TimeTableId));

        // The tag is set on the whole row view, not on either text view.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return dbItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        final TextView mIdView;
        final TextView mContentView;


        ViewHolder(View view)
        {
            super(view);
            mIdView = view.findViewById(R.id.id_text);
            mContentView = view.findViewById(R.id.content);

        }
    }


}
