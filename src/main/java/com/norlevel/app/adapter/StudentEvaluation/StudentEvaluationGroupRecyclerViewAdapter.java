/*
 * Shows each upload group of offline student evaluations as a row with sent and unsent counts,
 * plus one footer row with today's totals. A row's upload or warning icon calls UploadListBulk,
 * which posts the whole group in one Volley request. The response sets each record's upload state
 * or server message, switches the row to a success or warning animation, and fires a local
 * broadcast so the list can be rebuilt. context and requestQueue are set in onCreateViewHolder, so
 * uploads depend on a holder having been created first. Tapping a row's title opens that group's
 * detail in the side pane or in a new activity.
 */
package com.norlevel.app.adapter.StudentEvaluation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norlevel.app.R;
import com.norlevel.app.Shared.Model.UploadGroupedModel;
import com.norlevel.app.Shared.Service.UploadGroupedModelService;
import com.norlevel.app.dbEntity.StudentEvaluation;
import com.norlevel.app.dbService.StudentEvaluationService;
import com.norlevel.app.ui.EducationItemDetailActivity;
import com.norlevel.app.ui.EducationItemDetailFragment;
import com.norlevel.app.ui.EducationItemListActivity;
import com.norlevel.app.util.DateHelper;
import com.norlevel.app.util.PrefManager;
import com.norlevel.app.util.RequestQueueSingleton;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentEvaluationGroupRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Host screen, used only for its context and, in two-pane mode, its fragment manager.
     */
    private final EducationItemListActivity mParentActivity;
    /**
     * Selects where mOnClickListener shows a group's detail: true replaces the detail fragment,
     * false starts a new activity.
     */
    private final boolean mTwoPane;

    /**
     * Rows to display: one entry per group plus the footer sentinel at the end, so its size is the
     * item count.
     */
    private List<UploadGroupedModel> ITEMS;
    private List<UploadGroupedModel> All_ITEMS;
    /**
     * Today's sent and unsent totals, read only by the footer binding.
     */
    private UploadGroupedModel ITEMS_TODAY;

    private UploadGroupedModelService service;


    /**
     * View type numbers returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    static final int TYPE_CELL = 0;
    static final int TYPE_FOOTER = 1;

    /**
     * Taken from the parent in onCreateViewHolder and used by the upload and broadcast code.
     */
    private Context context;
    /**
     * Shared Volley queue, also set in onCreateViewHolder; UploadListBulk adds to it, so it is
     * null until a holder exists.
     */
    RequestQueue requestQueue;

    /**
     * Loads the grouped rows and today's totals for the "StudentEvaluation" key once, so later
     * data changes show only in a new adapter.
     */
    public  StudentEvaluationGroupRecyclerViewAdapter(EducationItemListActivity parent, boolean twoPane)
    {
        service = new UploadGroupedModelService(parent.getContext(),"StudentEvaluation");
        ITEMS_TODAY = service.ITEMS_TODAY();
        ITEMS = service.ITEMS();
        All_ITEMS = service.ALL_ITEMS();
        // Appends a sentinel with groupId "-1" and mapId -1 as the last row; getItemViewType
        // treats that last position as the footer, and the footer binding writes its title.
        UploadGroupedModel model = new UploadGroupedModel();
        model.groupId = "-1";
        model.mapId = -1;
        ITEMS.add(model);
        mParentActivity = parent;
        mTwoPane = twoPane;

    }

    @Override
    public int getItemViewType(int position)
    {
        // The last item is the footer placeholder added in the constructor
        return (position < ITEMS.size() - 1 ) ? TYPE_CELL : TYPE_FOOTER;
    }

    private void UploadList(final String groupId, final groupItemViewHolder group_holder)
    {
        final List<StudentEvaluation> records = new StudentEvaluationService(context).GetGroupStudentEvaluation(groupId);
        final List<Integer> ErrorItems = new ArrayList<>();
        final List<Integer> SuccessItems = new ArrayList<>();
        final List<Integer> items = new ArrayList<>();

        final PrefManager prefManager = new PrefManager(context);
        String url = PrefManager.GetDefaultHostUrl() + "api/StudentEvaluationSave";

        for (final StudentEvaluation Model : records)
        {
            JSONObject insertedData = StudentEvaluationProvider.GetStudentEducationJson(Model,prefManager.UserToken(),prefManager.RoleType());
            JsonObjectRequest jsonObjectRequest ;
            jsonObjectRequest= new JsonObjectRequest(Request.Method.POST, url, insertedData, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    try
                    {
                        String message = response.getString("Message");
                        Integer mapId = Integer.valueOf(response.getString("MapId"));

                        StudentEvaluationService service = new StudentEvaluationService(context);



                        items.add(mapId);

                        if (TextUtils.isEmpty(message) )
                        {
                            service.SetUploadState(mapId, DateHelper.GetCurrentDate());
                            service.SetApiMessage(mapId,null);
                            SuccessItems.add(mapId);

                        }
                        else
                        {
                            service.SetApiMessage(mapId,message);
                            ErrorItems.add(mapId);
                        }

                        if (items.size() == records.size())
                        {
                            if (SuccessItems.size() == records.size())
                            {
                                group_holder.mUploadImageView.setVisibility(View.GONE);
                                group_holder.mUploadLoadingView.setVisibility(View.GONE);
                                group_holder.mUploadWarningView.setVisibility(View.GONE);
                                group_holder.mUploadApplyView.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                group_holder.mUploadImageView.setVisibility(View.GONE);
                                group_holder.mUploadLoadingView.setVisibility(View.GONE);
                                group_holder.mUploadApplyView.setVisibility(View.GONE);
                                group_holder.mUploadWarningView.setVisibility(View.VISIBLE);
                            }
                            reLoadList();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    catch (SQLException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    System.out.println(error.getMessage());
                    ErrorItems.add(Model.mapId);
                    if (ErrorItems.size() + SuccessItems.size() == records.size())
                    {
                        group_holder.mUploadImageView.setVisibility(View.GONE);
                        group_holder.mUploadLoadingView.setVisibility(View.GONE);
                        group_holder.mUploadApplyView.setVisibility(View.GONE);
                        group_holder.mUploadWarningView.setVisibility(View.VISIBLE);
                        reLoadList();
                    }
                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);

        }
    }

    /**
     * Sends all of a group's stored evaluations in one POST and matches the per-record results in
     * the reply back to the local rows.
     */
    private void UploadListBulk(final String groupId, final groupItemViewHolder group_holder)
    {
        // Records are read when the upload starts, so the reply is checked against this snapshot's
        // size.
        final List<StudentEvaluation> records = new StudentEvaluationService(context).GetGroupStudentEvaluation(groupId);
        final List<Integer> ErrorItems = new ArrayList<>();
        final List<Integer> SuccessItems = new ArrayList<>();
        final List<Integer> items = new ArrayList<>();

        final PrefManager prefManager = new PrefManager(context);
        String url = PrefManager.GetDefaultHostUrl() + "api/StudentEvaluationListSave";

        // The body holds token and role once, plus one object per record, as built by
        // StudentEvaluationProvider.
        JSONObject insertedData = StudentEvaluationProvider.GetStudentEducationListJson(records,prefManager.UserToken(),prefManager.RoleType());
        JsonObjectRequest jsonObjectRequest ;
        jsonObjectRequest= new JsonObjectRequest(Request.Method.POST, url, insertedData, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    StudentEvaluationService service = new StudentEvaluationService(context);
                    // The reply lists result entries under "Items", each pairing one "Message"
                    // with the "MapIds" it applies to.
                    JSONArray jsonArray = response.getJSONArray("Items");
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject itemResponse = jsonArray.getJSONObject(i);

                        String message = itemResponse.getString("Message");
                        JSONArray mapIds = itemResponse.getJSONArray("MapIds");
                        for (int j = 0; j < mapIds.length(); j++)
                        {
                            Integer mapId = mapIds.getInt(j);
                            items.add(mapId);
                            // An empty message or "ok" in any letter case counts as success. The
                            // record gets today's upload date and its stored message is cleared.
                            // Any other text is saved as that record's error.
                            if (TextUtils.isEmpty(message) || message.toLowerCase().equals("ok"))
                            {
                                service.SetUploadState(mapId, DateHelper.GetCurrentDate());
                                service.SetApiMessage(mapId,null);
                                SuccessItems.add(mapId);

                            }
                            else
                            {
                                service.SetApiMessage(mapId,message);
                                ErrorItems.add(mapId);
                            }

                        }
                    }


                        // Icons change only if the reply named as many ids as were sent. Example:
                        // 4 records, with "ok" for [1,2] and another message for [3,4], gives
                        // items 4 and successes 2, so the warning animation is shown.
                        if (items.size() == records.size())
                        {
                            if (SuccessItems.size() == records.size())
                            {
                                group_holder.mUploadImageView.setVisibility(View.GONE);
                                group_holder.mUploadLoadingView.setVisibility(View.GONE);
                                group_holder.mUploadWarningView.setVisibility(View.GONE);
                                group_holder.mUploadApplyView.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                group_holder.mUploadImageView.setVisibility(View.GONE);
                                group_holder.mUploadLoadingView.setVisibility(View.GONE);
                                group_holder.mUploadApplyView.setVisibility(View.GONE);
                                group_holder.mUploadWarningView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Broadcasts even when the counts don't match, so the list is rebuilt from
                        // the database either way.
                        reLoadList();
                } catch (JSONException | SQLException e) {
                    e.printStackTrace();
                    // The rebuilt list shows the row's upload icon again, so the group can be resent.
                    reLoadList();
                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                System.out.println(error.getMessage());
                group_holder.mUploadImageView.setVisibility(View.GONE);
                group_holder.mUploadLoadingView.setVisibility(View.GONE);
                group_holder.mUploadApplyView.setVisibility(View.GONE);
                group_holder.mUploadWarningView.setVisibility(View.VISIBLE);
                reLoadList();
            }
        });
        // 5000 ms timeout with 0 retries, so a slow server fails once rather than resending the
        // group.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);


    }
    
    /**
     * Sends the "educationentrynewitem" action through LocalBroadcastManager. It stays inside the
     * app, and what it reloads depends on the receivers registered for that action.
     */
    private  void reLoadList()
    {
        Intent localIntent = new Intent("educationentrynewitem");
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Keeps the parent's context and the shared queue for later uploads and broadcasts.
        context = parent.getContext();
        RequestQueueSingleton requestQueueSingleton = RequestQueueSingleton.getInstance(context);
        requestQueue = requestQueueSingleton.getRequestQueue(context);
        RecyclerView.ViewHolder vh = null;
        switch (viewType)
        {
            case TYPE_CELL:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.uploadlist_item_content, parent, false);
                vh = new groupItemViewHolder(view);
                break;
            case TYPE_FOOTER:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.uploadlist_footer_tem_content, parent, false);
                vh = new footerViewHolder(view1);
                break;
        }
        return vh;
    }

    /**
     * Holders are recycled, so each cell bind resets the icons to the plain upload state.
     * Otherwise a reused row could keep another group's spinner or result.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        switch (holder.getItemViewType())
        {
            case TYPE_CELL:
                final groupItemViewHolder group_holder = (groupItemViewHolder) holder;
                final UploadGroupedModel group = ITEMS.get(position);
                group_holder.mIdView.setText(group.groupId);
                group_holder.mContentView.setText(group.title);
                group_holder.mUploadImageView.setVisibility(View.VISIBLE);
                group_holder.mUploadLoadingView.setVisibility(View.GONE);
                group_holder.mUploadApplyView.setVisibility(View.GONE);
                group_holder.mUploadWarningView.setVisibility(View.GONE);



                // The upload icon and the warning icon both show the loading animation and start
                // the same bulk upload, so a failed group can be resent from its warning.
                group_holder.mUploadImageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        group_holder.mUploadImageView.setVisibility(View.GONE);
                        group_holder.mUploadApplyView.setVisibility(View.GONE);
                        group_holder.mUploadWarningView.setVisibility(View.GONE);
                        group_holder.mUploadLoadingView.setVisibility(View.VISIBLE);
                        UploadListBulk(group.groupId,group_holder);
                    }
                });

                group_holder.mUploadWarningView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        group_holder.mUploadImageView.setVisibility(View.GONE);
                        group_holder.mUploadApplyView.setVisibility(View.GONE);
                        group_holder.mUploadWarningView.setVisibility(View.GONE);
                        group_holder.mUploadLoadingView.setVisibility(View.VISIBLE);
                        UploadListBulk(group.groupId,group_holder);
                    }
                });

                group_holder.mUploadedView.setText("ارسال شده : " + String.valueOf(group.Uploaded));
                group_holder.mUnUploadedView.setText("ارسال نشده : " + String.valueOf(group.noneUpload));
                // The group is stored as the title's tag so the shared mOnClickListener can read
                // which group was tapped.
                group_holder.mContentView.setTag(group);
                group_holder.mContentView.setOnClickListener(mOnClickListener);
                break;
            case TYPE_FOOTER:
                final footerViewHolder footer_holder = (footerViewHolder) holder;
                final UploadGroupedModel model = ITEMS.get(position);
                // The footer reads only ITEMS_TODAY. Its all-action text is shown when the unsent
                // count is 0. The today text is shown when the sent count is nonzero, and it also
                // writes a title into the sentinel model.
                if (ITEMS_TODAY.noneUpload == 0)
                {
                    footer_holder.mAllActionView.setVisibility(View.VISIBLE);
                    footer_holder.mAllActionView.setText("هیچ رکورد آفلاینی برای ارسال موجود نمی باشد");
                    model.title = "هیچ رکورد آفلاینی برای ارسال موجود نمی باشد";
                }
                else
                {
                    footer_holder.mAllActionView.setVisibility(View.GONE);
                    model.title = "  تعداد موارد موفق ثبت شده امروز : " + ITEMS_TODAY.noneUpload;
                }
                if (ITEMS_TODAY.Uploaded == 0)
                {
                    footer_holder.mTodayActionView.setVisibility(View.GONE);

                }
                else
                {
                    footer_holder.mTodayActionView.setVisibility(View.VISIBLE);
                    footer_holder.mTodayActionView.setText("  تعداد موارد موفق ثبت شده امروز : " + ITEMS_TODAY.Uploaded);
                }
                // When both texts are hidden, the footer's whole row is hidden as well.
                if (footer_holder.mAllActionView.getVisibility() == View.GONE && footer_holder.mTodayActionView.getVisibility() == View.GONE)
                {
                    footer_holder.itemView.setVisibility(View.GONE);
                }
                footer_holder.mAllActionView.setTag(model);
                break;

        }
    }

    @Override
    public int getItemCount() {
        return ITEMS.size();
    }



    /**
     * Holds one group row: its id and title, the static upload icon, the three Lottie states
     * (loading, applied, warning), and the sent and unsent count texts.
     */
    class groupItemViewHolder extends RecyclerView.ViewHolder

    {

        final TextView mIdView;
        final TextView mContentView;
        final ImageView mUploadImageView;
        final LottieAnimationView mUploadLoadingView;
        final LottieAnimationView mUploadApplyView;
        final LottieAnimationView mUploadWarningView;
        final TextView mUploadedView;
        final TextView mUnUploadedView;

        groupItemViewHolder(View view)
        {
            super(view);
            mIdView = view.findViewById(R.id.id_text);
            mContentView = view.findViewById(R.id.content);
            mUploadImageView = view.findViewById(R.id.upload_image);
            mUploadLoadingView = view.findViewById(R.id.upload_loading);
            mUploadApplyView = view.findViewById(R.id.upload_Apply);
            mUploadWarningView = view.findViewById(R.id.upload_warning);
            mUploadedView = view.findViewById(R.id.uploaded_text);
            mUnUploadedView = view.findViewById(R.id.unuploaded_text);
        }
    }

    /**
     * Holds the footer's two summary texts, filled from ITEMS_TODAY in onBindViewHolder.
     */
    class  footerViewHolder extends RecyclerView.ViewHolder
    {

        final TextView mTodayActionView;
        final TextView mAllActionView;
        ViewGroup parent;
        footerViewHolder(View view)
        {
            super(view);
            mTodayActionView = view.findViewById(R.id.txt_today_action);
            mAllActionView = view.findViewById(R.id.txt_all_action);
        }
    }

    /**
     * One listener shared by every row title. It reads the group from the view's tag and passes
     * its groupId under "item_id" to the detail fragment or activity.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            UploadGroupedModel item = (UploadGroupedModel) view.getTag();
            if (mTwoPane)
            {
                Bundle arguments = new Bundle();
                arguments.putString("item_id", item.groupId);
                EducationItemDetailFragment fragment = new EducationItemDetailFragment();
                fragment.setArguments(arguments);
                mParentActivity.getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.educationitem_detail_container, fragment)
                        .commit();

            }
            else
            {
                Context context = view.getContext();
                Intent intent = new Intent(context, EducationItemDetailActivity.class);
                intent.putExtra("item_id", item.groupId);
                context.startActivity(intent);

            }
        }
    };
}
