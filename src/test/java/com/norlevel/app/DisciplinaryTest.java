/*
 * Drives the disciplinary entry screen through MainActivity and checks what lands in the local
 * database and in the batches the server received. Each test opens the screen, then picks date,
 * time, class, behaviour and students through helpers that click real views and run the main
 * looper with settle until the effect shows. Stored rows are read back with records() and sent
 * ones from server.disciplinary.batches, with keys collected into a TreeSet so the order the app
 * sends in does not matter.
 */
package com.norlevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norlevel.app.Disciplinary.Adapter.DisciplinaryRecyclerViewAdapter;
import com.norlevel.app.Disciplinary.Entity.StudentDisciplinary;
import com.norlevel.app.Disciplinary.Service.StudentDisciplinaryService;
import com.norlevel.app.Disciplinary.UI.DisciplinaryItemDetailActivity;
import com.norlevel.app.checkboxgrid.GridCheckBoxView;
import com.norlevel.app.dbEntity.StudentEvaluation;
import com.norlevel.app.dbService.StudentEvaluationService;
import com.norlevel.app.util.DateHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.mockwebserver.MockResponse;
import saman.zamani.persiandate.PersianDate;

/**
 * Jobs 7 and 8 from MainActivity: the teacher turns offline disciplinary entry on in the settings,
 * records behaviours on the native screen, and sends, opens and deletes them from the upload list.
 */
public class DisciplinaryTest extends EvaluationScreenTest {

    private void openDisciplinaryScreen() throws Exception {
        // Uses the disciplinary offline switch and drawer title instead of the evaluation ones
        // that the no-argument openEntryScreen uses.
        openEntryScreen(R.id.disiplanary_offline_enable_switch, "موارد انضباطی");
    }

    /** Types the time (four digits, 24-hour) into the time picker the time box opens, and accepts it. */
    private void pickTime(String digits) throws Exception {
        screen.findViewById(R.id.select_date_time).performClick();
        // The time picker is a framework fragment, so it is looked up in getFragmentManager rather
        // than the support manager, and settle waits until it is attached.
        settle(() -> main.getFragmentManager().findFragmentByTag("Timepickerdialog") != null);
        DialogFragment picker = (DialogFragment) main.getFragmentManager().findFragmentByTag("Timepickerdialog");
        for (char digit : digits.toCharArray())
            picker.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + digit - '0'));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Runs the looper once with 50 ms of clock so that the accepted time reaches the screen.
        settle(() -> true);
    }

    /** Picks the class by its title in the class spinner's search dialog. */
    private void pickClass(String title) throws Exception {
        screen.findViewById(R.id.select_cource_class).performClick();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        // The dialog's list fills after it opens, so the row is awaited before its ListView
        // position is taken from it.
        settle(() -> find(dialog, title) != null);
        View row = find(dialog, title);
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Returns only once the spinner reports the title as selected, so later picks see this
        // class.
        settle(() -> title.equals(((Spinner) screen.findViewById(R.id.select_cource_class)).getSelectedItem()));
    }

    /** Picks class 302 and its bad behaviour "بی نظمی در کلاس". */
    private void pickClassAndBadBehaviour() throws Exception {
        pickClass("دهم تجربی ۱");
        screen.findViewById(R.id.radioButton_2).performClick();
        click("بی نظمی در کلاس");
    }

    private List<StudentDisciplinary> records() {
        // Every stored disciplinary row, sent or not.
        return new StudentDisciplinaryService(app).GetAllStudentDisciplinary();
    }

    @Test
    public void aBadBehaviourOfTwoStudentsIsStoredAndSent() throws Exception {
        openDisciplinaryScreen();
        // The nearest past day that is neither a Friday nor in the server's calendar, so the save
        // is not refused as a holiday.
        PersianDate day = pastWorkday(0);
        pickDate(day);
        pickTime("1030");
        // The shown date ends with the typed time in Persian digits.
        assertTrue(((TextView) screen.findViewById(R.id.txt_daydate)).getText().toString().endsWith(" ۱۰:۳۰"));
        pickClassAndBadBehaviour();
        click("رضا صادقی");
        click("سینا جعفری");
        // Two students with one behaviour give two records.
        assertEquals("تعداد 2 مورد رفتاری با موفقیت ثبت شد", save());

        settle(() -> server.disciplinary.batches.size() == 1);
        Set<String> sent = new TreeSet<>();
        // Each sent row becomes StudentId:BenchmarkId:EvalDate; the ids are JSON numbers and print
        // bare, while getAsString drops the quotes from EvalDate.
        for (JsonElement row : server.disciplinary.batches.get(0)) {
            JsonObject item = row.getAsJsonObject();
            sent.add(item.get("StudentId") + ":" + item.get("BenchmarkId") + ":" + item.get("EvalDate").getAsString());
        }
        // The expected EvalDate joins the Gregorian form of the picked day with the typed 10:30.
        String evalDate = DateHelper.GetGregorianDate(day.toDate()) + " 10:30";
        assertEquals("[505:212:" + evalDate + ", 507:212:" + evalDate + "]", sent.toString());
        // Sending sets UploadTime on each row and leaves Api_Message null, and both rows stay
        // stored afterwards.
        settle(() -> records().stream().allMatch(row -> row.UploadTime != null && row.Api_Message == null));
        assertEquals(2, records().size());
    }

    @Test
    public void changedBehavioursAndHolidaysAreFetchedAgainAndOfferedOnce() throws Exception {
        PersianDate day = pastWorkday(0);
        PersianDate holiday = pastWorkday(1);
        openDisciplinaryScreen();
        pickDate(day);
        pickClassAndBadBehaviour();
        // After the first load the server gains a copy of behaviour row 8 with ID 213 and a new
        // title, plus a holiday on the next workday; reopening must pick both up.
        addCopy("evalParameters", 8, "ID", 213, "Title", "استفاده از تلفن همراه");
        addHoliday(holiday);

        openDisciplinaryScreen();
        pickDate(day);
        pickClassAndBadBehaviour();
        GridCheckBoxView behaviours = screen.findViewById(R.id.evaluationtools_checkboxview);
        // The third behaviour is the one added above, so the changed list was fetched again.
        assertEquals(3, behaviours.getAdapter().getCount());
        assertTrue(find(screen, "استفاده از تلفن همراه") != null);
        click("رضا صادقی");
        pickDate(holiday);
        // contains rather than equals, so other lines in the toast do not matter.
        assertTrue(save().contains("ثبت اطلاعات برای روزهای تعطیل مقدور نمی باشد."));
    }

    @Test
    public void aFutureDayAndAMissingStudentAreRefused() throws Exception {
        openDisciplinaryScreen();
        pickClassAndBadBehaviour();
        // Two days ahead in milliseconds stays in the future at any time of day.
        pickDate(new PersianDate(new Date(System.currentTimeMillis() + 2 * 86400000L)));
        click("رضا صادقی");
        assertEquals("ثبت اطلاعات برای روزهای آینده مقدور نمی باشد.\n", save());

        pickDate(pastWorkday(0));
        // Clicking the same student a second time leaves none selected, as the following save
        // shows.
        click("رضا صادقی");
        assertEquals("دانش آموز انتخاب نشده است\n", save());

        // Neither refused save stored or sent anything.
        assertTrue(records().isEmpty());
        assertTrue(server.disciplinary.batches.isEmpty());
    }

    @Test
    public void withoutTheBehavioursFetchedASaveAsksForOne() throws Exception {
        // With the behaviour list answering HTTP 500 no behaviour can be picked, so the save names
        // the missing behaviour although date, class and student are set.
        server.route("/api/GetvwEvalParameters", call -> new MockResponse().setResponseCode(500));
        openDisciplinaryScreen();
        pickDate(pastWorkday(0));
        pickClass("دهم تجربی ۱");
        click("رضا صادقی");
        assertEquals("مورد رفتاری انتخاب نشده است\n", save());
    }

    @Test
    public void theListShowsABatchOpensItsRowsDeletesOneAndSendsItAgain() throws Exception {
        openDisciplinaryScreen();
        pickDate(pastWorkday(0));
        pickClassAndBadBehaviour();
        // Stopping the server after the lists have loaded makes the save keep all three records
        // unsent.
        server.stop();
        click("رضا صادقی");
        click("مهدی موسوی");
        click("سینا جعفری");
        save();
        restartServer();
        openPage("ارسال موارد انضباطی آفلاین");
        // The batch row shows 3 unsent once the page has loaded its rows from the database.
        settle(() -> rows().contains("ارسال نشده : 3"));

        ((TextView) row("ارسال نشده : 3").findViewById(R.id.content)).performClick();
        // Robolectric records the started intent instead of launching it, so the detail activity
        // is built from that intent here.
        DisciplinaryItemDetailActivity detail = Robolectric.buildActivity(DisciplinaryItemDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView items = detail.findViewById(R.id.lst_items);
        // Position 1 holds the second of the three clicked students.
        assertEquals("مهدی موسوی", ((TextView) items.getAdapter().getView(1, null, items).findViewById(R.id.txt_student_name)).getText().toString());
        ((Filterable) items.getAdapter()).getFilter().filter("موسوی");
        // Filtering finishes asynchronously, so the count is awaited; the surname matches one row.
        settle(() -> items.getCount() == 1);
        assertEquals("مهدی موسوی", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.txt_student_name)).getText().toString());
        ((Filterable) items.getAdapter()).getFilter().filter("");
        settle(() -> items.getCount() == 3);
        items.getAdapter().getView(1, null, items).findViewById(R.id.img_delete).performClick();
        // Deleting asks for confirmation in an AlertDialog, and its positive button removes the
        // row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> items.getCount() == 2);
        // The header counts the remaining rows in Persian digits.
        assertEquals(" تعداد موارد ثبت شده  ۲ آیتم", ((TextView) detail.findViewById(R.id.txt_item_detail)).getText().toString());
        detail.finish();

        // Pausing and resuming MainActivity makes the upload list read the database again, now
        // with 2 unsent.
        mainController.pause().resume();
        settle(() -> rows().contains("ارسال نشده : 2"));
        // Opening the list and the detail screen sent nothing.
        assertTrue(server.disciplinary.batches.isEmpty());
        row("ارسال نشده : 2").findViewById(R.id.upload_image).performClick();
        // After the upload only the footer line for today is left, counting the 2 sent rows.
        settle(() -> rows().equals(List.of("  تعداد موارد موفق ثبت شده امروز : 2")));
        Set<String> sent = new TreeSet<>();
        for (JsonElement row : server.disciplinary.batches.get(0))
            sent.add(row.getAsJsonObject().get("StudentId").getAsString());
        // Only the two remaining students are sent; the deleted row is not.
        assertEquals("[505, 507]", sent.toString());
    }

    @Test
    public void anEvaluationRowShowsItsNumbers() throws Exception {
        // One stored evaluation row carrying "g" is enough for the adapter, which is built for the
        // same "g".
        new StudentEvaluationService(app).saveBulkData(List.of(new StudentEvaluation(-1, "g", "", "", 212, 77, 0, "", 505, 1, "", "", 1, 0, null)));
        RecyclerView.Adapter adapter = new DisciplinaryRecyclerViewAdapter(app, "g");
        // A FrameLayout serves as the parent the row view is inflated against.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(row, 0);
        // The content text shows 77, one of the numbers the row was built with.
        assertEquals("77", ((TextView) row.itemView.findViewById(R.id.content)).getText().toString());
    }
}
