/*
 * Lists disciplinary records grouped for upload, as RecyclerView rows of groups followed by one
 * footer with today's totals, and sends a chosen group's records to the server. The constructor
 * loads the groups from UploadGroupedModelService and appends a sentinel item, so the last
 * position is the footer. Tapping a row's upload or warning icon builds one JSON body with
 * DisciplinaryProvider and posts it through Volley. The reply's outcome for each id is stored
 * through StudentDisciplinaryService, the row's icons are switched, and a local reload broadcast
 * is sent. The context and request queue are only captured in onCreateViewHolder, so the upload
 * path relies on a holder having been created first.
 */
package com.norlevel.app.Disciplinary.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.norlevel.app.Disciplinary.Entity.StudentDisciplinary;
import com.norlevel.app.Disciplinary.Service.StudentDisciplinaryService;
import com.norlevel.app.Disciplinary.UI.DisciplinaryItemDetailActivity;
import com.norlevel.app.Disciplinary.UI.DisciplinaryItemDetailFragment;
import com.norlevel.app.Disciplinary.UI.DisciplinaryItemListActivity;
import com.norlevel.app.R;
import com.norlevel.app.Shared.Model.UploadGroupedModel;
import com.norlevel.app.Shared.Service.UploadGroupedModelService;
import com.norlevel.app.util.DateHelper;
import com.norlevel.app.util.PrefManager;
import com.norlevel.app.util.RequestQueueSingleton;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisciplinaryGroupRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // View types: group rows, then a single footer row at the end of the list
    private static final int CELL = 0;
    private static final int FOOTER = 1;
    /**
     * The list screen; two-pane mode uses it to reach the fragment manager.
     */
    private final DisciplinaryItemListActivity mParentActivity;
    /**
     * True when details open beside the list on the same screen; chooses a fragment swap over
     * starting a new activity.
     */
    private final boolean mTwoPane;
    /**
     * Set from RequestQueueSingleton in onCreateViewHolder and null before then; UploadListBulk
     * adds its request here.
     */
    RequestQueue requestQueue;
    private UploadGroupedModelService service;
    /**
     * Today's totals: Uploaded and noneUpload decide what the footer shows.
     */
    private UploadGroupedModel ITEMS_TODAY;
    /**
     * Group rows followed by the footer sentinel; its size is what getItemCount reports.
     */
    private List<UploadGroupedModel> ITEMS;
    private List<UploadGroupedModel> All_ITEMS;
    /**
     * The parent's context from onCreateViewHolder, used by the services, preferences and
     * broadcast in the upload path.
     */
    private Context context;

    public DisciplinaryGroupRecyclerViewAdapter(DisciplinaryItemListActivity parent, boolean twoPane) {
        service = new UploadGroupedModelService(parent.getContext(), "StudentDisciplinary");
        ITEMS_TODAY = service.ITEMS_TODAY();
        ITEMS = service.ITEMS();
        All_ITEMS = service.ALL_ITEMS();
        // The sentinel is added to the list the service returned and must stay last, because
        // getItemViewType treats the final position as the footer; "-1" and -1 keep it apart from
        // real groups.
        UploadGroupedModel footerItem = new UploadGroupedModel();
        footerItem.groupId = "-1";
        footerItem.mapId = -1;
        ITEMS.add(footerItem);

        mParentActivity = parent;
        mTwoPane = twoPane;
    }

    @Override
    public int getItemViewType(int position) {
        // With three groups plus the sentinel, size is 4: positions 0 to 2 are CELL and 3 is
        // FOOTER.
        if (position < ITEMS.size() - 1)
            return CELL;
        else
            return FOOTER;
    }

    /**
     * Sends all of a group's records in one POST and sorts each returned id into success or error.
     * Then it switches the row to the tick or the warning and broadcasts a reload. The id lists
     * are final so the anonymous listener can fill them, and the record list is kept so the reply
     * can be checked against the number of records sent.
     */
    private void UploadListBulk(String groupId, final groupItemViewHolder groupHolder) {
        final StudentDisciplinaryService studentDisciplinaryService = new StudentDisciplinaryService(context);
        final List<StudentDisciplinary> items = studentDisciplinaryService.GetGroupStudentDisciplinary(groupId);
        final List<Integer> ErrorApiIds = new ArrayList<>();
        final List<Integer> SuccessApiIds = new ArrayList<>();
        final List<Integer> AllApiIds = new ArrayList<>();
        PrefManager prefManager = new PrefManager(context);
        String url = PrefManager.GetDefaultHostUrl() + "api/StudentEvaluationDisiplinaryListSave";
        // The body carries the user's token and role from PrefManager, plus one entry per record
        // keyed by its tableId as MapId.
        JSONObject jsonObject = DisciplinaryProvider.GetStudentDisciplinaryListJson(items, prefManager.UserToken(), prefManager.RoleType());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    StudentDisciplinaryService localService = new StudentDisciplinaryService(context);
                    // The reply holds an Items array; each entry pairs one Message with the MapIds
                    // it applies to, so one message can cover many records.
                    JSONArray responseItems = response.getJSONArray("Items");
                    for (int i = 0; i < responseItems.length(); i ++) {
                        JSONObject jsonObject = responseItems.getJSONObject(i);
                        String message = jsonObject.getString("Message");
                        JSONArray mapIds = jsonObject.getJSONArray("MapIds");
                        for (int j = 0;j < mapIds.length(); j ++) {
                            Integer itemMapId = mapIds.getInt(j);
                            AllApiIds.add(itemMapId);
                            // An empty message or "ok" in any letter case counts as success; any
                            // other text is stored on the record as its error.
                            if (!TextUtils.isEmpty(message) && !message.toLowerCase().equals("ok")) {
                                localService.SetApiMessage(itemMapId, message);
                                ErrorApiIds.add(itemMapId);
                            } else {
                                // On success the current date is saved as the upload state and any
                                // earlier error message is cleared, so a retried record loses its
                                // old error.
                                localService.SetUploadState(itemMapId, DateHelper.GetCurrentDate());
                                localService.SetApiMessage(itemMapId, null);
                                SuccessApiIds.add(itemMapId);
                            }
                        }
                    }

                    // Example: three records sent; the reply has "OK" for ids 1 and 2 and another
                    // message for id 3. All three ids are counted and two succeed, so the warning
                    // shows. If the reply names a different number of ids than were sent, no icon
                    // changes here and only the broadcast follows.
                    if (AllApiIds.size() == items.size()) {
                        if (SuccessApiIds.size() == items.size()) {
                            groupHolder.mUploadImageView.setVisibility(View.GONE);
                            groupHolder.mUploadLoadingView.setVisibility(View.GONE);
                            groupHolder.mUploadWarningView.setVisibility(View.GONE);
                            groupHolder.mUploadApplyView.setVisibility(View.VISIBLE);
                        } else {
                            groupHolder.mUploadImageView.setVisibility(View.GONE);
                            groupHolder.mUploadLoadingView.setVisibility(View.GONE);
                            groupHolder.mUploadApplyView.setVisibility(View.GONE);
                            groupHolder.mUploadWarningView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Sent after every handled reply, so a listener can refresh the counts
                    // whatever the outcome.
                    reLoadList();
                } catch (JSONException | SQLException e) {
                    e.printStackTrace();
                    // As on a network failure: the warning offers the retry.
                    groupHolder.mUploadLoadingView.setVisibility(View.GONE);
                    groupHolder.mUploadWarningView.setVisibility(View.VISIBLE);
                    reLoadList();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure shows only the warning; its click listener runs the
                // same upload again, so it works as the retry.
                System.out.println(error.getMessage());
                groupHolder.mUploadImageView.setVisibility(View.GONE);
                groupHolder.mUploadLoadingView.setVisibility(View.GONE);
                groupHolder.mUploadApplyView.setVisibility(View.GONE);
                groupHolder.mUploadWarningView.setVisibility(View.VISIBLE);
                reLoadList();
            }
        });
        // A 5000 ms timeout with zero retries means a single attempt; a timeout arrives in
        // onErrorResponse.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Broadcasts the "disciplinaryentrynewitem" action through LocalBroadcastManager, so only
     * receivers in this process get it.
     */
    private void reLoadList() {
        Intent intent = new Intent("disciplinaryentrynewitem");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every holder creation overwrites the shared context and queue, and the upload code reads
        // these fields.
        context = parent.getContext();
        requestQueue = RequestQueueSingleton.getInstance(context).getRequestQueue(context);
        View view;
        RecyclerView.ViewHolder viewHolder = null;

        // There is no default branch, because getItemViewType returns only CELL or FOOTER; any
        // other value would return a null holder.
        switch (viewType) {
            case CELL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.uploadlist_item_content, parent, false);
                viewHolder = new groupItemViewHolder(view);
                break;
            case FOOTER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.uploadlist_footer_tem_content, parent, false);
                viewHolder = new footerViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        switch (holder.getItemViewType()) {
            case CELL:
                final groupItemViewHolder groupHolder = (groupItemViewHolder) holder;
                final UploadGroupedModel group = ITEMS.get(position);

                groupHolder.mIdView.setText(group.groupId);
                groupHolder.mContentView.setText(group.title);

                // Holders are recycled, so each bind resets the row to the upload icon; otherwise
                // a row could show another group's tick, warning or spinner.
                groupHolder.mUploadImageView.setVisibility(View.VISIBLE);
                groupHolder.mUploadLoadingView.setVisibility(View.GONE);
                groupHolder.mUploadApplyView.setVisibility(View.GONE);
                groupHolder.mUploadWarningView.setVisibility(View.GONE);
                // The upload icon and the warning icon both hide every state view, show the
                // spinner and start the same upload for this group.
                groupHolder.mUploadImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        groupHolder.mUploadImageView.setVisibility(View.GONE);
                        groupHolder.mUploadApplyView.setVisibility(View.GONE);
                        groupHolder.mUploadWarningView.setVisibility(View.GONE);
                        groupHolder.mUploadLoadingView.setVisibility(View.VISIBLE);
                        UploadListBulk(group.groupId, groupHolder);
                    }
                });
                groupHolder.mUploadWarningView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        groupHolder.mUploadImageView.setVisibility(View.GONE);
                        groupHolder.mUploadApplyView.setVisibility(View.GONE);
                        groupHolder.mUploadWarningView.setVisibility(View.GONE);
                        groupHolder.mUploadLoadingView.setVisibility(View.VISIBLE);
                        UploadListBulk(group.groupId, groupHolder);
                    }
                });
                // The sent and not-sent counts come from the group model and are shown as prefixed
                // labels.
                groupHolder.mUploadedView.setText("ارسال شده : " + group.Uploaded);
                groupHolder.mUnUploadedView.setText("ارسال نشده : " + group.noneUpload);

                // The group is stored as the tag so the one shared click listener can tell which
                // group was tapped.
                groupHolder.mContentView.setTag(group);
                groupHolder.mContentView.setOnClickListener(mOnClickListener);
                break;
            case FOOTER:
                final footerViewHolder footerHolder = (footerViewHolder) holder;
                UploadGroupedModel footerItem = ITEMS.get(position);

                // When today's noneUpload is zero, the all-action line shows its fixed message;
                // otherwise it is hidden. The footer item's title is set in both cases.
                if (ITEMS_TODAY.noneUpload == 0) {
                    footerHolder.mAllActionView.setVisibility(View.VISIBLE);
                    footerHolder.mAllActionView.setText("هیچ رکورد آفلاینی برای ارسال موجود نمی باشد");
                    footerItem.title = "هیچ رکورد آفلاینی برای ارسال موجود نمی باشد";
                } else {
                    footerHolder.mAllActionView.setVisibility(View.GONE);
                    footerItem.title = "  تعداد موارد موفق ثبت شده امروز : " + ITEMS_TODAY.noneUpload;
                }
                // The today line shows only when today's Uploaded count is above zero, and its
                // text includes that count.
                if (ITEMS_TODAY.Uploaded == 0)
                    footerHolder.mTodayActionView.setVisibility(View.GONE);
                else {
                    footerHolder.mTodayActionView.setVisibility(View.VISIBLE);
                    footerHolder.mTodayActionView.setText("  تعداد موارد موفق ثبت شده امروز : " + ITEMS_TODAY.Uploaded);
                }

                // When both lines are hidden, the whole footer view is hidden too.
                if (footerHolder.mAllActionView.getVisibility() == View.GONE && footerHolder.mTodayActionView.getVisibility() == View.GONE)
                    footerHolder.itemView.setVisibility(View.GONE);

                footerHolder.mAllActionView.setTag(footerItem);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the footer sentinel.
        return ITEMS.size();
    }

    /**
     * Opens the tapped group's details, passing its groupId as "item_id". In two-pane mode it
     * replaces the fragment in the detail container; otherwise it starts
     * DisciplinaryItemDetailActivity.
     */
    private final View.OnClickListener mOnClickListener = view -> {
        UploadGroupedModel item = (UploadGroupedModel) view.getTag();
        if (DisciplinaryGroupRecyclerViewAdapter.this.mTwoPane) {
            Bundle arguments = new Bundle();
            arguments.putString("item_id", item.groupId);
            DisciplinaryItemDetailFragment fragment = new DisciplinaryItemDetailFragment();
            fragment.setArguments(arguments);
            DisciplinaryGroupRecyclerViewAdapter.this.mParentActivity.getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.educationitem_detail_container, fragment)
                    .commit();
        } else {
            Context context = view.getContext();
            Intent intent = new Intent(context, DisciplinaryItemDetailActivity.class);
            intent.putExtra("item_id", item.groupId);
            context.startActivity(intent);
        }
    };

    /**
     * Row views for one group. Each state change shows one of the upload image, loading, tick or
     * warning views and hides the others.
     */
    class groupItemViewHolder extends RecyclerView.ViewHolder {

        final TextView mIdView;
        final TextView mContentView;
        final ImageView mUploadImageView;
        final LottieAnimationView mUploadLoadingView;
        final LottieAnimationView mUploadApplyView;
        final LottieAnimationView mUploadWarningView;
        final TextView mUploadedView;
        final TextView mUnUploadedView;

        groupItemViewHolder(View view) {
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
     * Footer views: the today line shows today's uploaded count, and the all-action line shows a
     * message when nothing is pending.
     */
    class footerViewHolder extends RecyclerView.ViewHolder {

        final TextView mTodayActionView;
        final TextView mAllActionView;
        ViewGroup parent;

        footerViewHolder(View view) {
            super(view);
            mTodayActionView = view.findViewById(R.id.txt_today_action);
            mAllActionView = view.findViewById(R.id.txt_all_action);
        }
    }
}
