/*
 * Checks the evaluation entry screen end to end: what its lists show after loading, which rows a
 * save stores locally and which the server receives, when the lists are fetched again, and which
 * saves are refused. Tests reach the screen through the inherited openEntryScreen and pickDate
 * helpers and read results from stored() and server.evaluations.batches.
 */
package com.norlevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norlevel.app.checkboxgrid.GridCheckBoxView;
import com.norlevel.app.dbEntity.StudentEvaluation;
import com.norlevel.app.util.DateHelper;

import org.junit.Test;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import saman.zamani.persiandate.PersianDate;

/**
 * Job 5: the native evaluation entry screen loads its lists from the server, stores one row per
 * student and benchmark and sends the batch; it refuses holidays, future days and missing picks.
 */
public class EducationEntryTest extends EvaluationScreenTest {

    @Test
    public void savedEvaluationsAreStoredAndSentThenKeptWhenTheServerIsDown() throws Exception {
        openEntryScreen();
        pickDate(pastWorkday(0));
        // The benchmark grid fills after the date is picked; by then the class spinner already has
        // the day's class selected.
        settle(() -> ((GridCheckBoxView) screen.findViewById(R.id.checkboxview)).getAdapter().getCount() == 4);
        assertEquals("ریاضی ۱ -- دهم ریاضی ۱", ((Spinner) screen.findViewById(R.id.select_cource_class)).getSelectedItem());
        assertEquals(3, ((GridCheckBoxView) screen.findViewById(R.id.evaluationtools_checkboxview)).getAdapter().getCount());

        pickBenchmarksToolAndRate();
        click("علی رضایی");
        click("محمد کریمی");
        click("حسین احمدی");
        // Three students times two benchmarks give 6 evaluations.
        assertEquals("تعداد 6 ارزشیابی با موفقیت ثبت شد", save());

        settle(() -> server.evaluations.batches.size() == 1);
        Set<String> sent = new TreeSet<>();
        for (JsonElement row : server.evaluations.batches.get(0)) {
            JsonObject item = row.getAsJsonObject();
            // StudentId, BenchmarkId and Rate are JSON numbers and print bare, while
            // EvaluationTools is read with getAsString; the TreeSet sorts the six keys.
            sent.add(item.get("StudentId") + ":" + item.get("BenchmarkId") + ":" + item.get("Rate") + ":" + item.get("EvaluationTools").getAsString());
        }
        assertEquals("[501:101:3:1, 501:102:3:1, 502:101:3:1, 502:102:3:1, 503:101:3:1, 503:102:3:1]", sent.toString());
        settle(() -> stored().stream().allMatch(row -> row.UploadTime != null));
        assertEquals(6, stored().size());

        // With the server down a fourth student's save is kept but not sent; its count of 2 shows
        // the three earlier students are no longer part of the save.
        server.stop();
        click("امیر نوری");
        assertEquals("تعداد 2 ارزشیابی با موفقیت ثبت شد", save());
        assertEquals(8, stored().size());
        // The two new rows come after the six sent ones, without UploadTime and with an
        // Api_Message.
        for (StudentEvaluation row : stored().subList(6, 8)) {
            assertEquals(504, row.StudentId);
            assertNull(row.UploadTime);
            assertEquals("ارزشیابی ارسال نشده است", row.Api_Message);
        }
    }

    @Test
    public void listsChangedOnTheServerAreFetchedAgainWhenTheScreenOpensAndOnlyThen() throws Exception {
        PersianDate classDay = pastWorkday(0);
        PersianDate holiday = pastWorkday(1);
        GridCheckBoxView benchmarks = openEntryScreenOn(classDay);
        settle(() -> benchmarks.getAdapter().getCount() == 4);
        addCopy("evalParameters", 3, "ID", 104, "Title", "معادله");
        // Copies timetable row 6 for a new class on classDay; DayOfWeekId is the PersianDate
        // weekday minus one mod 7, so Sunday 1 gives 0 and Saturday 0 gives 6.
        addCopy("timetables", 6, "ID", 9, "CourseClassId", 303, "CourseClassTitle", "دهم انسانی ۱", "DayOfWeekId", (classDay.dayOfWeek() + 6) % 7);
        addHoliday(holiday);

        openEntryScreenOn(classDay);
        settle(() -> find(screen, "معادله") != null);
        Spinner classes = screen.findViewById(R.id.select_cource_class);
        // The added class is last in the spinner.
        assertEquals("فیزیک ۱ -- دهم انسانی ۱", classes.getAdapter().getItem(classes.getCount() - 1));
        pickDate(holiday);
        assertEquals("ثبت اطلاعات برای روزهای تعطیل مقدور نمی باشد.\n", save());

        // Drains the requests recorded so far, so the next call returns only those of the
        // following opening.
        requested();
        openEntryScreenOn(classDay);
        settle(() -> find(screen, "معادله") != null);
        List<String> paths = requested();
        assertTrue(paths.contains("/api/GetVwCHECKSUM_AGGS"));
        // Nothing changed since the previous opening, so the checksum is asked for while the
        // calendar, behaviour and tool lists are not fetched.
        assertTrue(Collections.disjoint(paths, List.of("/api/GetCalender", "/api/GetvwEvalParameters", "/api/GetEvaluationTools")));
    }

    @Test
    public void offlineTheStoredTimetableAndListsAreUsed() throws Exception {
        PersianDate classDay = pastWorkday(0);
        GridCheckBoxView benchmarks = openEntryScreenOn(classDay);
        settle(() -> benchmarks.getAdapter().getCount() == 4);
        // No active network plus a stopped server leaves the screen with what the earlier opening
        // stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.stop();

        GridCheckBoxView stored = openEntryScreenOn(classDay);
        settle(() -> stored.getAdapter().getCount() == 4);
        assertEquals("ریاضی ۱ -- دهم ریاضی ۱", ((Spinner) screen.findViewById(R.id.select_cource_class)).getSelectedItem());
        assertEquals(3, ((GridCheckBoxView) screen.findViewById(R.id.evaluationtools_checkboxview)).getAdapter().getCount());
    }

    private GridCheckBoxView openEntryScreenOn(PersianDate day) throws Exception {
        openEntryScreen();
        pickDate(day);
        return screen.findViewById(R.id.checkboxview);
    }

    @Test
    public void holidaysFutureDaysAndMissingPicksAreRefusedAndNothingIsStored() throws Exception {
        PersianDate listedHoliday = pastWorkday(0);
        // Because the holiday is added first, pastWorkday(1) below skips this day as well.
        addHoliday(listedHoliday);
        openEntryScreen();

        pickDate(pastWorkday(1));
        // Nothing is picked, so each missing pick adds its own line, in this order, to one toast.
        assertEquals("سنجه انتخاب نشده است\nدانش آموز انتخاب نشده است\nابزار ارزشیابی انتخاب نشده است\nشاخص انتخاب نشده است\n", save());

        pickDate(listedHoliday);
        assertEquals("ثبت اطلاعات برای روزهای تعطیل مقدور نمی باشد.\n", save());

        PersianDate friday = null;
        // Steps back one day at a time until PersianDate reports weekday 6, the Friday that
        // pastWorkday also leaves out.
        for (int k = 1; friday == null || friday.dayOfWeek() != 6; k++)
            friday = new PersianDate(new Date(System.currentTimeMillis() - k * 86400000L));
        pickDate(friday);
        assertEquals("ثبت اطلاعات برای روزهای تعطیل مقدور نمی باشد.\n", save());

        // Two days ahead stays in the future at any time of day.
        pickDate(new PersianDate(new Date(System.currentTimeMillis() + 2 * 86400000L)));
        assertEquals("ثبت اطلاعات برای روزهای آینده مقدور نمی باشد.\n", save());

        // None of the refused saves stored or sent anything.
        assertTrue(stored().isEmpty());
        assertTrue(server.evaluations.batches.isEmpty());
    }
}
