/*
 * Shows one group's disciplinary records as a filterable list. Each row shows the record's date
 * and item text, any server message, the student's name and a delete button. The constructor loads
 * the group's rows through StudentDisciplinaryService into data, and getCount, getView and the
 * filter all read or replace that list. The filter and the delete handler both re-query the
 * database by GroupId rather than trimming the list in memory. Student names are looked up row by
 * row through vwStudentsService. After a delete the host fragment is asked to refresh its counts.
 */
package com.norlevel.app.Disciplinary.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevel.app.Disciplinary.Entity.StudentDisciplinary;
import com.norlevel.app.Disciplinary.Service.StudentDisciplinaryService;
import com.norlevel.app.Disciplinary.UI.DisciplinaryItemDetailFragment;
import com.norlevel.app.R;
import com.norlevel.app.dbEntity.StudentEvaluation;
import com.norlevel.app.dbEntity.vwstudents;
import com.norlevel.app.dbService.vwStudentsService;
import com.norlevel.app.util.CommonUtil;
import com.norlevel.app.util.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class StudentDisciplinaryAdapter extends ArrayAdapter<StudentEvaluation> {

    /**
     * Host fragment, told through ReloadNumberInfo to refresh its counts after each delete.
     */
    private DisciplinaryItemDetailFragment Fragment;
    /**
     * The rows actually shown. The filter and the delete handler replace this list as a whole and
     * never edit it in place.
     */
    private List<StudentDisciplinary> data;
    private StudentDisciplinaryService service;
    /**
     * Kept so the filter and the delete handler can re-query the same group.
     */
    private String GroupId;

    /**
     * Opens a new vwStudentsService on every call, so each row drawn and each row tested by the
     * filter costs its own lookup.
     */
    private vwstudents GetStudent(int id) {
        vwStudentsService service = new vwStudentsService(getContext());
        return service.GetStudentById(id);
    }


    public StudentDisciplinaryAdapter(Context context, String groupId, DisciplinaryItemDetailFragment fragment) {
        // The -1 layout id is never read, because getView inflates its own row layout instead of
        // relying on ArrayAdapter.
        super(context, -1);
        service = new StudentDisciplinaryService(context);
        data = service.GetGroupStudentDisciplinary(groupId);
        Fragment = fragment;
        GroupId = groupId;

    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence,
                                          FilterResults results) {

                // Runs on the UI thread after performFiltering, and swapping data then notifying
                // is what redraws the list with the matches.
                data = (List<StudentDisciplinary>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                // Filters the group as stored, so a shorter text widens the list again.
                List<StudentDisciplinary> all = service.GetGroupStudentDisciplinary(GroupId);

                // if constraint is empty return the original names
                if (constraint == null || constraint.length() == 0) {
                    results.values = all;
                    results.count = all.size();

                    return results;
                }

                // Otherwise the rows whose student name holds the text.
                List<StudentDisciplinary> found = new ArrayList<StudentDisciplinary>();
                for (StudentDisciplinary item : all) {
                    vwstudents s = GetStudent(item.StudentId);
                    // contains is case-sensitive and matches across the joined name. For first
                    // name "Ab" and last name "Cd", the text "b C" matches but "ab" does not.
                    if ((s.FirstName + " " + s.LastName).contains(constraint))
                        found.add(item);
                }
                results.values = found;
                results.count = found.size();
                return results;

            }
        };
    }

    /**
     * Counts the group list loaded in the constructor, or the part of it the filter kept.
     * ArrayAdapter's own item list is never filled, so it stays empty.
     */
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored, so no recycled view
        // can carry state over from another row.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_evaluation_item, parent, false);

        TextView idText = view.findViewById(R.id.id_text);
        TextView content = view.findViewById(R.id.content);
        TextView txtName = view.findViewById(R.id.txt_student_name);
        TextView txt_message = view.findViewById(R.id.txt_message);
        ImageView img_delete = view.findViewById(R.id.img_delete);

        // position indexes data, the same list getCount measures, not ArrayAdapter's own list.
        final StudentDisciplinary item = data.get(position);


        // RegDate is converted by DateHelper.ToJalaliStr before the item text is appended.
        content.setText(DateHelper.ToJalaliStr(item.RegDate) + " - " + item.ItemInfo);

        // The message line is hidden rather than left empty when the record has no server message.
        if (CommonUtil.isEmpty(item.Api_Message)) {
            txt_message.setVisibility(View.GONE);
        } else {
            txt_message.setText(item.Api_Message);
            txt_message.setVisibility(View.VISIBLE);
        }

        vwstudents s = GetStudent(item.StudentId);
        txtName.setText(s.FirstName + " " + s.LastName);

        // The record rides on the button's tag so the click handler acts on the row it belongs to.
        img_delete.setTag(item);

        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final StudentDisciplinary eval = (StudentDisciplinary) v.getTag();

                android.app.AlertDialog.Builder Dlg = new android.app.AlertDialog.Builder(v.getContext())
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle("اطلاع")
                        .setMessage("آیا از حذف این مورد رفتاری مطمئن هستید ؟")
                        .setPositiveButton("حذف مورد رفتاری", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                StudentDisciplinaryService  service = new StudentDisciplinaryService(v.getContext());
                                // Deletes by the generated tableId, then reloads the whole group.
                                // Any active filter text is therefore dropped from the shown list.
                                service.DeleteStudentDisciplinary(eval.tableId);
                                data = service.GetGroupStudentDisciplinary(GroupId);
                                StudentDisciplinaryAdapter.this.notifyDataSetChanged();
                                // Called after the reload so the fragment's counts include the
                                // deletion.
                                Fragment.ReloadNumberInfo();
                            }
                        })
                        .setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                Dlg.show();
            }
        });

        return view;
    }


}
