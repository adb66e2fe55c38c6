/*
 * Reads upload-status summaries for one local table through the shared ORMLite helper and turns
 * them into UploadGroupedModel objects. refreshList requests group id, title and register date
 * with two SUM counts, newest date first, and fills two lists: every group, and only groups that
 * still have pending rows. refreshList_today sums the same counts over rows registered today into
 * one item. The accessors query lazily on first call and then return cached results;
 * HasOfflineRecords separately counts pending rows in two fixed tables.
 */
package com.norlevel.app.Shared.Service;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norlevel.app.Shared.Model.UploadGroupedModel;
import com.norlevel.app.dbEntity.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UploadGroupedModelService implements Serializable {

    String tableName ;
    Context ctx;
    private DatabaseHelper databaseHelper = null;

    /**
     * Leaves tableName null; only HasOfflineRecords, which names its own tables, works without it.
     */
    public UploadGroupedModelService(Context ctx){
        this.ctx = ctx;
        ITEMS = new ArrayList<UploadGroupedModel>();
        ALL_ITEMS = new ArrayList<UploadGroupedModel>();

    }
    public UploadGroupedModelService(Context ctx, String tableName){
        this.ctx = ctx;
        this.tableName = tableName ;
        ITEMS = new ArrayList<UploadGroupedModel>();
        ALL_ITEMS = new ArrayList<UploadGroupedModel>();

    }
    /**
     * Obtains the ORMLite helper on first use and reuses it for every later query.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(ctx, DatabaseHelper.class);
        }

        return databaseHelper;
    }
    /**
     * لیست کل رکوردهای یک جدول برای نمایش در یک لیست گروه بندی شده
     *
     */
    List<UploadGroupedModel> ITEMS;
    List<UploadGroupedModel> ALL_ITEMS;
    UploadGroupedModel TODAY_ITEM;
    Cursor columnsDistinct;
    Cursor columnsDistinct_today;

    public void refreshList() {
        // Each SUM(CASE ...) counts one side of upload_time being null: a group of three rows with
        // one uploaded gives noneUpload 2 and Uploaded 1.
        columnsDistinct = getHelper().ReturnsColumnsDistinct(tableName,
                " group_id , group_title,register_date ",
                " , SUM(CASE WHEN upload_time IS NULL THEN 1  ELSE 0 END)  noneUpload  , SUM(CASE WHEN upload_time IS NOT NULL THEN 1  ELSE 0 END)  Uploaded ",
                " register_date DESC");
        // Clearing both lists first makes a repeated refresh replace the previous results instead
        // of appending to them.
        ITEMS.clear();
        ALL_ITEMS.clear();
        while (columnsDistinct.moveToNext()) {
            int itemGroupIdIndex = columnsDistinct.getColumnIndexOrThrow("group_id");
            String itemGroupId = columnsDistinct.getString(itemGroupIdIndex);

            int itemTitleIndex = columnsDistinct.getColumnIndexOrThrow("group_title");
            String itemTitle = columnsDistinct.getString(itemTitleIndex);

            int itemNoneUploadIndex = columnsDistinct.getColumnIndexOrThrow("noneUpload");
            int itemNoneUpload = columnsDistinct.getInt(itemNoneUploadIndex);

            int itemUploadIndex = columnsDistinct.getColumnIndexOrThrow("Uploaded");
            int itemUpload = columnsDistinct.getInt(itemUploadIndex);

            UploadGroupedModel itemUploadGroupedModel = new UploadGroupedModel();
            itemUploadGroupedModel.groupId = itemGroupId;
            itemUploadGroupedModel.title = itemTitle;
            itemUploadGroupedModel.noneUpload = itemNoneUpload;
            itemUploadGroupedModel.Uploaded = itemUpload;
            ALL_ITEMS.add(itemUploadGroupedModel);
            // Only groups with pending rows enter ITEMS; a fully uploaded group appears in
            // ALL_ITEMS alone.
            if (itemUploadGroupedModel.noneUpload > 0) {
                ITEMS.add(itemUploadGroupedModel);
            }
        }
        columnsDistinct.close();
    }
    public void refreshList_today() {
        // Aggregates with no grouping over rows whose register_date falls on today in SQLite's
        // date('now'), which is evaluated in UTC.
        columnsDistinct_today = getHelper().ReturnsColumns(tableName,
                " SUM(CASE WHEN upload_time IS NULL THEN 1  ELSE 0 END)  noneUpload  , SUM(CASE WHEN upload_time IS NOT NULL THEN 1  ELSE 0 END)  Uploaded ",
                "   date(register_date) = date('now') ");

        while (columnsDistinct_today.moveToNext()) {
            int itemNoneUploadIndex = columnsDistinct_today.getColumnIndexOrThrow("noneUpload");
            int itemNoneUpload = columnsDistinct_today.getInt(itemNoneUploadIndex);

            int itemUploadIndex = columnsDistinct_today.getColumnIndexOrThrow("Uploaded");
            int itemUpload = columnsDistinct_today.getInt(itemUploadIndex);

            // An ungrouped aggregate returns one row, so this item is built once, with fixed id
            // "1" and an empty title; if no row came back, TODAY_ITEM keeps its earlier value,
            // null at first.
            TODAY_ITEM = new UploadGroupedModel();
            TODAY_ITEM.groupId = "1";
            TODAY_ITEM.title = "";
            TODAY_ITEM.noneUpload = itemNoneUpload;
            TODAY_ITEM.Uploaded = itemUpload;

        }
        columnsDistinct_today.close();
    }
    /**
     * Queries only on the first call, as the closed cursor stays set; later calls return the
     * cached list until refreshList runs again.
     */
    public List<UploadGroupedModel> ITEMS() {
        if (columnsDistinct == null)
            refreshList();
        return ITEMS;
    }
    /**
     * Uses the same loaded check as ITEMS(), so a call to either one fills both lists.
     */
    public List<UploadGroupedModel> ALL_ITEMS() {
        if (columnsDistinct == null)
            refreshList();
        return ALL_ITEMS;
    }
    /**
     * Loads today's totals on the first call only; later calls return the same object even after
     * the date changes.
     */
    public UploadGroupedModel ITEMS_TODAY() {
        if (columnsDistinct_today == null)
            refreshList_today();
        return TODAY_ITEM;
    }
    public  int StudentEvaluation_Count = 0;
    public int StudentDisciplinary_Count = 0;
    /**
     * Counts rows with no upload time in both fixed tables, storing each count in the public
     * fields above, and answers true when either count is positive.
     */
    public boolean HasOfflineRecords() {

        Cursor StudentEvaluation_cursor = getHelper().GetRecordCount("StudentEvaluation", " upload_time IS  NULL ");
        StudentEvaluation_Count = this.GetOfflineRecordCount(StudentEvaluation_cursor);

        Cursor StudentDisciplinary_cursor = getHelper().GetRecordCount("StudentDisciplinary", " upload_time IS  NULL ");
        StudentDisciplinary_Count = this.GetOfflineRecordCount(StudentDisciplinary_cursor);

        if (StudentEvaluation_Count > 0 || StudentDisciplinary_Count > 0)
            return true;

        return false;
    }
    /**
     * Reads column 0 of the first row as the count, returns 0 for a null or empty cursor, and
     * closes any non-null cursor it is given.
     */
    private int GetOfflineRecordCount( Cursor cursor){
        int count = 0;
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        if (cursor != null)
            cursor.close();
        return count;
    }

}
