/*
 * Lets the user pick a Solar Hijri date and one of that weekday's timetable rows, then choose
 * benchmarks, students, evaluation tools and a rating. It stores one StudentEvaluation per chosen
 * student and benchmark, then uploads the batch. Data comes from a local database through the
 * *Service classes and is refetched from the server when a cache is empty or a CheckSumUtility
 * flag is non-zero. Control runs as a chain: onCreateView refreshes checksums and defers initUI;
 * the year and month spinners rebuild the day list; the day spinner sets dayOfWeek and calls
 * initSearchData; the course-class listener sets currentTimeTable and runs the four loaders.
 * Fields such as dayOfWeek, dateStr, currentTimeTable, eval_Rate and the three selection lists are
 * shared by these steps and read again by SaveStudentEvaluationTask, so each earlier step must
 * have set them before a save.
 */
package com.norlevel.app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.android.flexbox.FlexboxLayout;
import com.norrovo.searchablespinner.mtSearchableSpinner;
import com.norrovo.searchablespinner.mtTableSpinner;
import com.norlevel.app.R;
import com.norlevel.app.adapter.StudentEvaluation.StudentEvaluationProvider;
import com.norlevel.app.app.Utils;
import com.norlevel.app.baseclasses.IChangeListener;
import com.norlevel.app.checkboxgrid.GridCheckBoxItem;
import com.norlevel.app.checkboxgrid.GridCheckBoxView;
import com.norlevel.app.checkboxgrid.SimpleGridCheckBoxAdapter;
import com.norlevel.app.chipview.mtChipItem;
import com.norlevel.app.chipview.mtChipView;
import com.norlevel.app.chipview.mtSimpleChipAdapter;
import com.norlevel.app.dbEntity.StudentEvaluation;
import com.norlevel.app.dbEntity.calender;
import com.norlevel.app.dbEntity.evaluationtools;
import com.norlevel.app.dbEntity.timetable;
import com.norlevel.app.dbEntity.vwevalparameters;
import com.norlevel.app.dbEntity.vwstudents;
import com.norlevel.app.dbService.EvaluationToolsService;
import com.norlevel.app.dbService.StudentEvaluationService;
import com.norlevel.app.dbService.calenderService;
import com.norlevel.app.dbService.configService;
import com.norlevel.app.dbService.timetableService;
import com.norlevel.app.dbService.vwEvalParametersService;
import com.norlevel.app.dbService.vwStudentsService;
import com.norlevel.app.model.KeyValue;
import com.norlevel.app.util.CheckSumUtility;
import com.norlevel.app.util.DateHelper;
import com.norlevel.app.util.FormatHelper;
import com.norlevel.app.util.PrefManager;
import com.norlevel.app.util.RequestQueueSingleton;
import com.norlevel.app.util.SystemUtility;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;

public class EducationalStatusNativeFragment_New extends Fragment {

    /**
     * Root view, inflated on the first onCreateView and returned again on later calls, so the
     * widgets and the state below outlive a recreation of the fragment's view.
     */
    View view;

    /**
     * tableId of the timetable row now shown, or -1 when none is; SetCourceSelected compares
     * against it so choosing the same row again reloads nothing.
     */
    int CourceClassId = -1;
    String CourceClassTitle = "";
    /**
     * Weekday index compared with timetable.DayOfWeekId in initSearchData. It stays -1 until the
     * first year/month selection, which then takes today's weekday; ChangeDateListener recomputes
     * it for each chosen day.
     */
    int dayOfWeek = -1;
    /**
     * Days in the selected month, from PersianDate.getMonthDays; RefreshDayList adds this many
     * numbered entries after the padding.
     */
    int MonthDayCount = 30;
    /**
     * Weekday of the month's first day as PersianDate.dayOfWeek reports it. It is both the count
     * of zero padding entries at the head of the day list and the offset from a day number to its
     * list position.
     */
    int FirstDayPositionInWeek = -1;
    /**
     * Rating from the four radio buttons: the first gives 4, the second 3, the third 2 and the
     * fourth 1. -1 means none chosen, and the save task refuses to store while it is -1.
     */
    int eval_Rate = -1;

    /**
     * Selected date as year/MM/dd, set only by ChangeDateListener. The save task converts it to
     * Gregorian, checks it against now and the holiday calendar, and writes it into the group
     * title.
     */
    String dateStr = "";
    /**
     * Last year/month key applied, such as 1399/07; ChangeYearMonthListener skips all work when
     * the spinners yield the same key again.
     */
    String yearMonthStr = "";

    /**
     * Overwritten by each loader with its full endpoint before its request is built.
     */
    String url = "";
    /**
     * Day of the month to preselect when the day list is rebuilt: today's day on the first pass, 1
     * on later ones.
     */
    int DayNo = 1;

    /**
     * Today's date when the view is first created; the year list, the preset year and month and
     * the first day selection all derive from it.
     */
    PersianDate pdate;
    Handler handle;

    TextView txt_daydate;
    /**
     * Year labels in Persian digits; initUI looks the current year up in this list to preselect
     * the year spinner.
     */
    ArrayList<String> year_values;
    Spinner searchableSpinner_year, searchableSpinner_month;
    mtTableSpinner searchableSpinner_day;
    mtSearchableSpinner searchableSpinner_course_class;
    /**
     * Labels shown by the course-class spinner, one per entry of timetabletemp at the same index.
     * initSearchData refills it in place, so adapter_course_class sees the change on notify.
     */
    List<String> course_class_values;
    /**
     * Backing list of adapter_day, refilled in place by RefreshDayList.
     */
    ArrayList<String> day_values;
    genericAdapter adapter_day, adapter_course_class;

    mtChipView cvTag;
    /**
     * Chip items for the benchmarks of the current course; cleared and refilled by LoadBenchmarks.
     */
    ArrayList<mtChipItem> benchmark_data;
    mtSimpleChipAdapter benchmark_adapter;

    GridCheckBoxView checkboxview, evaluationtools_checkboxview;
    CheckBox cbCheck_student_all;

    /**
     * Selections taken from the grid views by SelectedList after each grid is built. The save task
     * reads their sizes and ids, and the change listeners read their sizes for the title labels.
     */
    ArrayList<GridCheckBoxItem> StudentSelected, EvaluationToolsSelected;
    /**
     * Benchmark selection taken from the chip view after LoadBenchmarks sets its adapter.
     */
    ArrayList<mtChipItem> BenchmarkSelected;

    /**
     * The label txt_textView_evaluationools_title shows the chosen rating's text and colour, and
     * the save task copies that text into each record's ItemInfo.
     */
    TextView txt_customtext_evaluation, txt_textView_evaluationtools_title, txt_textView_evaluationools_title, txt_textView_student_title;
    Button btn_save_evaluation;

    /**
     * Panels hidden until a course class is chosen; SetCourceSelected and the Load methods switch
     * them on.
     */
    RelativeLayout pnl_student, pnl_benchmark, pnl_evaluation_tools, evaluationitem_panel, customtext_evaluation_panel, evaluation_storedata_panel;
    ProgressBar loaddata_progressBar;

    /**
     * In-memory copy of the cached calendar; null until _loadCalenders reads the database, then
     * refilled by the server loader.
     */
    List<calender> AllCalender_list;
    /**
     * Allstudent_list holds every cached student for the current token and role; student_list is
     * the subset whose CourseClassId matches currentTimeTable.
     */
    List<vwstudents> Allstudent_list, student_list;
    /**
     * Allevalparameters_list holds every cached benchmark; evalparameters_list is the subset for
     * the current course, rebuilt by LoadBenchmarks.
     */
    List<vwevalparameters> Allevalparameters_list, evalparameters_list;
    List<evaluationtools> AllEvaluationTools_list;

    /**
     * timetableList holds every cached timetable row and is null until loadDataCourseClass runs.
     * timetabletemp holds the rows for dayOfWeek in the same order as course_class_values, so one
     * spinner position indexes both.
     */
    List<timetable> timetableList, timetabletemp;
    /**
     * Row behind the current course-class choice. LoadBenchmarks, LoadStudents and the save task
     * all read it, so it must be set before any of them runs.
     */
    timetable currentTimeTable;

    /**
     * Volley queue from the app-wide singleton; every request in this class goes through it,
     * including those the blocking loaders wait on.
     */
    RequestQueue requestQueue;

    /**
     * Endpoint paths appended to PrefManager.GetDefaultHostUrl; the checksum path is handed to
     * CheckSumUtility.Refresh.
     */
    static String GETCHECKSUM_AGGS_URL = "api/GetVwCHECKSUM_AGGS";
    static String GETVWTIMETABLES_URL = "api/VwTimeTables";
    static String GETVWEVALPARAMETERS_URL = "api/GetvwEvalParameters";
    static String GETGETCALENDERS_URL = "api/GetCalender";

    RadioButton select_evaluationitem_1_panel, select_evaluationitem_2_panel, select_evaluationitem_3_panel, select_evaluationitem_4_panel;
    /**
     * Label shown when a selection count is zero.
     */
    static String UNSELECTED_ITEM = "(انتخاب نشده است)";

    static int RUNNABLE_TIME_OUT = 2000;

    SaveStudentEvaluationTask saveTask;

    /**
     * Created once by initSearchData and reused, so later refreshes of the course list can call
     * SetCourceSelected on the same instance the spinner holds.
     */
    ChangeCourceClassListener _changeCourceClassListener;

    /**
     * Kept in a field so SetCheck_student_all_State can detach and reattach the same listener
     * around its programmatic setChecked.
     */
    CompoundButton.OnCheckedChangeListener Check_student_all_OnCheckedChangeListener;

    /**
     * Builds the fragment with an empty argument bundle.
     */
    public static EducationalStatusNativeFragment_New newInstance(int index) {
        EducationalStatusNativeFragment_New fragment = new EducationalStatusNativeFragment_New();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The view and all wiring are built only once; on a repeat call the existing view is
        // reused with its selections intact.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_educationalstatus_new, container, false);

            // Reset to their starting values; dayOfWeek at -1 makes the first year/month selection
            // take the today branch in ChangeYearMonthListener.
            CourceClassId = -1;
            dayOfWeek = -1;
            MonthDayCount = 30;
            FirstDayPositionInWeek = -1;
            eval_Rate = -1;

            dateStr = "";
            yearMonthStr = "";

            url = "";
            DayNo = 1;

            loaddata_progressBar = view.findViewById(R.id.loaddata_progressBar);
            // Shown only while SetCourceSelected runs its loaders.
            loaddata_progressBar.setVisibility(View.INVISIBLE);

            txt_customtext_evaluation = view.findViewById(R.id.txt_customtext_evaluation);
            btn_save_evaluation = view.findViewById(R.id.btn_save_evaluation);
            // Each click starts a fresh SaveStudentEvaluationTask, which validates the selections
            // before anything is stored.
            btn_save_evaluation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SaveEducationItem();
                }
            });

            txt_textView_evaluationools_title = view.findViewById(R.id.txt_textView_evaluationools_title);

            txt_textView_evaluationtools_title = view.findViewById(R.id.txt_textView_evaluationtools_title);
            txt_textView_student_title = view.findViewById(R.id.txt_textView_student_title);

            // The four rating buttons uncheck each other in their own listeners, so one rating
            // stays checked once any is chosen. Unchecking fires a listener with isChecked false,
            // which changes nothing.
            select_evaluationitem_1_panel = view.findViewById(R.id.radioButton_1);
            select_evaluationitem_1_panel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Highest rating. The label text and colour set below are read again at
                        // save time.
                        eval_Rate = 4;
                        select_evaluationitem_2_panel.setChecked(false);
                        select_evaluationitem_3_panel.setChecked(false);
                        select_evaluationitem_4_panel.setChecked(false);

                        // The button text in parentheses becomes the label text, which the save
                        // task later embeds in ItemInfo.
                        txt_textView_evaluationools_title.setText("(" + buttonView.getText() + ")");
                        txt_textView_evaluationools_title.setTextColor(Color.parseColor("#20b40f"));
                    }
                }
            });

            select_evaluationitem_2_panel = view.findViewById(R.id.radioButton_2);
            select_evaluationitem_2_panel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Second rating, 3, with the same label update in its own colour.
                        eval_Rate = 3;
                        select_evaluationitem_1_panel.setChecked(false);
                        select_evaluationitem_3_panel.setChecked(false);
                        select_evaluationitem_4_panel.setChecked(false);

                        txt_textView_evaluationools_title.setText("(" + buttonView.getText() + ")");
                        txt_textView_evaluationools_title.setTextColor(Color.parseColor("#92c107"));
                    }
                }
            });

            select_evaluationitem_3_panel = view.findViewById(R.id.radioButton_3);
            select_evaluationitem_3_panel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        eval_Rate = 2;
                        select_evaluationitem_1_panel.setChecked(false);
                        select_evaluationitem_2_panel.setChecked(false);
                        select_evaluationitem_4_panel.setChecked(false);

                        txt_textView_evaluationools_title.setText("(" + buttonView.getText() + ")");
                        txt_textView_evaluationools_title.setTextColor(Color.parseColor("#ddd907"));
                    }
                }
            });

            select_evaluationitem_4_panel = view.findViewById(R.id.radioButton_4);
            select_evaluationitem_4_panel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Lowest rating, 1.
                        eval_Rate = 1;
                        select_evaluationitem_1_panel.setChecked(false);
                        select_evaluationitem_2_panel.setChecked(false);
                        select_evaluationitem_3_panel.setChecked(false);

                        txt_textView_evaluationools_title.setText("(" + buttonView.getText() + ")");
                        txt_textView_evaluationools_title.setTextColor(Color.parseColor("#dd7d07"));
                    }
                }
            });

            // Queue shared with the rest of the app through RequestQueueSingleton.
            requestQueue = RequestQueueSingleton
                    .getInstance(view.getContext())
                    .getRequestQueue(view.getContext());

            // Today's Persian date, read by FillYearDropdown and initUI; the Handler is created on
            // the main thread here.
            pdate = new PersianDate();
            handle = new Handler();

            txt_daydate = view.findViewById(R.id.txt_daydate);
            pnl_benchmark = view.findViewById(R.id.benchmark_panel);
            pnl_student = view.findViewById(R.id.student_panel);
            pnl_evaluation_tools = view.findViewById(R.id.evaluation_tools_panel);
            evaluationitem_panel = view.findViewById(R.id.evaluationitem_panel);
            customtext_evaluation_panel = view.findViewById(R.id.customtext_evaluation_panel);
            evaluation_storedata_panel = view.findViewById(R.id.evaluation_storedata_panel);

            // Every input panel starts hidden; they appear only once a course class is chosen and
            // its data is loaded.
            pnl_benchmark.setVisibility(View.GONE);
            pnl_student.setVisibility(View.GONE);
            pnl_evaluation_tools.setVisibility(View.GONE);
            evaluationitem_panel.setVisibility(View.GONE);
            customtext_evaluation_panel.setVisibility(View.GONE);
            evaluation_storedata_panel.setVisibility(View.GONE);

            // Non-cancellable dialog that stays up until initUI has filled the dropdowns and
            // dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(view.getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("لطفا منتظر بمانید");
            progressDialog.setMessage("در حال دریافت آماده سازی صفحه ...");
            progressDialog.show();

            // The stored lists' checksums are checked first, then initUI is deferred by 100 ms so
            // the progress dialog is on screen before it builds the dropdowns.
            CheckSumUtility.Refresh(view.getContext(), GETCHECKSUM_AGGS_URL, () -> view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initUI(progressDialog);
                }
            }, 100));

            TextView textView_account_logout_title = view.findViewById(R.id.textView_account_logout_title);

        } else {
            // A View can have only one parent, so the retained view is removed from its old
            // container before being returned; adding it to the new container would otherwise
            // throw.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Checksums are refreshed again on each reuse with no follow-up work; the loaders read
            // the updated CheckSumUtility flags the next time a course class is chosen.
            CheckSumUtility.Refresh(view.getContext(), GETCHECKSUM_AGGS_URL, () -> { });
        }

        return view;
    }

    /**
     * Returns the last LengthCount characters, which the date code uses to zero-pad: RightStr("0"
     * + 7, 2) gives 07 and RightStr("0" + 12, 2) gives 12. A string shorter than LengthCount makes
     * substring throw StringIndexOutOfBoundsException.
     */
    private String RightStr(String str, int LengthCount) {
        return str.substring(str.length() - LengthCount);
    }

    /**
     * Queues a request for ApiUrl with the token and role in the body and returns its future,
     * which serves as both success and error listener. The timeout is 10 seconds with no retries.
     * Callers block on get(), so they must run off the main thread, where Volley delivers its
     * results.
     */
    private RequestFuture<JSONArray> getEagerRequestFuture(String ApiUrl) {
        PrefManager prefManager = new PrefManager(getContext());
        JSONObject params = new JSONObject();

        try {
            params.put("Token", prefManager.UserToken());
            params.put("RoleType", prefManager.RoleType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = PrefManager.GetDefaultHostUrl() + ApiUrl;

        RequestFuture<JSONArray> future = RequestFuture.newFuture();
        JsonArrayRequest request = new JsonArrayRequest(url, params, future, future);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

        return future;
    }

    /**
     * Fetches the timetable synchronously and stores each row with SaveTimeTable. It first sends a
     * POST and waits at most 2 seconds without reading the result; a failure or timeout there is
     * only logged. It then sends a second request and waits without a limit, so it must not run on
     * the main thread.
     */
    private void loadEagerCourseClass(Context context) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("لطفا منتظر بمانید");
        progressDialog.setMessage("در حال دریافت اطلاعات تقویم آموزشی ...");

        PrefManager prefManager = new PrefManager(getContext());
        url = PrefManager.GetDefaultHostUrl() + GETVWTIMETABLES_URL;

        String Token = prefManager.UserToken();
        String RoleType = prefManager.RoleType();

        JSONObject params = new JSONObject();

        try {
            params.put("Token", Token);
            params.put("RoleType", RoleType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONArray> future = RequestFuture.newFuture();
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, url, params, future, future);
        requestQueue.add(request);

        try {
            JSONArray response = future.get(2, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException e) {

        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONArray> future2 = RequestFuture.newFuture();
        JsonArrayRequest request2 = new JsonArrayRequest(url, params, future2, future2);
        request2.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request2);

        try {
            // Blocks until the second request completes; a request error arrives as
            // ExecutionException and skips the whole save loop.
            JSONArray response2 = future2.get();

            timetableService timetableservice = new timetableService(getContext());

            // A row with a missing or non-numeric field throws inside the loop and is logged and
            // skipped; the other rows are still saved.
            for (int i = 0; i < response2.length(); i++) {
                try {

                    JSONObject obj = response2.getJSONObject(i);

                    int ID = Integer.valueOf(obj.getString("ID"));
                    int ClassSessionId = Integer.valueOf(obj.getString("ClassSessionId"));
                    String ClassSessionName = obj.getString("ClassSessionName");
                    int CourseClassId = Integer.valueOf(obj.getString("CourseClassId"));
                    String CourseClassTitle = obj.getString("CourseClassTitle");
                    int CourseId = Integer.valueOf(obj.getString("CourseId"));
                    String CourseTitle = obj.getString("CourseTitle");
                    int EducationBaseId = Integer.valueOf(obj.getString("EducationBaseId"));
                    String EducationBaseTitle = obj.getString("EducationBaseTitle");
                    int TeacherId = Integer.valueOf(obj.getString("TeacherId"));
                    int DayOfWeekId = Integer.valueOf(obj.getString("DayOfWeekId"));

                    timetable item = new timetable(ID, ClassSessionId, ClassSessionName,
                            CourseClassId, CourseClassTitle,
                            CourseId, CourseTitle,
                            EducationBaseId, EducationBaseTitle,
                            TeacherId, DayOfWeekId,
                            Token, RoleType);

                    timetableservice.SaveTimeTable(item);

                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }

            progressDialog.dismiss();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the cached timetable from the server asynchronously and then rebuilds the
     * course-class list. timetableList must already be non-null, since the handler clears it, and
     * loadDataCourseClass assigns it before calling. On a network error the dialog closes and the
     * cache and list stay as they were.
     */
    private void loadTimeTablesFromApi(Context context) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("لطفا منتظر بمانید");
        progressDialog.setMessage("در حال دریافت اطلاعات تقویم آموزشی ...");
        progressDialog.show();

        PrefManager prefManager = new PrefManager(getContext());
        url = PrefManager.GetDefaultHostUrl() + GETVWTIMETABLES_URL;

        final String UserToken = prefManager.UserToken();
        final String RoleType = prefManager.RoleType();

        JSONObject params = new JSONObject();

        try {
            params.put("Token", UserToken);
            params.put("RoleType", RoleType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest request = new JsonArrayRequest(url, params, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                timetableService timetableservice = new timetableService(getContext());

                try {
                    // Rows for this token and role are removed before the new ones are written, so
                    // an empty response leaves an empty cache.
                    timetableservice.ClearAllTimeTable(UserToken, RoleType);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // Cleared at once and replaced from the database below, so the in-memory list
                // never mixes old and new rows.
                timetableList.clear();

                List<timetable> items = new ArrayList<>();

                for (int i = 0; i < response.length(); i++) {
                    try {

                        JSONObject obj = response.getJSONObject(i);

                        int ID = Integer.valueOf(obj.getString("ID"));
                        int ClassSessionId = Integer.valueOf(obj.getString("ClassSessionId"));
                        String ClassSessionName = obj.getString("ClassSessionName");
                        int CourseClassId = Integer.valueOf(obj.getString("CourseClassId"));
                        String CourseClassTitle = obj.getString("CourseClassTitle");
                        int CourseId = Integer.valueOf(obj.getString("CourseId"));
                        String CourseTitle = obj.getString("CourseTitle");
                        int EducationBaseId = Integer.valueOf(obj.getString("EducationBaseId"));
                        String EducationBaseTitle = obj.getString("EducationBaseTitle");
                        int TeacherId = Integer.valueOf(obj.getString("TeacherId"));
                        int DayOfWeekId = Integer.valueOf(obj.getString("DayOfWeekId"));

                        timetable item = new timetable(ID, ClassSessionId, ClassSessionName,
                                CourseClassId, CourseClassTitle,
                                CourseId, CourseTitle,
                                EducationBaseId, EducationBaseTitle,
                                TeacherId, DayOfWeekId, UserToken, RoleType);

                        items.add(item);
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }

                // Rows are written in one bulk call, and only when at least one row parsed.
                if (items.size() > 0) {
                    try {
                        timetableservice.saveBulkData(items);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                // Read back from the database, so the list holds exactly what was stored for this
                // token and role.
                timetableList = timetableservice.GetAllTimeTable(UserToken, RoleType);

                progressDialog.dismiss();
                // timetableList is now non-null, so initSearchData filters it instead of loading
                // again.
                initSearchData();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                progressDialog.dismiss();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Replaces the cached evaluation tools with the server's list and rebuilds the tool grid.
     * AllEvaluationTools_list must be non-null, which _loadEvaluationTools ensures before calling.
     * The request allows 5 seconds with no retries.
     */
    private void loadEvaluationToolsFromApi(Context context) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("لطفا منتظر بمانید");
        progressDialog.setMessage("در حال دریافت اطلاعات ابزار ارزشیابی ...");
        progressDialog.show();

        PrefManager prefManager = new PrefManager(getContext());

        url = PrefManager.GetDefaultHostUrl() + "api/GetEvaluationTools";
        JSONObject params = new JSONObject();

        try {
            params.put("Token", prefManager.UserToken());
            params.put("RoleType", prefManager.RoleType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest request = new JsonArrayRequest(url, params, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                EvaluationToolsService EvaluationToolsservice = new EvaluationToolsService(getContext());

                try {
                    EvaluationToolsservice.ClearAllEvaluationtools();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Refilled in place while parsing; rows that fail to parse are logged and skipped.
                AllEvaluationTools_list.clear();

                for (int i = 0; i < response.length(); i++) {
                    try {

                        JSONObject obj = response.getJSONObject(i);

                        int ID = Integer.valueOf(obj.getString("ID"));
                        String Title = obj.getString("Title");
                        String UniqueId = obj.getString("UniqueId");

                        evaluationtools item = new evaluationtools(ID, Title, UniqueId);
                        AllEvaluationTools_list.add(item);

                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }

                // Only a non-empty, successfully written list records the new checksum and resets
                // the stale flag to 0, after which _loadEvaluationTools serves from the cache. An
                // empty response or a failed write leaves the flag set, so the next course
                // selection fetches again.
                if (AllEvaluationTools_list.size() > 0) {
                    try {
                        EvaluationToolsservice.saveBulkData(AllEvaluationTools_list);

                        configService configservice = new configService(getContext());
                        configservice.SetCheckSum("EvaluationTools", CheckSumUtility.EvaluationTools);

                        CheckSumUtility.EvaluationTools = 0;

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                progressDialog.dismiss();
                // The grid is rebuilt even after an empty response, leaving it with no items.
                LoadEvaluationTools();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                progressDialog.dismiss();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Synchronous variant: blocks on the future and stores each returned object through
     * SaveEvaluationtools, without clearing old rows or touching AllEvaluationTools_list. It must
     * run off the main thread.
     */
    private void loadEagerEvaluationTools(Context context) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("لطفا منتظر بمانید");
        progressDialog.setMessage("در حال دریافت اطلاعات ابزار ارزشیابی ...");
        progressDialog.show();

        RequestFuture<JSONArray> future = getEagerRequestFuture("api/GetEvaluationTools");

        try {
            JSONArray response = future.get();

            EvaluationToolsService evalToolService = new EvaluationToolsService(getContext());

            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject obj = response.getJSONObject(i);
                    evalToolService.SaveEvaluationtools(obj);
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }

            progressDialog.dismiss();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the cached holiday calendar with the server's copy. AllCalender_list must be
     * non-null, which _loadCalenders ensures. Nothing on screen is rebuilt afterwards; the
     * calendar is read by the save task's holiday check.
     */
    private void loadCalendersFromApi(Context context) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("لطفا منتظر بمانید");
        progressDialog.setMessage("در حال دریافت اطلاعات تقویم ...");
        progressDialog.show();

        PrefManager prefManager = new PrefManager(getContext());

        url = PrefManager.GetDefaultHostUrl() + GETGETCALENDERS_URL;

        JSONObject params = new JSONObject();

        try {
            params.put("Token", prefManager.UserToken());
            params.put("RoleType", prefManager.RoleType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest request = new JsonArrayRequest(url, params, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                calenderService calenderservice = new calenderService(getContext());

                try {
                    calenderservice.ClearAllCalender();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                AllCalender_list.clear();

                for (int i = 0; i < response.length(); i++) {
                    try {

                        JSONObject obj = response.getJSONObject(i);

                        // Keeps the date part of an ISO date-time, so 2020-03-20T00:00:00 becomes
                        // 2020-03-20.
                        String DayDate = obj.getString("DayDate").split("T")[0];
                        String DayName = obj.getString("DayName");
                        String DayNote = obj.getString("DayNote");
                        // Values are narrowed to byte and short by casting, so a number outside
                        // the type's range wraps instead of failing; day, weekday and month
                        // numbers fit in a byte.
                        byte DayNumber = (byte) Integer.valueOf(obj.getString("DayNumber")).intValue();
                        byte DayOfWeek = (byte) Integer.valueOf(obj.getString("DayOfWeek")).intValue();
                        String HolidayNote = obj.getString("HolidayNote");
                        // Boolean.valueOf yields true only for the text true in any letter case;
                        // any other text becomes false.
                        boolean IsHoliday = Boolean.valueOf(obj.getString("IsHoliday"));
                        boolean IsRamezan = Boolean.valueOf(obj.getString("IsRamezan"));
                        byte MonthNumber = (byte) Integer.valueOf(obj.getString("MonthNumber")).intValue();
                        short Year = (short) Integer.valueOf(obj.getString("Year")).intValue();

                        calender item = new calender(DayDate, DayName, DayNote,
                                IsHoliday, HolidayNote,
                                IsRamezan, Year,
                                MonthNumber, DayNumber, DayOfWeek);

                        AllCalender_list.add(item);

                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }

                // As with the tools, the stored checksum is updated and the Calender flag reset
                // only after a non-empty list has been written.
                if (AllCalender_list.size() > 0) {
                    try {

                        calenderservice.saveBulkData(AllCalender_list);

                        configService configservice = new configService(getContext());
                        configservice.SetCheckSum("Calender", CheckSumUtility.Calender);

                        CheckSumUtility.Calender = 0;

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                progressDialog.dismiss();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Replaces the cached benchmarks with the server's list, then rebuilds the chips for the
     * current course. Allevalparameters_list must be non-null and currentTimeTable set, both done
     * through _loadBenchmarks before the request is sent.
     */
    private void loadvwEvalParametersFromApi(Context context) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("لطفا منتظر بمانید");
        progressDialog.setMessage("در حال دریافت اطلاعات سنجه ها ...");
        progressDialog.show();

        PrefManager prefManager = new PrefManager(getContext());
        url = PrefManager.GetDefaultHostUrl() + GETVWEVALPARAMETERS_URL;

        final String UserToken = prefManager.UserToken();
        final String RoleType = prefManager.RoleType();

        JSONObject params = new JSONObject();

        try {
            params.put("Token", UserToken);
            params.put("RoleType", RoleType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest request = new JsonArrayRequest(url, params, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                vwEvalParametersService vwevalparametersservice = new vwEvalParametersService(getContext());

                try {
                    vwevalparametersservice.ClearAllvwevalparameters();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                Allevalparameters_list.clear();

                for (int i = 0; i < response.length(); i++) {
                    try {

                        JSONObject obj = response.getJSONObject(i);

                        int ID = Integer.valueOf(obj.getString("ID"));
                        String Title = obj.getString("Title");
                        // ParentId must be numeric: a null value reaches Integer.valueOf as the
                        // text null, throws NumberFormatException, and the whole row is skipped.
                        int ParentId = Integer.valueOf(obj.getString("ParentId"));
                        boolean IsEducational = Boolean.valueOf(obj.getString("IsEducational"));
                        String EvalBenchmarkTypeTitle = obj.getString("EvalBenchmarkTypeTitle");

                        int CourseId = -1;

                        // getString returns the text "null" for a JSON null, which the third check
                        // catches. Such rows keep CourseId -1 and match no timetable in
                        // LoadBenchmarks unless its CourseId is also -1.
                        if ((obj.getString("CourseId") != null)
                                && (!obj.getString("CourseId").equals(""))
                                && (!obj.getString("CourseId").toLowerCase().equals("null"))) {

                            CourseId = Integer.valueOf(obj.getString("CourseId"));
                        } else {
                            System.out.println("obj.getString('CourseId') is null");
                        }

                        boolean IsGood = Boolean.valueOf(obj.getString("IsGood"));

                        vwevalparameters item = new vwevalparameters(ID, Title,
                                ParentId,
                                IsEducational,
                                EvalBenchmarkTypeTitle,
                                CourseId,
                                IsGood,
                                UserToken, RoleType);

                        Allevalparameters_list.add(item);

                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }

                // The EvalBenchmark flag is reset only after a non-empty list has been written.
                if (Allevalparameters_list.size() > 0) {
                    try {

                        vwevalparametersservice.saveBulkData(Allevalparameters_list);

                        configService configservice = new configService(getContext());
                        configservice.SetCheckSum("EvalBenchmark", CheckSumUtility.EvalBenchmark);

                        CheckSumUtility.EvalBenchmark = 0;

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                progressDialog.dismiss();
                // Called even after an empty response, so the benchmark panel is shown with no
                // chips.
                LoadBenchmarks();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                progressDialog.dismiss();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Synchronous variant that stores each returned object through Savevwevalparameters with the
     * token and role, without clearing existing rows. It must run off the main thread.
     */
    private void loadEagervwEvalParameters(Context context) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("لطفا منتظر بمانید");
        progressDialog.setMessage("در حال دریافت اطلاعات  سنجه ها ...");
        progressDialog.show();

        PrefManager prefManager = new PrefManager(getContext());

        final String UserToken = prefManager.UserToken();
        final String RoleType = prefManager.RoleType();

        RequestFuture<JSONArray> future = getEagerRequestFuture(GETVWEVALPARAMETERS_URL);

        try {
            JSONArray response = future.get();

            vwEvalParametersService vwevalparametersservice = new vwEvalParametersService(getContext());

            for (int i = 0; i < response.length(); i++) {
                try {
                    vwevalparametersservice.Savevwevalparameters(response.getJSONObject(i), UserToken, RoleType);
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }

            progressDialog.dismiss();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when some entry names parentId as its ParentId, meaning the entry with that id
     * has children. LoadBenchmarks passes each item's own mapId.
     */
    public boolean contains(List<vwevalparameters> list, int parentId) {
        // Linear scan. LoadBenchmarks calls this once per item, so the total work grows with the
        // square of the filtered list's size.
        for (vwevalparameters object : list) {
            if (object.ParentId == parentId)
                return true;
        }
        return false;
    }

    /**
     * Replaces the cached students for this token and role with the server's list, reloads
     * Allstudent_list from the database and rebuilds the student grid. It runs when _loadStudents
     * finds no students in memory or in the database; the request allows 5 seconds with no
     * retries.
     */
    private void loadvwStudentsFromApi(Context context) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("لطفا منتظر بمانید");
        progressDialog.setMessage("در حال دریافت اطلاعات دانش آموزان ...");
        progressDialog.show();

        PrefManager prefManager = new PrefManager(getContext());
        url = PrefManager.GetDefaultHostUrl() + "api/GetvwStudents";

        final String UserToken = prefManager.UserToken();
        final String RoleType = prefManager.RoleType();

        JSONObject params = new JSONObject();

        try {
            params.put("Token", prefManager.UserToken());
            params.put("RoleType", prefManager.RoleType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest request = new JsonArrayRequest(url, params, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                vwStudentsService vwstudentservice = new vwStudentsService(getContext());

                try {
                    vwstudentservice.ClearAllvwstudents(UserToken, RoleType);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                List<vwstudents> items = new ArrayList<>();

                // Cleared now and reassigned from the database below.
                Allstudent_list.clear();

                for (int i = 0; i < response.length(); i++) {
                    try {

                        JSONObject obj = response.getJSONObject(i);

                        int ID = Integer.valueOf(obj.getString("ID"));
                        int SchoolStudentId = Integer.valueOf(obj.getString("SchoolStudentId"));
                        int CourseClassId = Integer.valueOf(obj.getString("CourseClassId"));
                        int EducationBaseId = Integer.valueOf(obj.getString("EducationBaseId"));
                        String EducationBaseTitle = obj.getString("EducationBaseTitle");
                        String FirstName = obj.getString("FirstName");
                        String LastName = obj.getString("LastName");
                        String FatherName = obj.getString("FatherName");
                        String UniqueId = obj.getString("UniqueId");
                        String SchoolStudentsUniqueId = obj.getString("SchoolStudentsUniqueId");

                        vwstudents item = new vwstudents(ID, SchoolStudentId,
                                CourseClassId, EducationBaseId,
                                EducationBaseTitle, FirstName, LastName,
                                FatherName, UniqueId, SchoolStudentsUniqueId,
                                UserToken, RoleType);

                        items.add(item);

                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }

                if (items.size() > 0) {
                    try {

                        vwstudentservice.saveBulkData(items);

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                vwStudentsService vwStudentsservice = new vwStudentsService(getContext());
                // Reading back from the database makes the in-memory list match what was stored,
                // or leaves it empty when the write failed.
                Allstudent_list = vwStudentsservice.GetAllvwstudents(UserToken, RoleType);

                progressDialog.dismiss();
                LoadStudents();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                progressDialog.dismiss();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Posts each evaluation on its own request to the single-item endpoint. An empty Message marks
     * the record uploaded with today's date, clears its stored message and broadcasts
     * educationentrynewitem; a non-empty Message is stored on the record instead. A network error
     * is only logged, so the record keeps the message it had.
     */
    private void UploadListAfterSave_(List<StudentEvaluation> items) {

        PrefManager prefManager = new PrefManager(getContext());

        String url = PrefManager.GetDefaultHostUrl() + "api/StudentEvaluationSave";

        for (final StudentEvaluation item : items) {

            JSONObject params = StudentEvaluationProvider.GetStudentEducationJson(item,
                    prefManager.UserToken(),
                    prefManager.RoleType());

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String api_message = response.getString("Message");
                        Integer mapId = Integer.valueOf(response.getString("MapId"));

                        StudentEvaluationService service = new StudentEvaluationService(getContext());

                        if (TextUtils.isEmpty(api_message)) {
                            service.SetUploadState(mapId, DateHelper.GetCurrentDate());
                            service.SetApiMessage(mapId, null);

                            Intent intent = new Intent("educationentrynewitem");
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                        } else {
                            service.SetApiMessage(mapId, api_message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println(error.getMessage());
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }
    }

    /**
     * Posts all evaluations in one request and applies per-group results. Each element of Items
     * carries a Message and the MapIds it covers: an empty message, or ok in any letter case,
     * marks those records uploaded with today's date and clears their message; other text is
     * stored on them. For Items [{ok, [5,6]}, {X, [7]}], records 5 and 6 are marked uploaded and 7
     * gets X.
     */
    private void UploadListBulkAfterSave(List<StudentEvaluation> items) {
        PrefManager prefManager = new PrefManager(getContext());

        String url = PrefManager.GetDefaultHostUrl() + "api/StudentEvaluationListSave";

        JSONObject params = StudentEvaluationProvider.GetStudentEducationListJson(items,
                prefManager.UserToken(),
                prefManager.RoleType());

        // Queued from the save task's background thread, but Volley delivers the reply later on
        // the main thread, so this method returns before any upload result is known.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    StudentEvaluationService service = new StudentEvaluationService(getContext());

                    JSONArray itemWrappers = response.getJSONArray("Items");

                    for (int i = 0; i < itemWrappers.length(); i++) {
                        JSONObject itemWrapper = itemWrappers.getJSONObject(i);

                        String api_message = itemWrapper.getString("Message");
                        JSONArray uploaded_mapIds = itemWrapper.getJSONArray("MapIds");

                        for (int j = 0; j < uploaded_mapIds.length(); j++) {
                            Integer mapId = uploaded_mapIds.getInt(j);

                            if (!TextUtils.isEmpty(api_message) && !api_message.toLowerCase().equals("ok")) {
                                service.SetApiMessage(mapId, api_message);
                            } else {
                                service.SetUploadState(mapId, DateHelper.GetCurrentDate());
                                service.SetApiMessage(mapId, null);
                            }
                        }
                    }

                    // One broadcast after every group has been applied, so listeners reload once
                    // per reply.
                    Intent intent = new Intent("educationentrynewitem");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
            }
        });
        // A 15-second timeout, longer than the single-item requests, since one request carries the
        // whole batch; no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Attached to both the year and the month spinner. It builds a year/MM key, so 1399 and the
     * seventh month give 1399/07, and acts only when the key changes. It then recomputes the
     * month's first weekday and length and rebuilds the day list.
     */
    private class ChangeYearMonthListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The year label is in Persian digits; Integer.valueOf still parses it because Java
            // accepts any Unicode decimal digit.
            int year = Integer.valueOf((String) searchableSpinner_year.getSelectedItem());
            // Month positions run 0 to 11, so adding one gives the month number.
            int month = searchableSpinner_month.getSelectedItemPosition() + 1;

            String yearMonth = year + "/" + RightStr("0" + month, 2);

            if (!yearMonthStr.equals(yearMonth)) {
                yearMonthStr = yearMonth;

                PersianDate date = new PersianDate()
                        .initJalaliDate(year, month, 1);

                FirstDayPositionInWeek = date.dayOfWeek();

                DayNo = 1;
                MonthDayCount = date.getMonthDays();

                // On the first pass, before any day was chosen, today's day and weekday are used
                // so today is preselected. On every later change day 1 is preselected and
                // dayOfWeek starts from the month's first weekday until ChangeDateListener
                // recomputes it.
                if (dayOfWeek == -1) {
                    PersianDate p = new PersianDate();
                    DayNo = p.getShDay();
                    dayOfWeek = p.dayOfWeek();
                } else {
                    dayOfWeek = FirstDayPositionInWeek;
                }

                RefreshDayList();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Rebuilds the day list: FirstDayPositionInWeek zero entries, then days 1 to MonthDayCount,
     * all in Persian digits. With a first weekday of 3 and 31 days the list has 34 entries and day
     * 1 sits at index 3. The selection listener is removed during the rebuild so intermediate
     * states fire no date change.
     */
    private void RefreshDayList() {
        searchableSpinner_day.setOnItemSelectedListener(null);

        day_values.clear();
        int startPos = 1;

        // Cells before the month's first weekday are padded with zero entries
        for (int i = startPos; i <= (MonthDayCount + FirstDayPositionInWeek); i++) {
            if (i <= FirstDayPositionInWeek) {
                day_values.add(FormatHelper.toPersianNumber(String.valueOf(0)));
                continue;
            }

            day_values.add(FormatHelper.toPersianNumber(String.valueOf((i - FirstDayPositionInWeek))));
        }

        // Passes the padding count to the table spinner.
        searchableSpinner_day.setKeepItems(FirstDayPositionInWeek);

        adapter_day.notifyDataSetChanged();
        searchableSpinner_day.setOnItemSelectedListener(new ChangeDateListener());
        // Selects DayNo at its padded position: DayNo 1 with three padding entries gives index 3.
        // The listener is attached just before, so this selection can reach ChangeDateListener.
        searchableSpinner_day.setSelection(DayNo + FirstDayPositionInWeek - 1);
    }

    /**
     * Turns the chosen year, month and day into dateStr and a weekday, then refreshes the
     * course-class list; nothing happens when the built string equals dateStr.
     */
    private class ChangeDateListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Year and day keep the Persian digits of their labels, while the month is written in
            // ASCII digits with a leading zero.
            String currentStr = (String) searchableSpinner_year.getSelectedItem() + "/"
                    + RightStr("0" + (searchableSpinner_month.getSelectedItemPosition() + 1), 2) + "/"
                    + RightStr("0" + (String) searchableSpinner_day.getSelectedItem(), 2);

            if (!dateStr.equals(currentStr)) {
                // DateHelper's weekday is shifted down by one and -1 wraps to 6, so 0 becomes 6
                // and 3 becomes 2; the shifted value is what DayOfWeekId is compared with.
                dayOfWeek = DateHelper.dayOfWeek(Integer.valueOf((String) searchableSpinner_year.getSelectedItem()),
                        searchableSpinner_month.getSelectedItemPosition() + 1,
                        Integer.valueOf((String) searchableSpinner_day.getSelectedItem()));

                dayOfWeek = dayOfWeek - 1;

                if (dayOfWeek < 0) {
                    dayOfWeek = 6;
                }

                txt_daydate.setText(currentStr);
                dateStr = currentStr;
                initSearchData();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Loads the cached timetable rows for this token and role and creates a fresh
     * course_class_values list. The cache is used as is only when it has rows and
     * Utils.InternetConnected is false; otherwise the rows are fetched and loadTimeTablesFromApi
     * calls initSearchData once they are stored.
     */
    private void loadDataCourseClass(Context context) {

        timetableService timetableservice = new timetableService(getContext());

        course_class_values = new ArrayList<>();

        PrefManager prefManager = new PrefManager(getContext());
        timetableList = timetableservice.GetAllTimeTable(prefManager.UserToken(), prefManager.RoleType());


        if ((timetableList.size() > 0) && (!Utils.InternetConnected)) {
            initSearchData();
        } else
            loadTimeTablesFromApi(context);
    }

    /**
     * Rebuilds the course-class choices for dayOfWeek. With timetableList still null it loads it
     * first, and that path calls back here once the list is filled. Otherwise it keeps rows whose
     * DayOfWeekId equals dayOfWeek, in timetable order, and labels each CourseTitle --
     * CourseClassTitle.
     */
    private void initSearchData() {
        Context context = getContext();

        if (timetableList == null) {
            loadDataCourseClass(context);
        } else {
            // Filtering a copy leaves timetableList untouched; timetabletemp is what
            // SetCourceSelected indexes by spinner position.
            timetabletemp = SystemUtility.filter(new ArrayList<timetable>(timetableList),
                    new SystemUtility.IPredicate<timetable>() {
                        @Override
                        public boolean apply(timetable type) {
                            return type.DayOfWeekId == dayOfWeek;
                        }
                    });

            course_class_values.clear();

            for (int i = 0; i < timetabletemp.size(); i++) {
                timetable item = timetabletemp.get(i);
                course_class_values.add(item.CourseTitle + " -- " + item.CourseClassTitle);
            }

            if (_changeCourceClassListener == null) {
                _changeCourceClassListener = new ChangeCourceClassListener();
            }

            // The first call creates the adapter over course_class_values and attaches the
            // listener, leaving the first selection to the spinner. Later calls notify the adapter
            // and call SetCourceSelected directly: position 0 when there are rows, -1 to hide the
            // panels when the day has none.
            if (adapter_course_class == null) {
                adapter_course_class = new genericAdapter<>(
                        context,
                        android.R.layout.simple_spinner_dropdown_item,
                        course_class_values);

                searchableSpinner_course_class.setOnItemSelectedListener(_changeCourceClassListener);
                searchableSpinner_course_class.setAdapter(adapter_course_class);

            } else {
                adapter_course_class.notifyDataSetChanged();

                if (course_class_values.size() <= 0) {
                    _changeCourceClassListener.SetCourceSelected(-1);
                } else {
                    searchableSpinner_course_class.setSelection(0);
                    _changeCourceClassListener.SetCourceSelected(0);
                }
            }
        }
    }

    /**
     * ArrayAdapter that sets the IRANSansWeb font from assets on both the closed and the dropdown
     * views. Layouts used with it must have a TextView as their root, or the casts fail.
     */
    private class genericAdapter<T> extends ArrayAdapter<T> {

        /**
         * This initializer runs after the ArrayAdapter constructor, so the adapter's own
         * getContext already returns the context passed in; each adapter loads its own Typeface.
         */
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/IRANSansWeb.ttf");

        private genericAdapter(Context context, int resId, List<T> items) {
            super(context, resId, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            ((TextView) v).setTypeface(font);
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v = super.getDropDownView(position, convertView, parent);
            ((TextView) v).setTypeface(font);
            return v;
        }
    }

    /**
     * Applies a course-class choice: hides everything for -1, or, for a different timetable row,
     * records it and loads calendars, benchmarks, students and tools for it. Each loader either
     * fills its panel at once from memory or starts a request whose handler fills it later.
     */
    private class ChangeCourceClassListener implements AdapterView.OnItemSelectedListener {

        /**
         * position indexes timetabletemp, which must still be the list the spinner shows; -1 means
         * no row.
         */
        public void SetCourceSelected(int position) {

            // Repeating the current row, or -1 while already at -1, does nothing.
            if (CourceClassId != (position == -1 ? -1 : timetabletemp.get(position).tableId)) {

                if (position == -1) {
                    CourceClassId = position;

                    pnl_student.setVisibility(View.GONE);
                    pnl_benchmark.setVisibility(View.GONE);
                    evaluationitem_panel.setVisibility(View.GONE);
                    pnl_evaluation_tools.setVisibility(View.GONE);
                    customtext_evaluation_panel.setVisibility(View.GONE);
                    evaluation_storedata_panel.setVisibility(View.GONE);
                    return;
                }

                currentTimeTable = timetabletemp.get(position);

                // A reload happens only when a different timetable row is chosen. currentTimeTable
                // must be set before the loaders below, since LoadBenchmarks filters by its
                // CourseId and LoadStudents by its CourseClassId.
                if (CourceClassId != currentTimeTable.tableId) {

                    // The progress bar is shown and hidden within this one call, so it covers only
                    // the synchronous work and not the requests the loaders start.
                    loaddata_progressBar.setVisibility(View.VISIBLE);

                    CourceClassId = currentTimeTable.tableId;
                    CourceClassTitle = currentTimeTable.CourseTitle;

                    // The calendar loader fills no panel; the other three each fill their own.
                    _loadCalenders();
                    _loadBenchmarks();
                    _loadStudents();
                    _loadEvaluationTools();

                    evaluationitem_panel.setVisibility(View.VISIBLE);
                    pnl_evaluation_tools.setVisibility(View.VISIBLE);
                    customtext_evaluation_panel.setVisibility(View.VISIBLE);
                    evaluation_storedata_panel.setVisibility(View.VISIBLE);

                    // Here view is the fragment's root field, scrolled back to the top for the new
                    // row.
                    view.scrollTo(0, 0);

                    loaddata_progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SetCourceSelected(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        /**
         * Reads students from the database when none are in memory and asks the server when the
         * database has none either. Unlike the other loaders it consults no checksum flag, so
         * cached students are not refetched while any exist.
         */
        private void _loadStudents() {
            if (Allstudent_list == null || Allstudent_list.size() <= 0) {

                PrefManager prefManager = new PrefManager(getContext());
                String UserToken = prefManager.UserToken();
                String RoleType = prefManager.RoleType();

                vwStudentsService vwStudentsservice = new vwStudentsService(getContext());
                Allstudent_list = vwStudentsservice.GetAllvwstudents(UserToken, RoleType);
            }

            if (Allstudent_list.size() <= 0) {
                loadvwStudentsFromApi(view.getContext());
            } else {
                LoadStudents();
            }

            // When LoadStudents ran synchronously just above, StudentSelected is the new grid's
            // selection; before any grid was built it is null and the label stays as it is.
            if ((txt_textView_student_title != null) && StudentSelected != null) {
                txt_textView_student_title.setText(StudentSelected.size() == 0 ? UNSELECTED_ITEM : "(" + (StudentSelected.size()) + " دانش آموز انتخاب شده است )");
                txt_textView_student_title.setTextColor(Color.parseColor(StudentSelected.size() == 0 ? "#f85099" : "#20b40f"));
            }
        }

        /**
         * Reads the calendar from the database once, then fetches it when it is empty or
         * CheckSumUtility.Calender is non-zero; the server loader resets that flag to 0 after
         * storing.
         */
        private void _loadCalenders() {
            if (AllCalender_list == null) {
                calenderService calenderservice = new calenderService(getContext());
                AllCalender_list = calenderservice.GetAllCalender();
            }

            if ((AllCalender_list.size() <= 0) || (CheckSumUtility.Calender != 0)) {
                loadCalendersFromApi(view.getContext());
            }
        }

        /**
         * Same pattern for benchmarks with the EvalBenchmark flag; with a usable cache the chips
         * are rebuilt at once.
         */
        private void _loadBenchmarks() {

            if (Allevalparameters_list == null) {
                vwEvalParametersService vwevalparametersservice = new vwEvalParametersService(getContext());
                Allevalparameters_list = vwevalparametersservice.GetAllvwevalparameters();
            }

            if ((Allevalparameters_list.size() <= 0) || (CheckSumUtility.EvalBenchmark != 0)) {
                loadvwEvalParametersFromApi(view.getContext());
            } else
                LoadBenchmarks();
        }

        /**
         * Same pattern for tools with the EvaluationTools flag, then labels the tool count as
         * _loadStudents does for students.
         */
        private void _loadEvaluationTools() {

            if (AllEvaluationTools_list == null) {
                EvaluationToolsService EvaluationToolsservice = new EvaluationToolsService(getContext());
                AllEvaluationTools_list = EvaluationToolsservice.GetAllevaluationtools();
            }

            if ((AllEvaluationTools_list.size() <= 0) || (CheckSumUtility.EvaluationTools != 0)) {
                loadEvaluationToolsFromApi(view.getContext());
            } else
                LoadEvaluationTools();

            if ((txt_textView_evaluationtools_title != null) && EvaluationToolsSelected != null) {
                txt_textView_evaluationtools_title.setText(EvaluationToolsSelected.size() == 0 ? UNSELECTED_ITEM : "(" + (EvaluationToolsSelected.size()) + " آیتم انتخاب شده است )");
                txt_textView_evaluationtools_title.setTextColor(Color.parseColor(EvaluationToolsSelected.size() == 0 ? "#f85099" : "#20b40f"));
            }

        }
    }

    /**
     * Builds every dropdown and grid, presets the year and month to today and only then attaches
     * the year/month listeners. Spinner reports a selection during its next layout pass, so the
     * listeners still receive the preset values and start the chain that fills the day list, sets
     * dateStr and dayOfWeek and builds the course list.
     */
    private void initUI(final ProgressDialog progressDialog) {
        // postDelayed already runs on the main thread, so this Runnable executes at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FillYearDropdown();
                FillMonthDropdown();
                FillDayDropdown();
                FillEvaluationBenchmark();
                // Must follow FillEvaluationBenchmark, since it looks its views up inside cvTag.
                ToggleEvaluationTools();
                FillStudents();
                FillEvaluationTools();

                // Found here, before any selection event can reach initSearchData, which sets its
                // adapter.
                searchableSpinner_course_class = view.findViewById(R.id.select_cource_class);
                searchableSpinner_course_class.setTitle("لطفا (درس - کلاس) را انتخاب نمایید .");
                searchableSpinner_course_class.setPositiveButton("قبول");

                // RightStr keeps the last four characters, so a four-digit year such as 1399
                // passes through unchanged; it is then converted to Persian digits to match the
                // list entries.
                int year_pos = year_values.indexOf(FormatHelper.toPersianNumber(RightStr("13" + pdate.getShYear(), 4)));

                searchableSpinner_year.setSelection(year_pos);
                // getShMonth is 1-based and spinner positions are 0-based.
                searchableSpinner_month.setSelection(pdate.getShMonth() - 1);

                searchableSpinner_year.setOnItemSelectedListener(new ChangeYearMonthListener());
                searchableSpinner_month.setOnItemSelectedListener(new ChangeYearMonthListener());

                progressDialog.dismiss();
            }
        });
    }

    /**
     * Offers two years around today: in months 1 to 6 the previous and current year, in months 7
     * to 12 the current and next. In month 3 of 1399 that is 1398 and 1399; in month 8, 1399 and
     * 1400.
     */
    private void FillYearDropdown() {
        year_values = new ArrayList<>();
        if (pdate.getShMonth() <= 6) {
            year_values.add(FormatHelper.toPersianNumber(String.valueOf(pdate.getShYear() - 1)));
        }
        year_values.add(FormatHelper.toPersianNumber(String.valueOf(pdate.getShYear())));
        if (pdate.getShMonth() > 6) {
            year_values.add(FormatHelper.toPersianNumber(String.valueOf(pdate.getShYear() + 1)));
        }

        searchableSpinner_year = view.findViewById(R.id.select_date_year);
        genericAdapter adapter = new genericAdapter<>(view.getContext(), R.layout.spinner_item, year_values);
        searchableSpinner_year.setAdapter(adapter);
    }

    /**
     * Month names in calendar order, so a position plus one is the month number the listeners use.
     */
    private void FillMonthDropdown() {
        ArrayList<String> month_values = new ArrayList<>();
        month_values.add("فروردین");
        month_values.add("اردیبهشت");
        month_values.add("خرداد");
        month_values.add("تیر");
        month_values.add("مرداد");
        month_values.add("شهریور");
        month_values.add("مهر");
        month_values.add("آبان");
        month_values.add("آذر");
        month_values.add("دی");
        month_values.add("بهمن");
        month_values.add("اسفند");

        searchableSpinner_month = view.findViewById(R.id.select_date_month);
        genericAdapter adapter = new genericAdapter<>(view.getContext(), R.layout.spinner_item, month_values);
        searchableSpinner_month.setAdapter(adapter);
    }

    /**
     * Starts with one placeholder entry. RefreshDayList refills day_values in place after the
     * first year/month selection, and adapter_day wraps that same list so the refill shows.
     */
    private void FillDayDropdown() {
        searchableSpinner_day = view.findViewById(R.id.select_date_day);
        searchableSpinner_day.setTitle("لطفا روز را انتخاب نمایید .");
        searchableSpinner_day.setPositiveButton("قبول");

        day_values = new ArrayList<>();
        day_values.add(FormatHelper.toPersianNumber("1"));

        adapter_day = new genericAdapter<>(getContext(), R.layout.spinner_item, day_values);
        searchableSpinner_day.setAdapter(adapter_day);
    }

    /**
     * Starts with an empty chip adapter; LoadBenchmarks replaces it with one built from the
     * filtered benchmarks.
     */
    private void FillEvaluationBenchmark() {
        cvTag = view.findViewById(R.id.cvTag);

        benchmark_data = new ArrayList<>();

        benchmark_adapter = new mtSimpleChipAdapter(benchmark_data);
        cvTag.setAdapter(benchmark_adapter);
    }

    /**
     * Wires the select-all checkbox with a listener created once and kept in a field. Checking
     * copies every grid item into StudentSelected and selects them all; unchecking clears both. It
     * reads checkboxview's adapter at click time, so it follows whichever grid LoadStudents built
     * last.
     */
    private void FillStudents() {
        checkboxview = view.findViewById(R.id.checkboxview);
        cbCheck_student_all = view.findViewById(R.id.cbCheck_student_all);

        if (Check_student_all_OnCheckedChangeListener == null) {
            Check_student_all_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {

                        ArrayList<GridCheckBoxItem> data = checkboxview.getAdapter().data;

                        StudentSelected.clear();

                        for (GridCheckBoxItem item : data) {
                            StudentSelected.add(item);
                        }

                        checkboxview.getAdapter().SelectedAll();
                        checkboxview.getAdapter().refresh();
                    } else {
                        checkboxview.getAdapter().deSelectedAll();
                        StudentSelected.clear();
                        checkboxview.getAdapter().refresh();
                    }
                }
            };
        }

        cbCheck_student_all.setOnCheckedChangeListener(Check_student_all_OnCheckedChangeListener);
    }

    private void FillEvaluationTools() {
        evaluationtools_checkboxview = view.findViewById(R.id.evaluationtools_checkboxview);
    }

    /**
     * Syncs the select-all box without triggering it: the listener is detached while setChecked
     * runs, so a programmatic check neither reselects nor clears everyone. All selected means
     * checked with the unselect wording; an empty grid with nothing selected also counts as all
     * selected.
     */
    private void SetCheck_student_all_State() {

        cbCheck_student_all.setOnCheckedChangeListener(null);

        if (StudentSelected.size() == checkboxview.getAdapter().data.size()) {
            cbCheck_student_all.setText("از انتخاب در آوردن همه");
            cbCheck_student_all.setChecked(true);
        } else {
            cbCheck_student_all.setText("انتخاب همه دانش آموزان");
            cbCheck_student_all.setChecked(false);
        }

        cbCheck_student_all.setOnCheckedChangeListener(Check_student_all_OnCheckedChangeListener);
    }

    /**
     * Builds chips for currentTimeTable's course. Each chip gets ParentId, mapId, title and a flag
     * telling whether any filtered item names it as parent: with A (mapId 10, ParentId 0) and B
     * (mapId 11, ParentId 10), A is flagged and B is not. The cast requires Allevalparameters_list
     * to be an ArrayList at runtime.
     */
    private void LoadBenchmarks() {
        evalparameters_list = SystemUtility.filter((ArrayList<vwevalparameters>) Allevalparameters_list,
                new SystemUtility.IPredicate<vwevalparameters>() {
                    @Override
                    public boolean apply(vwevalparameters type) {
                        return type.CourseId == currentTimeTable.CourseId;
                    }
                });

        benchmark_data.clear();

        for (final vwevalparameters item : evalparameters_list) {
            benchmark_data.add(new mtChipItem(item.ParentId, item.mapId, item.Title, contains(evalparameters_list, item.mapId)));
        }

        // A new adapter replaces the old one, and BenchmarkSelected is taken again from the chip
        // view after the change.
        benchmark_adapter = new mtSimpleChipAdapter(benchmark_data);
        cvTag.setAdapter(benchmark_adapter);
        BenchmarkSelected = cvTag.SelectedList();

        pnl_benchmark.setVisibility(View.VISIBLE);
        cvTag.notifyDataSetChanged();
    }

    /**
     * Builds the student grid for currentTimeTable's course class, labelling each student by first
     * and last name with mapId as the item id. The change listener relabels the count and resyncs
     * the select-all box on every toggle.
     */
    private void LoadStudents() {
        student_list = SystemUtility.filter((ArrayList<vwstudents>) Allstudent_list,
                new SystemUtility.IPredicate<vwstudents>() {
                    @Override
                    public boolean apply(vwstudents type) {
                        return type.CourseClassId == currentTimeTable.CourseClassId;
                    }
                });

        ArrayList<GridCheckBoxItem> items = new ArrayList<>();
        int count = 0;
        for (final vwstudents item : student_list) {
            items.add(new GridCheckBoxItem(count, item.mapId, item.FirstName + " " + item.LastName));
        }

        SimpleGridCheckBoxAdapter adapter = new SimpleGridCheckBoxAdapter(items, new IChangeListener() {

            @Override
            public void onChange() {
                txt_textView_student_title.setText(StudentSelected.size() == 0 ? UNSELECTED_ITEM : "(" + StudentSelected.size() + " دانش آموز انتخاب شده است )");
                txt_textView_student_title.setTextColor(Color.parseColor(StudentSelected.size() == 0 ? "#f85099" : "#20b40f"));
                SetCheck_student_all_State();
            }
        });

        checkboxview.setAdapter(adapter);

        // Taken after setAdapter, so it is the selection of the grid just built.
        StudentSelected = checkboxview.SelectedList();
        pnl_student.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the tool grid from every cached tool; unlike students and benchmarks, tools are not
     * filtered by the current row.
     */
    private void LoadEvaluationTools() {

        ArrayList<GridCheckBoxItem> items = new ArrayList<>();
        int count = 0;

        for (final evaluationtools item : AllEvaluationTools_list) {
            items.add(new GridCheckBoxItem(count, item.mapId, item.Title));
        }

        SimpleGridCheckBoxAdapter adapter = new SimpleGridCheckBoxAdapter(items, new IChangeListener() {

            @Override
            public void onChange() {
                txt_textView_evaluationtools_title.setText(EvaluationToolsSelected.size() == 0 ? UNSELECTED_ITEM : "(" + EvaluationToolsSelected.size() + " آیتم انتخاب شده است )");
                txt_textView_evaluationtools_title.setTextColor(Color.parseColor(EvaluationToolsSelected.size() == 0 ? "#f85099" : "#20b40f"));
            }
        });

        evaluationtools_checkboxview.setAdapter(adapter);
        // Taken after setAdapter so it belongs to the new grid.
        EvaluationToolsSelected = evaluationtools_checkboxview.SelectedList();

        pnl_evaluation_tools.setVisibility(View.VISIBLE);
    }

    /**
     * Lets the selected-info text inside the chip view expand or collapse the chip area, swapping
     * the arrow icon to match. isShown is false when the chips or any ancestor is hidden, so a
     * collapsed area reopens on the next tap.
     */
    private void ToggleEvaluationTools() {
        final FlexboxLayout flChips = cvTag.findViewById(R.id.flChips);
        final ImageView img_chipview_togqle = cvTag.findViewById(R.id.img_chipview_togqle);

        TextView txt = cvTag.findViewById(R.id.txt_selected_info);

        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (flChips.isShown()) {
                    img_chipview_togqle.setBackgroundResource(android.R.drawable.arrow_down_float);
                    flChips.setVisibility(View.GONE);
                } else {
                    img_chipview_togqle.setBackgroundResource(android.R.drawable.arrow_up_float);
                    flChips.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows a short, vertically centred toast from the warning layout with the given title and
     * content.
     */
    private void MakeWarningToast(String Title, String Content) {
        LayoutInflater inflater = getLayoutInflater();

        View myToastView = inflater.inflate(R.layout.custom_toast_warning,
                (ViewGroup) view.findViewById(R.id.custom_toast_layout_id));

        TextView myToastViewTitle = myToastView.findViewById(R.id.txt_action_warning_title);
        TextView myToastViewContent = myToastView.findViewById(R.id.txt_action_warning_content);

        myToastViewTitle.setText(Title);
        myToastViewContent.setText(Content);

        Toast toast = new Toast(getContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(myToastView);
        toast.show();
    }

    /**
     * Same as MakeWarningToast, with the success layout.
     */
    private void MakeSuccessToast(String Title, String Content) {
        LayoutInflater inflater = getLayoutInflater();

        View myToastView = inflater.inflate(R.layout.custom_toast_success,
                (ViewGroup) view.findViewById(R.id.custom_toast_layout_id));

        TextView myToastViewTitle = myToastView.findViewById(R.id.txt_action_success_title);
        TextView myToastViewContent = myToastView.findViewById(R.id.txt_action_success_content);

        myToastViewTitle.setText(Title);
        myToastViewContent.setText(Content);

        Toast toast = new Toast(getContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(myToastView);
        toast.show();
    }

    /**
     * A new task per click, since an AsyncTask instance can run only once.
     */
    private void SaveEducationItem() {
        saveTask = new SaveStudentEvaluationTask();
        saveTask.execute();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }

    /**
     * Validates the form and stores the evaluations. onPreExecute and onPostExecute run on the
     * main thread and show the dialog and then a toast, while doInBackground checks the input and
     * writes the records. A null result means a validation or save failure described in
     * ErrorString.
     */
    public class SaveStudentEvaluationTask extends AsyncTask<Void, Void, ArrayList<StudentEvaluation>> {

        /**
         * Message lines collected by doInBackground, one per failed check, shown as a warning when
         * nothing was stored.
         */
        String ErrorString;

        ProgressDialog progressDialog = null;

        private SaveStudentEvaluationTask() {
        }

        @Override
        protected void onPreExecute() {
            ErrorString = "";

            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("لطفا منتظر بمانید");
            progressDialog.setMessage("در حال ذخیره سازی اطلاعات  ...");
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<StudentEvaluation> result) {
            progressDialog.dismiss();

            // A non-null result means the records were stored; only the student selection is
            // cleared, while benchmarks, tools, rating and description stay as they were.
            if (result != null) {
                MakeSuccessToast("ذخیره اطلاعات", "تعداد " + result.size() + " ارزشیابی با موفقیت ثبت شد");

                checkboxview.getAdapter().deSelectedAll();
                StudentSelected.clear();
                checkboxview.getAdapter().refresh();

            } else if (ErrorString != "") {
                MakeWarningToast("ذخیره اطلاعات", ErrorString);
            }
            super.onPostExecute(result);
        }

        @Override
        protected ArrayList<StudentEvaluation> doInBackground(Void... params) {
            List<KeyValue> ErrorList = new ArrayList<>();

            Date currentDate = DateHelper.GetCurrentDateTime();
            Date SelectedDate = DateHelper.toGregorianDateTime(dateStr);

            // A date after now blocks the save outright, and a holiday blocks it next; only for
            // other days are the four selections checked, and their messages add up. With no
            // benchmark and no rating chosen, ErrorString gets those two lines.
            if (SelectedDate.after(currentDate)) {
                ErrorList.add(new KeyValue("Benchmark", "ثبت اطلاعات برای روزهای آینده مقدور نمی باشد."));
            }
            else
            {
                calenderService calenderservice = new calenderService(getContext());

                // The holiday check reads the calendar cached through calenderService.
                if (calenderservice.IsHoliday(DateHelper.GetGregorianDate(SelectedDate)))
                {
                    ErrorList.add(new KeyValue("Benchmark", "ثبت اطلاعات برای روزهای تعطیل مقدور نمی باشد."));
                }
                else
                    {
                    if (BenchmarkSelected.size() <= 0) {
                        ErrorList.add(new KeyValue("Benchmark", "سنجه انتخاب نشده است"));
                    }

                    if (StudentSelected.size() <= 0) {
                        ErrorList.add(new KeyValue("Student", "دانش آموز انتخاب نشده است"));
                    }

                    if (EvaluationToolsSelected.size() <= 0) {
                        ErrorList.add(new KeyValue("EvaluationTools", "ابزار ارزشیابی انتخاب نشده است"));
                    }

                    if (eval_Rate == -1) {
                        ErrorList.add(new KeyValue("EvaluationRate", "شاخص انتخاب نشده است"));
                    }
                }
            }

            // Each failed check becomes one line ending in a newline, and the task returns null so
            // onPostExecute shows the warning.
            if (ErrorList.size() > 0) {
                ErrorString = "";

                for (KeyValue item : ErrorList) {
                    ErrorString += (item.value + "\n");
                }

                return null;
            }

            StudentEvaluationService studentevaluationservice = new StudentEvaluationService(getContext());

            ArrayList<StudentEvaluation> studentevaluations = new ArrayList<>();

            String dateStr2 = DateHelper.toGregorian(dateStr);
            PrefManager prefManager = new PrefManager(getContext());
            // One GroupId and group title are shared by every record in this batch.
            String GroupId = UUID.randomUUID().toString();

            // Tool ids joined with semicolons, so 3 and 7 become 3;7; the same string goes into
            // every record.
            List EvaluationToolIds = new ArrayList<Integer>();

            for (GridCheckBoxItem toolitem : EvaluationToolsSelected) {
                EvaluationToolIds.add(Integer.valueOf(toolitem.getId()));
            }

            Time now = new Time();
            now.setToNow();

            // Clock time zero-padded, so 9:05 becomes 09:05, then converted to Persian digits for
            // the group title.
            String time = RightStr("0" + now.hour, 2) + ":" + RightStr("0" + now.minute, 2);
            String curdatestr = dateStr + " " + FormatHelper.toPersianNumber(time);
            String GroupTitle = curdatestr + "\n" + currentTimeTable.CourseTitle;
            String curdt = DateHelper.GetCurrentDate();

            // One record per student and benchmark pair: 3 students and 2 benchmarks give 6
            // records, all sharing rate, tools, description, date and group.
            for (int studentselectedindex = 0; studentselectedindex < StudentSelected.size(); studentselectedindex++) {

                for (int benchmarkselectedindex = 0; benchmarkselectedindex < BenchmarkSelected.size(); benchmarkselectedindex++) {

                    StudentEvaluation studentevaluation = new StudentEvaluation();

                    studentevaluation.mapId = -1;
                    studentevaluation.GroupId = GroupId;
                    studentevaluation.GroupTitle = GroupTitle;
                    studentevaluation.EvaluationTools = TextUtils.join(";", EvaluationToolIds);
                    studentevaluation.BenchmarkId = BenchmarkSelected.get(benchmarkselectedindex).getId();
                    studentevaluation.TimeTableId = currentTimeTable.mapId;
                    studentevaluation.BenchmarkIndexId = 0;
                    studentevaluation.EvalDate = dateStr2;
                    studentevaluation.StudentId = StudentSelected.get(studentselectedindex).getId();
                    studentevaluation.Rate = eval_Rate;
                    studentevaluation.Description = String.valueOf(txt_customtext_evaluation.getText());
                    studentevaluation.RegDate = curdt;
                    // PersonId must parse as an integer.
                    studentevaluation.RegPersonId = Integer.valueOf(prefManager.PersonId());
                    studentevaluation.QuizId = -1;
                    // Every record starts with this not-sent message; the upload handler later
                    // clears or replaces it.
                    studentevaluation.Api_Message = "ارزشیابی ارسال نشده است";
                    studentevaluation.Token = prefManager.UserToken();
                    studentevaluation.RoleType = prefManager.RoleType();

                    // ItemInfo embeds the course title, the benchmark title and the rating label's
                    // current text.
                    studentevaluation.ItemInfo = " در ارزشیابی درس (" + CourceClassTitle + ")" +
                            " در مبحث (" + BenchmarkSelected.get(benchmarkselectedindex).getTitle() + ")" +
                            " نتیجه " + txt_textView_evaluationools_title.getText() + " را بدست آورد ";

                    studentevaluations.add(studentevaluation);
                }
            }

            try {
                // Records are written locally first; the bulk upload is only queued, and its
                // result updates them later. The broadcast right after lets listeners show the
                // new, not yet uploaded records.
                studentevaluationservice.saveBulkData(studentevaluations);

                UploadListBulkAfterSave(studentevaluations);

                Intent intent = new Intent("educationentrynewitem");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            } catch (SQLException e) {
                e.printStackTrace();
                // A failed local save is shown as a warning, and the selection stays for a retry.
                ErrorString = "ذخیره اطلاعات انجام نشد";
                return null;
            }

            // The size of this list is the count reported in the success toast.
            return studentevaluations;
        }

        @Override
        protected void onCancelled() {
            saveTask = null;
            super.onCancelled();
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }
}
