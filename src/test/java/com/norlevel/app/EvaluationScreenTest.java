package com.norlevel.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norlevel.app.activity.MainActivity;
import com.norlevel.app.activity.UserSettingActivity;
import com.norlevel.app.dbEntity.StudentEvaluation;
import com.norlevel.app.dbService.StudentEvaluationService;
import com.norlevel.app.util.DateHelper;
import com.norlevel.app.util.FormatHelper;
import com.norlevel.app.util.PrefManager;
import com.norrovo.searchablespinner.mtTableListDialog;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import saman.zamani.persiandate.PersianDate;

/**
 * Jobs 5 and 6 from MainActivity: the teacher turns offline evaluation entry on in the settings
 * and uses the native entry screen of the drawer.
 */
abstract class EvaluationScreenTest extends AppTest {
    ActivityController<MainActivity> mainController;
    MainActivity main;
    View screen;
    private MockWebServer restarted;

    @After
    public void stopRestarted() throws Exception {
        if (restarted != null)
            restarted.shutdown();
    }

    void openEntryScreen() throws Exception {
        openEntryScreen(R.id.education_offline_enable_switch, "ارزشیابی آموزشی");
    }

    /**
     * Signs the teacher in unless signed in, turns the page's offline switch on in the settings
     * screen and opens the page's native screen in a new MainActivity.
     */
    void openEntryScreen(int offlineSwitch, String page) throws Exception {
        if (new PrefManager(app).UserToken() == null)
            signInTeacher();
        UserSettingActivity setting = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        ((Switch) setting.findViewById(offlineSwitch)).setChecked(true);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        openPage(page);
        screen = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        settle(() -> ((Spinner) screen.findViewById(R.id.select_date_day)).getCount() > 1);
    }

    void openPage(String title) throws Exception {
        openPage(main, title);
        settle(() -> true);
    }

    /** Runs the main looper with its clock moving until the condition holds. */
    static void settle(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    /** The past days nearest today that are no Friday and no day of the school's calendar. */
    PersianDate pastWorkday(int skip) {
        for (int k = 1; ; k++) {
            Date date = new Date(System.currentTimeMillis() - k * 86400000L);
            boolean listed = false;
            for (JsonElement row : server.data.getAsJsonArray("calender"))
                listed |= row.getAsJsonObject().get("DayDate").getAsString().startsWith(DateHelper.GetGregorianDate(date));
            if (new PersianDate(date).dayOfWeek() != 6 && !listed && skip-- == 0)
                return new PersianDate(date);
        }
    }

    /**
     * Picks the year and month in their spinners and the day in the day spinner's month grid (the
     * shown date may be followed by a time).
     */
    void pickDate(PersianDate date) throws Exception {
        Spinner year = screen.findViewById(R.id.select_date_year);
        Spinner day = screen.findViewById(R.id.select_date_day);
        TextView shown = screen.findViewById(R.id.txt_daydate);
        String yearMonth = FormatHelper.toPersianNumber(String.valueOf(date.getShYear())) + "/" + (date.getShMonth() < 10 ? "0" : "") + date.getShMonth() + "/";
        year.setSelection(((ArrayAdapter) year.getAdapter()).getPosition(FormatHelper.toPersianNumber(String.valueOf(date.getShYear()))));
        ((Spinner) screen.findViewById(R.id.select_date_month)).setSelection(date.getShMonth() - 1);
        settle(() -> shown.getText().toString().startsWith(yearMonth));

        String dayText = FormatHelper.toPersianNumber(String.valueOf(date.getShDay()));
        day.performClick();
        settle(() -> main.getFragmentManager().findFragmentByTag("TAG") != null);
        GridView cells = ((mtTableListDialog) main.getFragmentManager().findFragmentByTag("TAG")).getDialog().findViewById(R.id.calender_gv_body);
        cells.getAdapter().getView(((ArrayAdapter) day.getAdapter()).getPosition(dayText), null, cells).performClick();
        String expected = yearMonth + ("0" + dayText).substring(dayText.length() - 1);
        settle(() -> shown.getText().toString().startsWith(expected));
    }

    /** Adds a holiday on this day to the stand-in's calendar. */
    void addHoliday(PersianDate day) {
        JsonObject holiday = new JsonObject();
        holiday.addProperty("DayDate", DateHelper.GetGregorianDate(day.toDate()) + "T00:00:00");
        for (String field : new String[]{"DayName", "DayNote", "HolidayNote"})
            holiday.addProperty(field, "");
        for (String field : new String[]{"DayNumber", "DayOfWeek", "MonthNumber", "Year"})
            holiday.addProperty(field, 1);
        holiday.addProperty("IsHoliday", true);
        holiday.addProperty("IsRamezan", false);
        server.data.getAsJsonArray("calender").add(holiday);
    }

    /** Adds a copy of the stand-in's row of this list at this index, with these fields changed. */
    JsonObject addCopy(String list, int index, Object... fields) {
        JsonObject row = server.data.getAsJsonArray(list).get(index).getAsJsonObject().deepCopy();
        for (int i = 0; i < fields.length; i += 2)
            row.add((String) fields[i], new Gson().toJsonTree(fields[i + 1]));
        server.data.getAsJsonArray(list).add(row);
        return row;
    }

    /** The addresses the stand-in was asked for since the last call. */
    List<String> requested() throws Exception {
        List<String> paths = new ArrayList<>();
        for (RecordedRequest request; (request = server.web.takeRequest(0, TimeUnit.SECONDS)) != null; )
            paths.add(request.getPath());
        return paths;
    }

    /** Clicks the shown view with this text once it is there. */
    void click(String text) throws Exception {
        settle(() -> find(screen, text) != null);
        find(screen, text).performClick();
        settle(() -> true);
    }

    static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** On a day of class 301 (ریاضی ۱): two benchmarks under a parent, a tool and the rate "خوب". */
    void pickBenchmarksToolAndRate() throws Exception {
        click("اعداد حقیقی");
        click("بازه ها");
        click("قدر مطلق");
        click("آزمون کتبی");
        screen.findViewById(R.id.radioButton_2).performClick();
    }

    /** Saves and returns the text of the toast it shows. */
    String save() throws Exception {
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(R.id.btn_save_evaluation).performClick();
        settle(() -> ShadowToast.shownToastCount() > shown);
        View toast = ShadowToast.getLatestToast().getView();
        TextView success = toast.findViewById(R.id.txt_action_success_content);
        return (success != null ? success : (TextView) toast.findViewById(R.id.txt_action_warning_content)).getText().toString();
    }

    /** The upload list page's rows: each batch's unsent count, then the footer's line for today. */
    List<String> rows() {
        RecyclerView list = main.findViewById(R.id.educationitem_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView unsent = list.getChildAt(i).findViewById(R.id.unuploaded_text);
            TextView today = list.getChildAt(i).findViewById(R.id.txt_today_action);
            rows.add(unsent != null ? unsent.getText().toString() : today.getVisibility() == View.VISIBLE ? today.getText().toString() : "");
        }
        return rows;
    }

    View row(String unsent) {
        RecyclerView list = main.findViewById(R.id.educationitem_list);
        return list.getChildAt(rows().indexOf(unsent));
    }

    List<StudentEvaluation> stored() {
        return new StudentEvaluationService(app).GetAllStudentEvaluation();
    }

    /**
     * Starts the stopped stand-in server again, with its users' sessions and kept data, and points
     * the host setting at it (its old port may still be held by closed connections).
     */
    void restartServer() throws Exception {
        restarted = new MockWebServer();
        restarted.setDispatcher(server);
        restarted.start(InetAddress.getByName("127.0.0.1"), 0);
        PrefManager.DefaultHostUrl = restarted.url("/").toString();
    }
}
