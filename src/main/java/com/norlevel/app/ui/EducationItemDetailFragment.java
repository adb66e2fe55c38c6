/*
 * Shows the detail screen for one group of uploaded student evaluations. onCreate finds the group
 * whose groupId matches the ARG_ITEM_ID argument and sets the host activity's title from it.
 * onCreateView switches the layout to right-to-left and, only when a group was found, binds a
 * StudentEvaluationAdapter to the list and shows the item count. ReloadNumberInfo refreshes that
 * count and depends on the adapter that setupListView creates.
 */
package com.norlevel.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norlevel.app.R;
import com.norlevel.app.Shared.Model.UploadGroupedModel;
import com.norlevel.app.Shared.Service.UploadGroupedModelService;
import com.norlevel.app.adapter.StudentEvaluation.StudentEvaluationAdapter;
import com.norlevel.app.util.FormatHelper;
import com.norlevel.app.util.SystemUtility;

import java.util.ArrayList;
import java.util.List;

public class EducationItemDetailFragment extends Fragment {
    /**
     * Argument key whose value is compared against each UploadGroupedModel's groupId.
     */
    public static final String ARG_ITEM_ID = "item_id";

    private UploadGroupedModel mItem;
    private StudentEvaluationAdapter adapter;
    private UploadGroupedModelService service;
    View rootView;
    ListView lvList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItem = null;
        // The service is created on every onCreate under the "StudentEvaluation" key.
        // getArguments() must be non-null, because containsKey is called on it next.
        service = new UploadGroupedModelService(this.getContext(), "StudentEvaluation");
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            final String itemId = getArguments().getString(ARG_ITEM_ID);

            // service.ITEMS() is cast to ArrayList, so it has to return that type. Each group is
            // kept only when its groupId equals the requested id.
            List<UploadGroupedModel> filtered = SystemUtility.filter((ArrayList<UploadGroupedModel>) service.ITEMS(), new SystemUtility.IPredicate<UploadGroupedModel>() {
                @Override
                public boolean apply(UploadGroupedModel next) {
                    return next.groupId.equals(itemId);
                }
            });

            // Only the first match is used. With no match, mItem stays null, and both the list
            // setup and the count text are skipped.
            if (filtered.size() > 0)
                mItem = filtered.get(0);

            EducationItemDetailActivity activity = ((EducationItemDetailActivity)getActivity());
            // The host must be an EducationItemDetailActivity or the cast fails. The title is the
            // fixed fallback text when no group matched, and otherwise the group's title with its
            // digits passed through FormatHelper.toPersianNumber.
            activity.setActionBarTitle(mItem == null ? "اطلاعات ارسال شده است" : FormatHelper.toPersianNumber(mItem.title));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only a left-to-right decor view is switched to right-to-left. Any other direction is
        // left as it is.
        if (getActivity().getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        rootView = inflater.inflate(R.layout.educationitem_detail, container, false);

        // The list and its count are set up only for a found group, so with no group the layout is
        // shown with no adapter attached.
        if (mItem != null) {
            lvList = rootView.findViewById(R.id.lst_items);
            setupListView(rootView);
        }

        return rootView;
    }

    public void ReloadNumberInfo() {
        TextView Info = rootView.findViewById(R.id.txt_item_detail);
        // The count comes from adapter.getCount(), so this method needs setupListView to have
        // created the adapter first. It is public, so it can be called again to refresh the
        // number.
        Info.setText(" تعداد موارد ثبت شده  " + FormatHelper.toPersianNumber(String.valueOf(adapter.getCount())) + " آیتم");
    }

    private void setupListView(View view) {
        // The adapter is created once and reused if the view is recreated. It receives this
        // fragment along with the group id.
        if (adapter == null) {
            adapter = new StudentEvaluationAdapter(getContext(), mItem.groupId,this);
        }

        lvList.setAdapter(adapter);

        // The count text is filled right after the adapter is attached, so it matches the initial
        // list.
        ReloadNumberInfo();
    }
}
