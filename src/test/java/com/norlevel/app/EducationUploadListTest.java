/*
 * Checks the offline upload list page and the detail screen of one batch. saveTwoBatchesOffline
 * leaves a batch of six rows and one of two rows unsent, then restarts the server and opens the
 * page, whose rows the tests read through rows() and row(). Sending a batch, filtering a batch's
 * rows and deleting one are each checked against the page's counts, the database and the server's
 * received batches.
 */
package com.norlevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlevel.app.adapter.StudentEvaluation.StudentEvaluationRecyclerViewAdapter;
import com.norlevel.app.dbEntity.StudentEvaluation;
import com.norlevel.app.dbService.StudentEvaluationService;
import com.norlevel.app.ui.EducationItemDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;


/**
 * Job 6: batches saved while the server was down wait in the upload list page; one is sent from
 * there, and a batch's rows can be opened and deleted.
 */
public class EducationUploadListTest extends EvaluationScreenTest {

    /** Saves a batch of three students and one of a student with the server down, then brings it back. */
    private void saveTwoBatchesOffline() throws Exception {
        openEntryScreen();
        pickDate(pastWorkday(0));
        pickBenchmarksToolAndRate();
        // Stopped after the picks, so both saves are kept unsent: the first gives 6 rows, the
        // second only the fourth student's 2.
        server.stop();
        click("علی رضایی");
        click("محمد کریمی");
        click("حسین احمدی");
        save();
        click("امیر نوری");
        save();
        // The page is opened only after the restart, so its upload can reach the server.
        restartServer();
        openPage("ارسال ارزشیابی های آفلاین");
    }

    @Test
    public void theListShowsUnsentBatchesAndSendsOne() throws Exception {
        saveTwoBatchesOffline();
        // Three rows: one per batch plus the footer line for today.
        settle(() -> rows().size() == 3 && rows().contains("ارسال نشده : 6") && rows().contains("ارسال نشده : 2"));
        // Opening the page sends nothing by itself.
        assertEquals(0, server.evaluations.batches.size());

        row("ارسال نشده : 6").findViewById(R.id.upload_image).performClick();
        settle(() -> rows().size() == 2);
        assertEquals(6, server.evaluations.batches.get(0).size());
        // The sent batch leaves the list, and the footer counts its 6 rows.
        assertEquals("[ارسال نشده : 2,   تعداد موارد موفق ثبت شده امروز : 6]", rows().toString());
        assertEquals(6, stored().stream().filter(row -> row.UploadTime != null).count());
    }

    @Test
    public void aBatchShowsItsRowsAndDeletingOneUpdatesTheCounts() throws Exception {
        saveTwoBatchesOffline();
        settle(() -> rows().contains("ارسال نشده : 6"));
        ((TextView) row("ارسال نشده : 6").findViewById(R.id.content)).performClick();
        // Robolectric records the started intent instead of launching it, so the detail activity
        // is built from it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        EducationItemDetailActivity detail = Robolectric.buildActivity(EducationItemDetailActivity.class, opened).setup().get();
        ListView items = detail.findViewById(R.id.lst_items);
        assertEquals(6, items.getCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++)
            names.add(((TextView) items.getAdapter().getView(i, null, items).findViewById(R.id.txt_student_name)).getText().toString());
        // One student appears twice, once per benchmark, and the three students fill all six rows.
        assertEquals(2, names.stream().filter("حسین احمدی"::equals).count());
        assertEquals(6, names.stream().filter(name -> name.equals("علی رضایی") || name.equals("محمد کریمی") || name.equals("حسین احمدی")).count());
        ((Filterable) items.getAdapter()).getFilter().filter("احمدی");
        // Filtering finishes asynchronously, so the count is awaited; the surname matches that
        // student's two rows.
        settle(() -> items.getCount() == 2);
        ((Filterable) items.getAdapter()).getFilter().filter("");
        settle(() -> items.getCount() == 6);

        View delete = items.getAdapter().getView(0, null, items).findViewById(R.id.img_delete);
        // The delete view's tag is the row it removes, kept so its tableId can be checked as gone.
        StudentEvaluation first = (StudentEvaluation) delete.getTag();
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> items.getCount() == 5);
        assertEquals(" تعداد موارد ثبت شده  ۵ آیتم", ((TextView) detail.findViewById(R.id.txt_item_detail)).getText().toString());
        // Eight stored rows less the deleted one.
        assertEquals(7, stored().size());
        assertNull(stored().stream().filter(row -> row.tableId == first.tableId).findFirst().orElse(null));

        detail.finish();
        // Pausing and resuming make the list page read the database again.
        mainController.pause().resume();
        settle(() -> rows().contains("ارسال نشده : 5"));
    }

    @Test
    public void anEvaluationRowShowsItsNumbers() throws Exception {
        new StudentEvaluationService(app).saveBulkData(List.of(new StudentEvaluation(-1, "g", "", "", 212, 77, 0, "", 505, 1, "", "", 1, 0, null)));
        RecyclerView.Adapter adapter = new StudentEvaluationRecyclerViewAdapter(app, "g");
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(row, 0);
        // The content text shows 77, one of the numbers the stored row was built with.
        assertEquals("77", ((TextView) row.itemView.findViewById(R.id.content)).getText().toString());
    }
}
