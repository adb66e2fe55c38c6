/*
 * Records behaviour entries for students. The user picks a Persian-calendar date and a time, a
 * course class, a good or bad benchmark set and a group of students. Saving then writes one record
 * for every student and benchmark pair. onCreateView inflates the layout once and hides the data
 * panels; once CheckSumUtility.Refresh calls back, initUI fills the date spinners, the grids and
 * the class list. Reference lists (timetables, calendar days, evaluation parameters, students) are
 * read from local services into in-memory caches, and fetched from the configured host with Volley
 * when the cache is empty or a checksum or connectivity flag calls for it. Choosing a class drives
 * student loading, and SaveDisciplinaryTask reads the selection lists, validates them, stores the
 * records locally, posts them, and broadcasts a refresh.
 */
package com.norlevel.app.Disciplinary.UI;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.norrovo.searchablespinner.mtTableSpinner;
import com.norlevel.app.Disciplinary.Adapter.DisciplinaryProvider;
import com.norlevel.app.Disciplinary.Entity.StudentDisciplinary;
import com.norlevel.app.Disciplinary.Service.StudentDisciplinaryService;
import com.norlevel.app.R;
import com.norlevel.app.app.Utils;
import com.norlevel.app.baseclasses.IChangeListener;
import com.norlevel.app.checkboxgrid.GridCheckBoxItem;
import com.norlevel.app.checkboxgrid.GridCheckBoxView;
import com.norlevel.app.checkboxgrid.SimpleGridCheckBoxAdapter;
import com.norlevel.app.chipview.mtChipItem;
import com.norlevel.app.chipview.mtChipView;
import com.norlevel.app.chipview.mtSimpleChipAdapter;
import com.norlevel.app.dbEntity.CourceClass;
import com.norlevel.app.dbEntity.calender;
import com.norlevel.app.dbEntity.evaluationtools;
import com.norlevel.app.dbEntity.timetable;
import com.norlevel.app.dbEntity.vwevalparameters;
import com.norlevel.app.dbEntity.vwstudents;
import com.norlevel.app.dbService.EvaluationToolsService;
import com.norlevel.app.dbService.calenderService;
import com.norlevel.app.dbService.configService;
import com.norlevel.app.dbService.timetableService;
import com.norlevel.app.dbService.vwEvalParametersService;
import com.norlevel.app.dbService.vwStudentsService;
import com.norlevel.app.model.KeyValue;
import com.norlevel.app.ui.CustomDialog;
import com.norlevel.app.util.CheckSumUtility;
import com.norlevel.app.util.DateHelper;
import com.norlevel.app.util.FontHelper;
import com.norlevel.app.util.FormatHelper;
import com.norlevel.app.util.PrefManager;
import com.norlevel.app.util.RequestQueueSingleton;
import com.norlevel.app.util.SystemUtility;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;

/**
 * Implements TimePickerDialog.OnTimeSetListener so that the time picker opened from
 * select_date_time reports back through onTimeSet.
 */
public class DisciplinaryNativeFragment_New extends Fragment implements  TimePickerDialog.OnTimeSetListener {

    /**
     * Holds the chosen time as HH:mm text in Persian digits; it is read again to preselect the
     * picker and when a save builds ReportDate.
     */
    private TextView  select_date_time;
    Handler handle;

    /**
     * mapId of the class whose panels are shown, or -1 when none is. SetCourceSelected compares
     * against it so that picking the same class again does not reload anything.
     */
    int CourceClassId = -1;
    RequestQueue requestQueue;
    //منطقه اسپینر تقویم
    Spinner searchableSpinner_year;
    Spinner searchableSpinner_month;
    /**
     * The day spinner shows a weekly grid. RefreshDayList fills its leading cells with zero
     * placeholders and tells it how many there are through setKeepItems.
     */
    mtTableSpinner searchableSpinner_day;
    //منطقه اسپینر سنجه ها
    mtChipView cvTag;
    mtSimpleChipAdapter benchmark_adapter;
    /**
     * Starts empty in FillEvaluationBenchmark and backs benchmark_adapter for the cvTag chip view.
     */
    ArrayList<mtChipItem>  benchmark_data;

    //منطقه لیست کلاس درس
    Spinner searchableSpinner_course_class;

    //منطقه مشخصات دانش آموزان
    GridCheckBoxView checkboxview;
    /**
     * Reassigned to whatever checkboxview.SelectedList() returns each time LoadStudents runs; the
     * select-all listener also clears and refills it. SaveDisciplinaryTask reads it to decide
     * which students get records.
     */
    ArrayList<GridCheckBoxItem> StudentSelected = new ArrayList<GridCheckBoxItem>();
    CheckBox cbCheck_student_all;
    /**
     * Kept in a field so SetCheck_student_all_State can detach it and reattach the same instance
     * around programmatic setChecked calls.
     */
    OnCheckedChangeListener Check_student_all_OnCheckedChangeListener;

    /**
     * Wraps day_values. RefreshDayList edits that list in place and then calls
     * notifyDataSetChanged, because ArrayAdapter keeps the list it was given.
     */
    genericAdapter adapter_day;


    /**
     * Relative API paths; each fetch method appends one to PrefManager.GetDefaultHostUrl() before
     * sending.
     */
    static String GETVWTIMETABLES_URL = "api/VwTimeTables";
    static String GETGETCALENDERS_URL = "api/GetCalender";

    static String GETVWEVALPARAMETERS_URL = "api/GetvwEvalParameters";
    static String GETCHECKSUM_AGGS_URL = "api/GetVwCHECKSUM_AGGS";


    /**
     * Placeholder text that the title views show when no student or benchmark is selected.
     */
    static String  UNSELECTED_ITEM = "(انتخاب نشده است)";

    /**
     * -1 until a month has been processed. ChangeYearMonthListener treats -1 as the first load and
     * then preselects today's day rather than day 1.
     */
    int dayOfWeek = -1;
    /**
     * Day count of the selected month, taken from PersianDate.getMonthDays; together with
     * FirstDayPositionInWeek it sizes the day grid.
     */
    int MonthDayCount = 30;
    /**
     * Number of placeholder cells before day 1 in the day grid, taken from PersianDate.dayOfWeek()
     * of the month's first day.
     */
    int FirstDayPositionInWeek = -1;
    /**
     * Chooses which benchmark set LoadBenchmarks shows. The two radio buttons switch it, and it
     * must be set before LoadBenchmarks runs because the filter reads it.
     */
    boolean IsGood = true;

    /**
     * Selected date as year/MM/dd built from the spinner texts. ChangeDateListener sets it, and
     * onTimeSet and SaveDisciplinaryTask read it.
     */
    String dateStr = "";
    /**
     * Last year/month pair that was processed; ChangeYearMonthListener rebuilds the day grid only
     * when the pair changes.
     */
    String yearMonthStr = "";

    /**
     * Shared by the fetch methods; each one overwrites it just before building its request.
     */
    String url = "";
    /**
     * 1-based day to select after RefreshDayList rebuilds the grid.
     */
    int DayNo = 1;
    ArrayList<String> year_values;
    /**
     * The All* lists are in-memory caches. They stay null until first read from the local services
     * and are refilled in place by the matching fetch callbacks.
     */
    List<calender> AllCalender_list;

    List<vwstudents> Allstudent_list;
    List<vwevalparameters> Allevalparameters_list;
    List<evaluationtools> AllEvaluationTools_list;

    RelativeLayout pnl_benchmark;
    RelativeLayout pnl_student;
    RelativeLayout pnl_evaluation_tools;
    RelativeLayout evaluationitem_panel;
    RelativeLayout customtext_evaluation_panel;
    RelativeLayout evaluation_storedata_panel;



    /**
     * Filtered views of the caches: students of the current class, and benchmarks matching IsGood
     * that are not educational.
     */
    List<vwstudents> student_list;
    List<vwevalparameters> evalparameters_list;
    /**
     * Reassigned to evaluationtools_checkboxview.SelectedList() each time LoadBenchmarks installs
     * a new adapter.
     */
    ArrayList<GridCheckBoxItem> BenchmarkSelected = new ArrayList<GridCheckBoxItem>();
    SaveDisciplinaryTask  saveTask  ;
    View view;
    PersianDate pdate;
    TextView txt_daydate;
    ArrayList<String> day_values;
    List<String> course_class_values;
    /**
     * timetableList comes from the local timetable service. timetabletemp is the list whose
     * indices match the class spinner positions, and SetCourceSelected indexes into it.
     */
    List<CourceClass> timetableList;
    List<CourceClass> timetabletemp;

    /**
     * The class chosen in the spinner; LoadStudents filters by its mapId and the save uses its
     * title in GroupTitle.
     */
    CourceClass currentTimeTable;
    RadioButton select_evaluationitem_1_panel;
    RadioButton select_evaluationitem_2_panel;


    ProgressBar loaddata_progressBar ;



    ChangeCourceClassListener _changeCourceClassListener;
    RadioButton select_evaluationitem_3_panel;
    RadioButton select_evaluationitem_4_panel;

    TextView txt_textView_evaluationools_title;
    TextView txt_textView_evaluationtools_title;
    TextView txt_textView_student_title;
    Button btn_save_evaluation;
    TextView txt_customtext_evaluation;

    static int RUNNABLE_TIME_OUT = 2000;

    GridCheckBoxView evaluationtools_checkboxview;


    // ایجاد نمونه از صفحه اصلی
    public static DisciplinaryNativeFragment_New newInstance(int position) {
        // The returned fragment carries an empty arguments bundle.
        DisciplinaryNativeFragment_New f = new DisciplinaryNativeFragment_New();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the last length characters and is used for zero padding. For example "0"+7 gives
     * "07", and "0"+12 gives "012", which yields "12". value must have at least length characters,
     * or substring throws StringIndexOutOfBoundsException.
     */
    private String RightStr(String value, int length)
    {
        return value.substring(value.length() - length);
    }

    /**
     * ArrayAdapter that sets a bundled Persian font on both the closed view and the dropdown rows
     * of a spinner.
     */
    private class genericAdapter<T> extends ArrayAdapter<T>
    {
        Typeface font;

        private genericAdapter(Context context, int resource, List<T> objects){

            super(context,resource,objects);
            // The font is created once per adapter rather than for every row.
            font = Typeface.createFromAsset(getContext().getAssets(),"fonts/IRANSansWeb.ttf");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast requires the item layout's root to be a TextView, as with a plain
            // ArrayAdapter.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setTypeface(font);


            // Return the view
            return view;
        }


        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            view.setTypeface(font);

            // Return modified view
            return view;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached in a field, so the setup runs only on the first call. Later
        // calls reuse the same tree and only refresh checksums.
        if (view==null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_disciplinary_new, container, false);
            // Resets the date and selection state to its starting values before building the
            // screen.
            CourceClassId = -1;
            dayOfWeek = -1;
            MonthDayCount = 30;
            FirstDayPositionInWeek = -1;
            IsGood = true;

            dateStr = "";
            yearMonthStr = "";

            url = "";
            DayNo = 1;
            loaddata_progressBar = view.findViewById(R.id.loaddata_progressBar);
            // The progress bar stays hidden until a class selection starts loading data.
            loaddata_progressBar.setVisibility(ProgressBar.INVISIBLE);

            txt_customtext_evaluation = view.findViewById(R.id.txt_customtext_evaluation);

            btn_save_evaluation = view.findViewById(R.id.btn_save_evaluation);
            // Each tap starts a new SaveDisciplinaryTask through SaveDisciplinaryItem.
            btn_save_evaluation.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SaveDisciplinaryItem();
                }
            });
            txt_textView_evaluationools_title = view.findViewById(R.id.txt_textView_evaluationools_title);
            txt_textView_evaluationtools_title = view.findViewById(R.id.txt_textView_evaluationtools_title);
            txt_textView_student_title = view.findViewById(R.id.txt_textView_student_title);
            select_evaluationitem_1_panel = view.findViewById(R.id.radioButton_1);
            // Selecting the first option sets IsGood to true and unchecks the second option here.
            // It then reloads the benchmark grid, which drops the earlier benchmark selection, and
            // resets the benchmark title.
            select_evaluationitem_1_panel.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        IsGood = true;
                        select_evaluationitem_2_panel.setChecked(false);
                        LoadBenchmarks();
                        txt_textView_evaluationools_title.setText(UNSELECTED_ITEM);
                    }
                }
            });
            select_evaluationitem_2_panel = view.findViewById(R.id.radioButton_2);
            // The mirror of the first option: IsGood becomes false, the first option is unchecked,
            // and the grid and title are reset.
            select_evaluationitem_2_panel.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        IsGood = false;
                        select_evaluationitem_1_panel.setChecked(false);
                        LoadBenchmarks();
                        txt_textView_evaluationools_title.setText(UNSELECTED_ITEM);
                    }
                }
            });

            // The shared Volley queue used by every fetch and upload in this fragment.
            requestQueue = RequestQueueSingleton.getInstance(view.getContext()).
                    getRequestQueue(view.getContext());
            // Today's Persian date; FillYearDropdown uses it to choose the years, and initUI uses
            // it to preselect the year and month.
            pdate = new PersianDate();
            handle = new Handler();

            //نمایش تاریخ روز جاری
            txt_daydate = view.findViewById(R.id.txt_daydate);

            pnl_benchmark = view.findViewById(R.id.benchmark_panel);
            pnl_student = view.findViewById(R.id.student_panel);
            pnl_evaluation_tools = view.findViewById(R.id.evaluation_tools_panel);
            evaluationitem_panel = view.findViewById(R.id.evaluationitem_panel);
            customtext_evaluation_panel = view.findViewById(R.id.customtext_evaluation_panel);
            evaluation_storedata_panel = view.findViewById(R.id.evaluation_storedata_panel);

            // Every data panel stays hidden until a class is chosen; SetCourceSelected shows them.
            pnl_benchmark.setVisibility(RelativeLayout.GONE);
            pnl_student.setVisibility(RelativeLayout.GONE);
            pnl_evaluation_tools.setVisibility(RelativeLayout.GONE);
            evaluationitem_panel.setVisibility(RelativeLayout.GONE);
            customtext_evaluation_panel.setVisibility(RelativeLayout.GONE);
            evaluation_storedata_panel.setVisibility(RelativeLayout.GONE);
            // A non-cancellable dialog that covers setup; initUI dismisses it as its last step.
            final ProgressDialog progressDialog = new ProgressDialog(view.getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("لطفا منتظر بمانید");
            progressDialog.setMessage("در حال دریافت آماده سازی صفحه ...");
            progressDialog.show();
            // بارگزاری اطلاعات در صفحه
            CheckSumUtility.Refresh(view.getContext(), GETCHECKSUM_AGGS_URL, () -> view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //تابع مقدار دهی اولیه به کنترلهای صفحه
                    initUI(progressDialog);
                }
            }, 100));


            TextView textView_account_logout_title = view.findViewById(R.id.textView_account_logout_title);
            // A tap opens a CustomDialog built from the activity_bench_mark layout.
            textView_account_logout_title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialog cd = new CustomDialog(
                            getContext(),
                            R.layout.activity_bench_mark,
                            "انتخاب سنجه"
                    );
                    cd.show();
                }
            });

            select_date_time = view.findViewById(R.id.select_date_time);
            select_date_time.setTypeface(FontHelper.getInstance(getActivity().getApplicationContext()).getPersianTextTypeface(), Typeface.NORMAL);
            select_date_time.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar now = Calendar.getInstance();
                    // A 24-hour picker limited to times from 06:00 to 18:59 inclusive.
                    TimePickerDialog tpd = TimePickerDialog.newInstance(
                            DisciplinaryNativeFragment_New.this,
                            true
                    );

                    tpd.setMinTime(new Timepoint(6, 0));
                    tpd.setMaxTime(new Timepoint(18, 59));
                    tpd.setOkText("قبول");
                    tpd.setOkColor("#3fc735");
                    tpd.setCancelText("انصراف");

                    String TimePickerDialogStr = select_date_time.getText().toString();
                    // Preselects the time already shown. Java's integer parsing accepts any
                    // Unicode decimal digit, so text such as 08:05 written in Persian digits
                    // yields hour 8 and minute 5.
                    if ((!TextUtils.isEmpty(TimePickerDialogStr)) && ((TextUtils.indexOf(TimePickerDialogStr, ":") != -1))) {
                        int hour = Integer.valueOf(TimePickerDialogStr.split(":")[0]);
                        int minute = Integer.valueOf(TimePickerDialogStr.split(":")[1]);
                        tpd.setInitialSelection(hour, minute);
                    }


                    // The picker is a framework dialog fragment, so it is shown through the
                    // activity's framework FragmentManager.
                    tpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
                }
            });

        }else {
            // A view can have only one parent, and Android throws if a view that is still attached
            // is added again. The cached tree is therefore detached from its old container before
            // being returned.
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            // On reuse the checksums are refreshed with an empty callback, so the screen is not
            // rebuilt.
            CheckSumUtility.Refresh(view.getContext(), GETCHECKSUM_AGGS_URL, () -> { });
        }
        return view;
    }
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Hour 9 and minute 5 become "09:05", which is then shown in Persian digits; the header
        // shows dateStr followed by that time.
        String timeStr = RightStr("0" + hourOfDay, 2) + ":" + RightStr("0"+minute, 2);
        select_date_time.setText(FormatHelper.toPersianNumber(timeStr));
        txt_daydate .setText(dateStr + " " + select_date_time.getText().toString());

    }

    /**
     * Posts the user token and role, replaces the local timetable rows for that user and role with
     * the response, reloads timetableList from the local service and then fills the class spinner
     * through initSearchData.
     */
    private void loadTimeTablesFromApi(Context context) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("لطفا منتظر بمانید");
        progressDialog.setMessage("در حال دریافت اطلاعات تقویم آموزشی ...");
        progressDialog.show();
        final PrefManager prefManager = new PrefManager(getContext());
        final String UserToken = prefManager.UserToken();
        final String RoleType = prefManager.RoleType();
        url = prefManager.GetDefaultHostUrl() + GETVWTIMETABLES_URL;
        // واکشی اطلاعات از وب سرویس

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Token",UserToken);
            jsonBody.put("RoleType",RoleType);
        } catch (JSONException e) { e.printStackTrace();  }

        JsonArrayRequest jsObjRequest = new JsonArrayRequest
                (url,jsonBody, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        // ذخیره سازی اطلاعات در دیتابیس لوکال
                        timetableService _timetableService =  new timetableService(getContext());

                        try {
                            // The table is cleared before the insert, so rows missing from the
                            // response are dropped. If the clear throws, the insert still goes
                            // ahead.
                            _timetableService.ClearAllTimeTable(UserToken,RoleType);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }


                        List<timetable> timetables = new ArrayList<timetable>();

                        // Each element is parsed on its own, with numeric fields read as strings
                        // and parsed. A malformed element is logged and skipped, and the others
                        // are still kept.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);

                                int ID = Integer.valueOf(obj.getString("ID"));
                                int ClassSessionId = Integer.valueOf(obj.getString("ClassSessionId") );
                                String ClassSessionName = obj.getString("ClassSessionName");
                                int CourseClassId = Integer.valueOf(obj.getString("CourseClassId") );
                                String  CourseClassTitle = obj.getString("CourseClassTitle");
                                int CourseId =  Integer.valueOf(obj.getString("CourseId") );
                                String CourseTitle = obj.getString("CourseTitle");
                                int EducationBaseId =  Integer.valueOf(obj.getString("EducationBaseId") );
                                String EducationBaseTitle = obj.getString("EducationBaseTitle");
                                int TeacherId = Integer.valueOf(obj.getString("TeacherId") );
                                int DayOfWeekId = Integer.valueOf(obj.getString("DayOfWeekId") );
                                timetable _item = new timetable(
                                        ID,
                                        ClassSessionId,
                                        ClassSessionName,
                                        CourseClassId,
                                        CourseClassTitle,
                                        CourseId,
                                        CourseTitle,
                                        EducationBaseId,
                                        EducationBaseTitle,
                                        TeacherId,
                                        DayOfWeekId,
                                        UserToken,
                                        RoleType
                                );
                                timetables.add(_item);

                            } catch (Exception e)
                            {
                                System.out.println( e.getMessage());
                            }
                            finally {

                            }
                        }



                        // Nothing is saved for an empty response, which leaves the cleared table
                        // empty.
                        if (timetables.size() > 0) {
                            try {
                                _timetableService.saveBulkData(timetables);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        timetableList.clear();
                        // The list is read back from the local service, so the spinner reflects
                        // what was stored.
                        timetableList = _timetableService.getCourceClasses(UserToken,RoleType);


                        progressDialog.dismiss();
                        // timetableList is not null now, so initSearchData fills the spinner and
                        // does not fetch again.
                        initSearchData();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error only the dialog is dismissed; the class spinner keeps its
                        // previous contents.
                        System.out.println(error.getMessage());
                        progressDialog.dismiss();
                    }
                });

        // 10-second timeout with no retries.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );
        //Make the Http JSON Arry request
        requestQueue.add(jsObjRequest);
    }



    /**
     * Validates and saves on a background thread. A null result means nothing was saved, and
     * ErrorString then holds the reason shown in onPostExecute.
     */
    public class SaveDisciplinaryTask extends AsyncTask<Void, Void, ArrayList<StudentDisciplinary>> {

        ProgressDialog progressDialog;
        /**
         * Newline-separated validation or save messages, rebuilt on each run.
         */
        String ErrorString = "";

        private SaveDisciplinaryTask() {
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
        protected void onPostExecute(ArrayList<StudentDisciplinary> list) {

            progressDialog.dismiss();
            // On success the student grid and StudentSelected are cleared, while the benchmark
            // selection stays as it was.
            if (list != null) {

                MakeSuccessToast(  "ذخیره اطلاعات", "تعداد " + list.size() + " مورد رفتاری با موفقیت ثبت شد");

                // The adapter is deselected and refreshed so the grid matches the now empty
                // StudentSelected.
                checkboxview.getAdapter().deSelectedAll();
                StudentSelected.clear();
                checkboxview.getAdapter().refresh();
            } else {

                if (ErrorString != "") {   // جهت نمایش اعلان خطا
                    MakeWarningToast("ذخیره اطلاعات"
                            , ErrorString);
                }
            }
            super.onPostExecute(list);
        }

        @Override
        protected ArrayList<StudentDisciplinary> doInBackground(Void... params) {


            List<KeyValue> Messages = new ArrayList<KeyValue>();


            // The selected date is compared with the current date and time; later dates are
            // rejected before any other check runs.
            Date today_max_date = DateHelper.GetCurrentDateTime();
            Date selecteddate = DateHelper.toGregorianDateTime(dateStr);

            if (selecteddate.after(today_max_date)) {

                Messages.add(new KeyValue("Benchmark", "ثبت اطلاعات برای روزهای آینده مقدور نمی باشد."));

            } else {
                // Checking for holiday
                calenderService _calenderService = new calenderService(getContext());

                // The holiday check uses the local calendar table through calenderService.
                Boolean IsHoliday = _calenderService.IsHoliday ( DateHelper.GetGregorianDate(selecteddate) ) ;

                if (IsHoliday) {

                    Messages.add(new KeyValue("Benchmark", "ثبت اطلاعات برای روزهای تعطیل مقدور نمی باشد."));

                } else {

                    //--Benchmark
                    if (BenchmarkSelected.size() <= 0) {
                        Messages.add(new KeyValue("Benchmark", "مورد رفتاری انتخاب نشده است"));
                    }
                    //---Student
                    if (StudentSelected.size() <= 0) {
                        Messages.add(new KeyValue("Student", "دانش آموز انتخاب نشده است"));
                    }
                }
            }

            // Any message joins into ErrorString and returns null, so no record is built or
            // stored.
            if (Messages.size() > 0) {
                ErrorString = "";
                for (KeyValue simpleKeyValue : Messages) {
                    ErrorString += simpleKeyValue.value + "\n";
                }
                return null;
            }

            // پایان اعتبار سنجی ذخیره اطلاعات

            StudentDisciplinaryService _studentDisciplinaryService = new StudentDisciplinaryService(getContext());

            ArrayList<StudentDisciplinary> RecordStudentDisciplinarys = new ArrayList<StudentDisciplinary>();



            // ReportDate is the date part of the Gregorian conversion (everything before the first
            // space), a space, and the picked time in Latin digits.
            String ReportDate = DateHelper.toGregorian(dateStr).split(" ")[0]+" "+ FormatHelper.toGeorgianNumber(select_date_time.getText().toString());
            PrefManager prefManager = new PrefManager(getContext());

            // One random GroupId is shared by every record of this save, so the whole batch
            // carries the same group.
            String GroupId = UUID.randomUUID().toString();
            // Create Group_Title
            Time now = new Time();
            // GroupTitle uses the current clock time, not the picked time, followed by a newline
            // and the class title.
            now.setToNow();
            String selected_date_time = RightStr("0" + now.hour, 2) + ":" + RightStr("0" + now.minute, 2);
            String txt_selected_date_time = dateStr + " " + FormatHelper.toPersianNumber(selected_date_time);
            String GroupTitle = txt_selected_date_time +"\n"+currentTimeTable.title ;


            String RegDate = DateHelper.GetCurrentDate();

            // One record for every student and benchmark pair: 3 students and 2 benchmarks give 6
            // records.
            for (int i = 0; i < StudentSelected.size(); i++) {

                for (int r = 0; r < BenchmarkSelected.size(); r++) {
                    StudentDisciplinary _item = new StudentDisciplinary();
                    // -1 marks a record that has not yet been given a local id.
                    _item.mapId = -1;
                    _item.GroupId = GroupId;
                    _item.GroupTitle = GroupTitle;
                    _item.BenchmarkId = BenchmarkSelected.get(r).getId();
                    _item.EvalDate = ReportDate;

                    _item.StudentId = StudentSelected.get(i).getId();
                    _item.Description = txt_customtext_evaluation.getText() + "";
                    _item.RegDate = RegDate;
                    _item.RegPersonId = Integer.valueOf(prefManager.PersonId());
                    // Starting status text; UploadListBulkAfterSave replaces or clears it once the
                    // server replies.
                    _item.Api_Message = "مورد رفتاری ارسال نشده است";
                    _item.ItemInfo = " رفتار (" + BenchmarkSelected.get(r).getTitle() + ") را از خود نشان داد";
                    _item.Token = prefManager.UserToken();
                    _item.RoleType = prefManager.RoleType();

                    RecordStudentDisciplinarys.add(_item);
                }
            }
            try {
                // Records are stored locally first; the upload is queued afterwards and its reply
                // is handled asynchronously, so a failed upload still leaves the local rows.
                _studentDisciplinaryService.saveBulkData(RecordStudentDisciplinarys);

                //? ارسال مجموعه گزارشات انتظامی به وب سرویس
                UploadListBulkAfterSave(RecordStudentDisciplinarys);

                //----- make Broadcast for refresh
                Intent intent = new Intent("disciplinaryentrynewitem");
                // Listeners registered for "disciplinaryentrynewitem" receive this broadcast so
                // they can reload the stored entries.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            } catch (SQLException e) {
                e.printStackTrace();
                // A failed local save is shown as a warning, and the selection stays for a retry.
                ErrorString = "ذخیره اطلاعات انجام نشد";
                // A failed local save shows a warning in onPostExecute and keeps the selection for
                // a retry.
                return null;
            }


            return RecordStudentDisciplinarys;
        }
        @Override
        protected void onCancelled() {
            // Clears the field so a cancelled task is not held.
            saveTask = null;
            super.onCancelled();
        }
    }

    /**
     * Linear scan that returns true on the first item whose ParentId matches, and false for an
     * empty list.
     */
    public boolean contains( List<vwevalparameters> list,int ParentId) {
        for (vwevalparameters obj : list) {
            if (obj.ParentId == ParentId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order matters. The chip view must exist before ToggleEvaluationTools. Both grids must be
     * found before initSearchData and InitBenchmarks fill them. The class spinner must be found
     * before initSearchData attaches its adapter.
     */
    private void initUI(final ProgressDialog progressDialog) {
        // Runs on the UI thread because every step touches views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FillYearDropdown();
                FillMonthDropdown();
                FillDayDropdown();
                FillEvaluationBenchmark();
                ToggleEvaluationTools();
                FillStudents();
                FillEvaluationTools();
                searchableSpinner_course_class = view.findViewById(R.id.select_cource_class);
                initSearchData();
                InitBenchmarks();
                // Prefixes "13" and keeps the last four characters: year 1402 gives "131402",
                // which becomes "1402". It is converted to Persian digits so it matches
                // year_values.
                String shamsi_year = FormatHelper.toPersianNumber(RightStr("13" + pdate.getShYear(),4));
                int position_shamsi_year = year_values.indexOf(shamsi_year);
                searchableSpinner_year.setSelection(position_shamsi_year);
                // Spinner positions are zero-based, so month 1 is position 0.
                searchableSpinner_month.setSelection(pdate.getShMonth()-1);
                //*** Attaching Listeners  ***///
                searchableSpinner_year.setOnItemSelectedListener(new ChangeYearMonthListener());
                searchableSpinner_month.setOnItemSelectedListener(new ChangeYearMonthListener());
                Time now = new Time();
                now.setToNow();
                // The time field starts at the current clock time, zero-padded as HH:mm.
                String selected_date_time = RightStr("0" + now.hour, 2) + ":" + RightStr("0" + now.minute, 2);
                select_date_time.setText( FormatHelper.toPersianNumber(selected_date_time));
                progressDialog.dismiss();
            }
        });
    }


    private void RefreshDayList(){
        // The listener is detached so that rebuilding the list fires no date change.
        searchableSpinner_day.setOnItemSelectedListener(null);
        day_values.clear();
        // خانه های پیش از روز اول ماه با صفر پر می شوند
        for (int i = 1; i <= (MonthDayCount + FirstDayPositionInWeek); i++) {
            if (i <= FirstDayPositionInWeek) {
                day_values.add(FormatHelper.toPersianNumber(String.valueOf(0)));
            } else {
                day_values.add(FormatHelper.toPersianNumber(String.valueOf(i - FirstDayPositionInWeek)));
            }
        }
        searchableSpinner_day.setKeepItems(FirstDayPositionInWeek);

        adapter_day.notifyDataSetChanged();
        // Reattached before setSelection so the selection updates dateStr. Day 15 with 3 leading
        // cells selects position 3 + 15 - 1 = 17.
        searchableSpinner_day.setOnItemSelectedListener(new ChangeDateListener());
        searchableSpinner_day.setSelection(FirstDayPositionInWeek + DayNo - 1);
    }
    /*-----------------------------------------------------------------*/
    private void FillYearDropdown() {

        year_values = new ArrayList<String>();



		/* پر کردن کنترل تاریخ مبنای شمسی */
        if (pdate.getShMonth() <= 6) {
            year_values.add(FormatHelper.toPersianNumber(String.valueOf((pdate.getShYear() - 1))));
        }
        year_values.add(FormatHelper.toPersianNumber(String.valueOf(pdate.getShYear())));
        if(pdate.getShMonth() > 6){
            year_values.add(FormatHelper.toPersianNumber(String.valueOf((pdate.getShYear() + 1))));
        }

        searchableSpinner_year = view.findViewById(R.id.select_date_year);


        final genericAdapter<String> dataAdapterYears;
        dataAdapterYears = new genericAdapter<String>(view.getContext(), R.layout.spinner_item, year_values);
        searchableSpinner_year.setAdapter(dataAdapterYears);
    }

    private void FillMonthDropdown(){
        // The twelve months in order, so that position + 1 is the month number used throughout.
        List<String> month_values = new ArrayList<String>();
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
        genericAdapter<String> dataAdapterMonth = new genericAdapter<String>(view.getContext(), R.layout.spinner_item, month_values);
        searchableSpinner_month.setAdapter(dataAdapterMonth);
    }

    private void FillDayDropdown(){
        searchableSpinner_day = view.findViewById(R.id.select_date_day);
        searchableSpinner_day.setTitle("لطفا روز را انتخاب نمایید .");
        searchableSpinner_day.setPositiveButton("قبول");
        day_values = new ArrayList<String>();
        // A single placeholder day until RefreshDayList builds the real grid.
        day_values.add(FormatHelper.toPersianNumber("1"));

        adapter_day = new genericAdapter<String>(getContext(), R.layout.spinner_item, day_values);
        searchableSpinner_day.setAdapter(adapter_day);
    }

    private void FillEvaluationBenchmark(){
        cvTag = view.findViewById(R.id.cvTag);
        benchmark_data = new ArrayList<>();

        // The adapter starts over the empty benchmark_data list.
        benchmark_adapter = new mtSimpleChipAdapter(benchmark_data);
        cvTag.setAdapter(benchmark_adapter);
    }

    private void FillStudents(){

        checkboxview = view.findViewById(R.id.checkboxview);
        cbCheck_student_all = view.findViewById(R.id.cbCheck_student_all);

        // The listener is created only once, so later calls reuse the instance that
        // SetCheck_student_all_State detaches and reattaches.
        if (Check_student_all_OnCheckedChangeListener==null) {
            Check_student_all_OnCheckedChangeListener = new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Checking copies every grid item into StudentSelected and marks them all;
                        // unchecking clears both the adapter selection and the list.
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

    private void FillEvaluationTools(){
        evaluationtools_checkboxview = view.findViewById(R.id.evaluationtools_checkboxview);
    }



    private void SetCheck_student_all_State(boolean FilterByBaseId){
        // The listener is detached so that setChecked here does not trigger select-all or
        // deselect-all.
        cbCheck_student_all.setOnCheckedChangeListener(null);
        if (FilterByBaseId) {

            // With FilterByBaseId true the box is checked only when every grid item is selected;
            // an empty grid with no selection also counts as all selected. With false it is always
            // reset to unchecked.
            if (StudentSelected.size() == checkboxview.getAdapter().data.size()){
                cbCheck_student_all.setText("از انتخاب در آوردن همه");
                cbCheck_student_all.setChecked(true);
            }else {
                cbCheck_student_all.setText("انتخاب همه دانش آموزان");
                cbCheck_student_all.setChecked(false);
            }
        } else {
            cbCheck_student_all.setText("انتخاب همه دانش آموزان");
            cbCheck_student_all.setChecked(false);
        }
        cbCheck_student_all.setOnCheckedChangeListener(Check_student_all_OnCheckedChangeListener);
    }

    private void InitBenchmarks()
    {
        // در حافظه
        if (Allevalparameters_list ==null) {
            vwEvalParametersService _vwEvalParametersService = new vwEvalParametersService(getContext());
            Allevalparameters_list = _vwEvalParametersService.GetAllvwevalparameters();
        }

        // Local data is used only when the cache has rows and the EvalBenchmark checksum flag is
        // 0; otherwise a fetch is started, which calls LoadBenchmarks when it completes.
        if ( Allevalparameters_list.size() > 0 && (CheckSumUtility.EvalBenchmark==0) ) {
            LoadBenchmarks();
        } else {
            loadvwEvalParametersFromApi ( view.getContext() );
        }

    }

    private void LoadBenchmarks() {

        // Keeps only parameters that are not educational and whose IsGood matches the field.
        evalparameters_list = SystemUtility.filter((ArrayList<vwevalparameters>) Allevalparameters_list, new SystemUtility.IPredicate<vwevalparameters>() {
            @Override
            public boolean apply(vwevalparameters type) {
                return (type.IsEducational == false && type.IsGood == IsGood);
            }
        });


        ArrayList<GridCheckBoxItem> list = new ArrayList<GridCheckBoxItem>();
        for (vwevalparameters obj : evalparameters_list) {
            // Each grid item carries the parameter's mapId as its id and Title as its label;
            // SaveDisciplinaryTask later reads them through getId and getTitle.
            list.add(new GridCheckBoxItem(0,obj.mapId, obj.Title));
        }


        // The change listener updates the count and colour in the title, using one colour for none
        // selected and another for any selection.
        SimpleGridCheckBoxAdapter simpleadapter = new SimpleGridCheckBoxAdapter(list, new IChangeListener() {
            @Override
            public void onChange() {

                txt_textView_evaluationools_title.setText( BenchmarkSelected.size()==0? UNSELECTED_ITEM: "("+ BenchmarkSelected.size() + " آیتم انتخاب شده است )");
                txt_textView_evaluationools_title.setTextColor(  Color.parseColor( BenchmarkSelected.size()==0?"#f85099":"#20b40f") );
            }
        });
        evaluationtools_checkboxview.setAdapter(simpleadapter);
        // A new adapter starts with no selection, so switching the benchmark set discards the
        // previous choice.
        BenchmarkSelected = evaluationtools_checkboxview.SelectedList();
        //بارگذاری منطقه ابزار ارزشیابی

        pnl_evaluation_tools.setVisibility(RelativeLayout.VISIBLE);
    }
    private void LoadStudents() {

        // Keeps only students whose CourseClassId equals the current class's mapId;
        // currentTimeTable must be set first.
        student_list = SystemUtility.filter((ArrayList<vwstudents>) Allstudent_list, new SystemUtility.IPredicate<vwstudents>() {
            @Override
            public boolean apply(vwstudents type) {
                return (type.CourseClassId == currentTimeTable.mapId);
            }
        });


        ArrayList<GridCheckBoxItem> list = new ArrayList<GridCheckBoxItem>();
        for (vwstudents obj : student_list) {
            // Grid labels are the first and last name; the id is the student's mapId.
            list.add(new GridCheckBoxItem(0,obj.mapId, obj.FirstName + " " + obj.LastName));
        }

        SimpleGridCheckBoxAdapter simpleadapter = new SimpleGridCheckBoxAdapter(list, new IChangeListener() {
            @Override
            public void onChange() {
                txt_textView_student_title.setText( StudentSelected.size()==0? UNSELECTED_ITEM: "("+ StudentSelected.size() + " دانش آموز انتخاب شده است )");
                txt_textView_student_title.setTextColor(  Color.parseColor( StudentSelected.size()==0?"#f85099":"#20b40f") );



                // Each change re-evaluates whether every student is selected, so the select-all
                // box stays in sync with manual picks.
                SetCheck_student_all_State(true);
            }
        });
        // Resets the select-all box before the new grid is installed.
        SetCheck_student_all_State(false);
        checkboxview.setAdapter(simpleadapter);

        // StudentSelected now refers to the new grid's selection list.
        StudentSelected = checkboxview.SelectedList();

        pnl_student.setVisibility(RelativeLayout.VISIBLE);
    }


    private void MakeWarningToast(String status_title , String status_title_subject)
    {
        LayoutInflater inflater = getLayoutInflater();
        // Inflates the warning layout for a short toast centred vertically; MakeSuccessToast does
        // the same with the success layout.
        View layout = inflater.inflate(R.layout.custom_toast_warning,
                (ViewGroup) view.findViewById(R.id.custom_toast_layout_id));


        TextView txt_action_warning_title = layout.findViewById(R.id.txt_action_warning_title);
        TextView txt_action_warning_content = layout.findViewById(R.id.txt_action_warning_content);

        txt_action_warning_title.setText(status_title);
        txt_action_warning_content.setText(status_title_subject);

        Toast toast = new Toast( getContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    private void MakeSuccessToast(String status_title , String status_title_subject)
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_success,
                (ViewGroup) view.findViewById(R.id.custom_toast_layout_id));

        TextView txt_action_success_title = layout.findViewById(R.id.txt_action_success_title);
        TextView txt_action_success_content = layout.findViewById(R.id.txt_action_success_content);

        txt_action_success_title.setText(status_title);
        txt_action_success_content.setText(status_title_subject);

        Toast toast = new Toast( getContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    private void SaveDisciplinaryItem()
    {
        // A new task is created on each call; AsyncTask instances cannot be executed twice.
        saveTask = new SaveDisciplinaryTask();
        saveTask.execute();
    }

    //----Listeners
    private class ChangeDateListener implements OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            // Builds year/MM/dd from the spinners: month position 0 gives "01", and day text "7"
            // gives "07" while "15" stays "15".
            String shamsi_date = searchableSpinner_year.getSelectedItem() + "/" + RightStr("0"+(searchableSpinner_month.getSelectedItemPosition() + 1), 2) + "/" + RightStr("0"+searchableSpinner_day.getSelectedItem(), 2);


            // Nothing happens when the composed date equals the current dateStr.
            if (!dateStr.equals(shamsi_date)) {

                dayOfWeek = DateHelper.dayOfWeek(Integer.valueOf((String) searchableSpinner_year.getSelectedItem()), searchableSpinner_month.getSelectedItemPosition() + 1, Integer.valueOf((String) searchableSpinner_day.getSelectedItem()));
                // Shifts DateHelper's result down by one and wraps -1 round to 6.
                dayOfWeek -= 1;
                if (dayOfWeek < 0)
                    dayOfWeek = 6;

                //نمایش تاریخ روز جاری
                txt_daydate.setText( shamsi_date +" "+select_date_time.getText().toString()  );
                dateStr = shamsi_date;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    private class ChangeCourceClassListener implements OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            SetCourceSelected(position);
        }

        public void SetCourceSelected(int position) {
            // The target id is -1 for position -1 and otherwise the class's mapId; an unchanged id
            // skips all work.
            if (CourceClassId != (position == -1 ? -1 : timetabletemp.get(position).mapId)) {

                // With no class, every data panel is hidden.
                if (position == -1) {
                    CourceClassId = position;

                    pnl_student.setVisibility ( RelativeLayout.GONE );
                    pnl_benchmark.setVisibility( RelativeLayout.GONE );
                    evaluationitem_panel.setVisibility ( RelativeLayout.GONE );
                    pnl_evaluation_tools.setVisibility ( RelativeLayout.GONE );
                    customtext_evaluation_panel.setVisibility ( RelativeLayout.GONE );
                    evaluation_storedata_panel .setVisibility ( RelativeLayout.GONE );

                } else {
                    currentTimeTable = timetabletemp.get(position);
                    if (CourceClassId != currentTimeTable.mapId) {

                        // The progress bar is shown and hidden inside the same call.
                        loaddata_progressBar.setVisibility(ProgressBar.VISIBLE);

                        CourceClassId = currentTimeTable.mapId;

                        // بارگزاری لیست تقویم آموزشی
                        _loadCalenders();

                        // بارگزاری لیست دانش آموزان
                        _loadStudents();

                        evaluationitem_panel.setVisibility ( RelativeLayout.VISIBLE );
                        pnl_evaluation_tools.setVisibility ( RelativeLayout.VISIBLE );
                        customtext_evaluation_panel.setVisibility ( RelativeLayout.VISIBLE );
                        evaluation_storedata_panel .setVisibility ( RelativeLayout.VISIBLE );

                        // Scrolls the fragment's root view back to the top after the panels
                        // appear.
                        view.scrollTo(0,0);

                        loaddata_progressBar.setVisibility(ProgressBar.INVISIBLE);

                    }
                }

            }

        }

        private void _loadCalenders() {

            // در حافظه
            if (AllCalender_list==null) {
                calenderService _calenderService = new calenderService(getContext());
                AllCalender_list = _calenderService.GetAllCalender();
            }

            // With cached rows and a Calender checksum flag of 0 nothing further happens;
            // otherwise the calendar is fetched, and that fetch refills AllCalender_list.
            if (AllCalender_list.size() > 0 && (CheckSumUtility.Calender == 0)) {

            } else {

                loadCalendersFromApi(view.getContext());
            }

            //?  ---- پایان بارگزاری اطلاعات تقویم آموزشی ----

        }

        private void _loadStudents()
        {

            // در حافظه
            if (Allstudent_list==null) {
                PrefManager prefManager = new PrefManager(getContext());
                final String UserToken = prefManager.UserToken();
                final String RoleType = prefManager.RoleType();

                vwStudentsService _vwStudentsService = new vwStudentsService(getContext());
                Allstudent_list = _vwStudentsService.GetAllvwstudents(UserToken, RoleType);
            }

            // Cached students are shown at once; with an empty cache the fetch calls LoadStudents
            // when its response arrives.
            if (Allstudent_list.size() > 0 ) {
                LoadStudents();
            } else {
                loadvwStudentsFromApi(view.getContext());
            }

            // The title reflects StudentSelected at this moment.
            if (txt_textView_student_title!=null && StudentSelected!=null ) {
                txt_textView_student_title.setText(StudentSelected.size() == 0 ? UNSELECTED_ITEM : "(" + StudentSelected.size() + " دانش آموز انتخاب شده است )");
                txt_textView_student_title.setTextColor(Color.parseColor(StudentSelected.size() == 0 ? "#f85099" : "#20b40f"));
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * One handler serves both the year and month spinners and recomputes the day grid whenever the
     * pair changes.
     */
    private class ChangeYearMonthListener  implements OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // The year text is in Persian digits and is parsed as Unicode decimal digits.
            int selected_year = Integer.valueOf( (String) searchableSpinner_year.getSelectedItem() );
            int selected_month = searchableSpinner_month.getSelectedItemPosition()+1;
            String yearMonth = selected_year+"/"+RightStr("0"+selected_month, 2);

            if ( ! yearMonthStr .equals(yearMonth))
            {
                yearMonthStr = selected_year+"/"+RightStr("0"+selected_month, 2);


                PersianDate firstDayOfMonth = new PersianDate().initJalaliDate(selected_year,selected_month,1);
                FirstDayPositionInWeek = firstDayOfMonth.dayOfWeek();
                // DayNo defaults to 1, so a month change selects the first day of the new month.
                DayNo = 1;              //-روز انتخاب شده در شروع
                MonthDayCount = firstDayOfMonth.getMonthDays(); //تعداد روز های ماه انتخاب شده

                // On first load today's day number is used, so the current date starts out
                // selected.
                if (dayOfWeek == -1)
                {
                    PersianDate currentDate = new PersianDate();
                    DayNo = currentDate.getShDay();
                    dayOfWeek = currentDate.dayOfWeek();
                }
                else{
                    dayOfWeek = FirstDayPositionInWeek;
                }

                // Rebuilding the grid reselects a cell, which fires ChangeDateListener and updates
                // dateStr.
                RefreshDayList();

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    /**
     * Returns a Volley future for a POST of the token and role. Volley delivers responses on the
     * main thread by default, so get() on the future must be called from another thread.
     */
    private RequestFuture<JSONArray> getEagerRequestFuture(String url){
        final PrefManager prefManager = new PrefManager(getContext());

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Token",prefManager.UserToken());
            jsonBody.put("RoleType",prefManager.RoleType());
        } catch (JSONException e) { e.printStackTrace();  }
        // The path argument is relative; the host is prepended to the local parameter and not to
        // the url field.
        url = prefManager.GetDefaultHostUrl() + url;

        RequestFuture<JSONArray> future = RequestFuture.newFuture();
        JsonArrayRequest jsObjRequest = new JsonArrayRequest  (url,jsonBody, future, future);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );

        requestQueue.add(jsObjRequest);
        return future;
    }


    /**
     * Blocks on the future until the response arrives, then saves each returned object one at a
     * time through EvaluationToolsService, logging and skipping any that fail.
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
            // ذخیره سازی اطلاعات در دیتابیس لوکال

            EvaluationToolsService _EvaluationToolsService =  new EvaluationToolsService(getContext());

            for (int i = 0; i < response.length(); i++) {
                try {
                    _EvaluationToolsService.SaveEvaluationtools(response.getJSONObject(i));
                } catch (Exception e)
                {
                    System.out.println( e.getMessage());
                }
                finally {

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
     * Fetches the school calendar, clears the local table and the cache, refills the cache from
     * the response, and bulk-saves it.
     */
    private void loadCalendersFromApi(Context context) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("لطفا منتظر بمانید");
        progressDialog.setMessage("در حال دریافت اطلاعات تقویم ...");
        progressDialog.show();
        final PrefManager prefManager = new PrefManager(getContext());
        final String UserToken = prefManager.UserToken();
        final String RoleType = prefManager.RoleType();

        // واکشی اطلاعات از وب سرویس
        url = prefManager.GetDefaultHostUrl() + GETGETCALENDERS_URL;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Token",UserToken);
            jsonBody.put("RoleType",RoleType);
        } catch (JSONException e) { e.printStackTrace();  }

        final JsonArrayRequest jsObjRequest = new JsonArrayRequest
                (url,jsonBody, new Response.Listener<JSONArray>() {
                        @Override
                    public void onResponse(JSONArray response) {
                            calenderService _calenderService = new calenderService( getContext() );

                            try {
                                _calenderService.ClearAllCalender();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            // The cache is emptied before parsing, so it ends up holding only the
                            // days from this response.
                            AllCalender_list.clear();


                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject obj = response.getJSONObject(i);

                                    // Keeps the date before the T of an ISO date-time, so
                                    // yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd.
                                    String DayDate = obj.getString("DayDate").split("T")[0];
                                    String DayName = obj.getString("DayName");
                                    String DayNote = obj.getString("DayNote");
                                    // Day, weekday and month numbers are narrowed to byte and the
                                    // year to short.
                                    byte DayNumber = Integer.valueOf( obj.getString("DayNumber")).byteValue();
                                    byte DayOfWeek = Integer.valueOf( obj.getString("DayOfWeek")).byteValue();
                                    String HolidayNote = obj.getString("HolidayNote" );
                                    // Boolean.valueOf is true only for the text "true", ignoring
                                    // case; any other value reads as false.
                                    boolean IsHoliday = Boolean.valueOf (obj.getString("IsHoliday") );
                                    boolean IsRamezan = Boolean.valueOf ( obj.getString("IsRamezan") );
                                    byte MonthNumber = Integer.valueOf(obj.getString("MonthNumber" )).byteValue();
                                    short Year = Integer.valueOf(obj.getString("Year") ) .shortValue();


                                    // نگهداری در حافظه

                                    calender _item = new calender( DayDate, DayName, DayNote, IsHoliday, HolidayNote, IsRamezan, Year, MonthNumber, DayNumber, DayOfWeek);
                                    // Parsed days replace the in-memory list that _loadCalenders
                                    // checks, as the local table was cleared above.
                                    AllCalender_list.add(_item);
                                } catch (Exception e) {
                                    System.out.println( e.getMessage());
                                } finally { }
                            }

                        // ذخیره سازی اطلاعات در دیتابیس لوکال
                        if (AllCalender_list.size() > 0) {
                            try {
                                // نگهداری در دیتابیس
                                _calenderService.saveBulkData(AllCalender_list);
                                // The checksum is stored and the flag reset only after a
                                // successful save, so the next class change uses the cache.
                                new configService(getContext()).SetCheckSum("Calender",CheckSumUtility.Calender);
                                CheckSumUtility.Calender=0;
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

        // 5-second timeout with no retries, as in the other reference-data fetches.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );
        //Make the Http JSON Array request
        requestQueue.add(jsObjRequest);

    }


    /**
     * Fetches evaluation parameters, replaces both the local table and the cache with them,
     * records the checksum, and rebuilds the benchmark grid.
     */
    private void loadvwEvalParametersFromApi( Context context ) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("لطفا منتظر بمانید");
        progressDialog.setMessage("در حال دریافت اطلاعات سنجه ها ...");
        progressDialog.show();
        final PrefManager prefManager = new PrefManager(getContext());
        final String UserToken = prefManager.UserToken();
        final String RoleType = prefManager.RoleType();
        // واکشی اطلاعات از وب سرویس
        url = prefManager.GetDefaultHostUrl() + GETVWEVALPARAMETERS_URL;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Token",UserToken);
            jsonBody.put("RoleType",RoleType);
        } catch (JSONException e) { e.printStackTrace();  }

        final JsonArrayRequest jsObjRequest = new JsonArrayRequest
                (url,jsonBody, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {



                        vwEvalParametersService _vwEvalParametersService =  new vwEvalParametersService(getContext());

                        try {
                            _vwEvalParametersService.ClearAllvwevalparameters();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        Allevalparameters_list.clear();



                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);


                                int ID = Integer.valueOf(obj.getString("ID"));
                                String Title = obj.getString("Title");
                                int ParentId = Integer.valueOf(obj.getString("ParentId") );
                                boolean IsEducational = Boolean.valueOf( obj.getString("IsEducational"));
                                String  EvalBenchmarkTypeTitle = obj.getString("EvalBenchmarkTypeTitle");

                                int CourseId = -1;
                                // A missing, empty or "null" CourseId is stored as -1.
                                if (obj.getString("CourseId")!=null && !obj.getString("CourseId").equals("") && !obj.getString("CourseId").toLowerCase().equals("null")) {
                                    CourseId = Integer.valueOf(obj.getString("CourseId"));
                                }
                                else {
                                    System.out.println("obj.getString('CourseId') is null");
                                }
                                // This local IsGood is the row's own flag and is distinct from the
                                // fragment's field.
                                boolean IsGood = Boolean.valueOf( obj.getString("IsGood"));


                                vwevalparameters _item = new vwevalparameters(ID, Title, ParentId, IsEducational, EvalBenchmarkTypeTitle, CourseId, IsGood, UserToken, RoleType);
                                Allevalparameters_list.add(_item);


                            } catch (Exception e)
                            {
                                System.out.println( e.getMessage());
                            }
                            finally {

                            }
                        }

                        // ذخیره سازی اطلاعات در دیتابیس لوکال
                        if (Allevalparameters_list.size() > 0) {
                            try {
                                _vwEvalParametersService.saveBulkData(Allevalparameters_list);

                                new configService(getContext()).SetCheckSum("EvalBenchmark",CheckSumUtility.EvalBenchmark);
                                // The flag is reset only after a successful save, so
                                // InitBenchmarks takes the local path next time.
                                CheckSumUtility.EvalBenchmark=0;

                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        progressDialog.dismiss();
                        // The grid is rebuilt after every successful response, even an empty one.
                        LoadBenchmarks();
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error.getMessage());
                        progressDialog.dismiss();
                    }
                });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );
        //Make the Http JSON Arry request
        requestQueue.add(jsObjRequest);
    }

    /**
     * Fetches students, replaces the local rows for the current token and role, refills the cache,
     * and then shows the current class's students.
     */
    private void loadvwStudentsFromApi(Context context) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("لطفا منتظر بمانید");
        progressDialog.setMessage("در حال دریافت اطلاعات دانش آموزان ...");
        progressDialog.show();
        final PrefManager prefManager = new PrefManager(getContext());
        url = prefManager.GetDefaultHostUrl() + "api/GetvwStudents";

        final String UserToken = prefManager.UserToken();
        final String RoleType = prefManager.RoleType();



        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Token",UserToken);
            jsonBody.put("RoleType",RoleType);
        } catch (JSONException e) { e.printStackTrace();  }

        final JsonArrayRequest jsObjRequest = new JsonArrayRequest
                (url,jsonBody, new Response.Listener<JSONArray>() {



                    @Override
                    public void onResponse(JSONArray response) {

                        vwStudentsService _studentsService = new vwStudentsService( getContext() );

                        try {
                            _studentsService.ClearAllvwstudents(UserToken, RoleType);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }


                        // The cache is emptied before parsing so it holds only this response's
                        // students.
                        Allstudent_list.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);

                                int ID = Integer.valueOf( obj.getString("ID") );
                                int SchoolStudentId = Integer.valueOf(obj.getString("SchoolStudentId") );
                                int CourseClassId = Integer.valueOf( obj.getString("CourseClassId") );
                                int EducationBaseId = Integer.valueOf( obj.getString("EducationBaseId") );
                                String EducationBaseTitle = obj.getString("EducationBaseTitle");
                                String FirstName = obj.getString("FirstName");
                                String LastName = obj.getString("LastName");
                                String FatherName = obj.getString("FatherName");
                                String UniqueId = obj.getString("UniqueId");
                                String SchoolStudentsUniqueId = obj.getString("SchoolStudentsUniqueId");


                                vwstudents _item = new vwstudents(ID, SchoolStudentId, CourseClassId, EducationBaseId, EducationBaseTitle, FirstName, LastName, FatherName, UniqueId, SchoolStudentsUniqueId, UserToken, RoleType);
                                Allstudent_list.add(_item);

                            } catch (Exception e)
                            {
                                System.out.println( e.getMessage());
                            }
                            finally {

                            }
                        }

                        // ذخیره سازی اطلاعات در دیتابیس لوکال
                        if (Allstudent_list.size() > 0) {
                            try {
                                _studentsService.saveBulkData(Allstudent_list);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        progressDialog.dismiss();
                        // LoadStudents filters the new cache by currentTimeTable, which
                        // SetCourceSelected set before the fetch.
                        LoadStudents();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error.getMessage());
                        progressDialog.dismiss();
                    }
                });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );
        //Make the Http JSON Arry request
        requestQueue.add(jsObjRequest);
    }

    /**
     * Posts the whole batch as one JSON body built by DisciplinaryProvider and applies the
     * per-record results from the reply.
     */
    private void UploadListBulkAfterSave(final List<StudentDisciplinary> items) {

        final PrefManager prefManager = new PrefManager(getContext());
        // ارسال اطلاعات ثبت شده به سرور
        String urlSaveDisciplinary = prefManager.GetDefaultHostUrl() + "api/StudentEvaluationDisiplinaryListSave";
        JSONObject jsonBody = DisciplinaryProvider.GetStudentDisciplinaryListJson(items, prefManager.UserToken(), prefManager.RoleType());
        JsonObjectRequest jsObjRequestSaveDisciplinary = new JsonObjectRequest
                (Request.Method.POST, urlSaveDisciplinary, jsonBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            StudentDisciplinaryService _studentDisciplinaryService_Update = new StudentDisciplinaryService(getContext());


                            // The reply holds Items, each with a Message and the MapIds it applies
                            // to.
                            JSONArray  itemsArray = response.getJSONArray("Items");

                            for (int i = 0; i < itemsArray.length(); i++)
                            {
                                JSONObject object = itemsArray.getJSONObject(i);
                                String Message = object.getString("Message");

                                JSONArray  MapIds =   object.getJSONArray("MapIds");

                                for (int r = 0; r < MapIds.length();r++)
                                {
                                    Integer mapId = MapIds.getInt (r);

                                    // به روز کردن لیست گزارشات ارسالی


                                    if (!TextUtils.isEmpty(Message) && !( Message.toLowerCase().equals("ok") ) )
                                    {
                                        _studentDisciplinaryService_Update.SetApiMessage(
                                                mapId,
                                                Message
                                        );
                                    }
                                    else
                                    {
                                        _studentDisciplinaryService_Update.SetUploadState(
                                                //id
                                                mapId,
                                                //last_upload_date
                                                DateHelper.GetCurrentDate()
                                        );

                                        _studentDisciplinaryService_Update.SetApiMessage(
                                                mapId,
                                                null
                                        );
                                    }


                                }
                            }


                            //----- make Broadcast for refresh
                            Intent intent = new Intent("disciplinaryentrynewitem");

                            // Broadcast once after the whole reply is processed, so lists can show
                            // the new upload states.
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

        // 15-second timeout with no retries for the batch upload.
        jsObjRequestSaveDisciplinary.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );
        requestQueue.add(jsObjRequestSaveDisciplinary);

    }


    /**
     * Per-record variant: one POST per item, each reply carrying a single Message and MapId. A
     * refresh is broadcast only for records accepted with an empty message or "ok".
     */
    private void UploadListAfterSave_(final List<StudentDisciplinary> items) {

        final PrefManager prefManager = new PrefManager(getContext());
        // ارسال اطلاعات ثبت شده به سرور
        String urlSaveDisciplinary = prefManager.GetDefaultHostUrl() + "api/StudentEvaluationDisiplinarySave";

        for (StudentDisciplinary studentDisciplinary : items) {

            JSONObject jsonBody = DisciplinaryProvider.GetStudentDisciplinaryJson(studentDisciplinary, prefManager.UserToken(), prefManager.RoleType());
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, urlSaveDisciplinary, jsonBody, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // مقدار بازگشتی از وب سرویس
                                String Message = response.getString("Message");

                                Integer mapId = Integer.valueOf( response.getString("MapId") );

                                StudentDisciplinaryService _studentDisciplinaryService_Update = new StudentDisciplinaryService(getContext());

                                // به روز کردن لیست گزارشات ارسالی


                                if (!TextUtils.isEmpty(Message) && !( Message.toLowerCase().equals("ok") ) )
                                {
                                    _studentDisciplinaryService_Update.SetApiMessage(
                                            mapId,
                                            Message
                                    );
                                }
                                else
                                {
                                    _studentDisciplinaryService_Update.SetUploadState(
                                            //id
                                            mapId,
                                            //last_upload_date
                                            DateHelper.GetCurrentDate()
                                    );

                                    _studentDisciplinaryService_Update.SetApiMessage(
                                            mapId,
                                            null
                                    );



                                    //----- make Broadcast for refresh
                                    Intent intent = new Intent("disciplinaryentrynewitem");

                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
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
            //Make the Http JSON Arry request

            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );
            requestQueue.add(jsObjRequest);
        }



    }


    /**
     * Reads the classes for the current token and role from the local service.
     */
    private void loadDataCourseClass(Context context) {
        timetableService _timetableService =  new timetableService(getContext());

        course_class_values = new ArrayList<String>();
        final PrefManager prefManager = new PrefManager(getContext());
        timetableList = _timetableService.getCourceClasses(prefManager.UserToken(),prefManager.RoleType());

        // Local classes are used only when there are some and Utils.InternetConnected is false;
        // otherwise a fetch runs, whose response calls initSearchData.
        if (timetableList.size() > 0  && (!Utils.InternetConnected)) {
            initSearchData();
        } else {
            loadTimeTablesFromApi(context);
        }
    }

    private void initSearchData() {

        Context context = getContext();
        // A null list means first use, so loading is started and returns here once data exists.
        if ( timetableList == null) {
            loadDataCourseClass(context);
        }
        else{

            // The predicate accepts every item, so timetabletemp holds all of timetableList's
            // items.
            timetabletemp = SystemUtility.filter(new ArrayList<CourceClass>(timetableList),new SystemUtility.IPredicate<CourceClass>() {
                @Override
                public boolean apply(CourceClass type) {
                    return true;
                }
            });
            // The titles are rebuilt in place in the list the adapter wraps, so spinner positions
            // match timetabletemp indices.
            course_class_values.clear();
            for (int i=0; i< timetabletemp.size();i++) {
                CourceClass cc = timetabletemp.get(i);
                course_class_values.add(cc.title);
            }

            if (_changeCourceClassListener==null) {
                _changeCourceClassListener = new ChangeCourceClassListener();
            }

            // On first use the listener and adapter are attached, and the selection event drives
            // SetCourceSelected.
            if (adapter_course_class==null) {
                //Create a Adapter for each Spinner
                adapter_course_class = new genericAdapter<String>(context, R.layout.spinner_item, course_class_values);
                //Set the dropdown data to each spinners
                searchableSpinner_course_class.setOnItemSelectedListener(_changeCourceClassListener);
                searchableSpinner_course_class.setAdapter(adapter_course_class);
            }else{

                // On later refreshes the first class (or none) is selected explicitly, so the
                // panels follow the new list.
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
     * Null until initSearchData first builds it.
     */
    genericAdapter adapter_course_class;
    private void ToggleEvaluationTools()
    {
        // These views are looked up inside the chip view, so cvTag must already be set by
        // FillEvaluationBenchmark.
        final FlexboxLayout flChips = cvTag.findViewById(R.id.flChips);
        final ImageView img_chipview_togqle = cvTag.findViewById(R.id.img_chipview_togqle);
        final TextView txt_selected_info = cvTag.findViewById(R.id.txt_selected_info);
        txt_selected_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is also false when an ancestor is hidden, in which case a tap shows the
                // chips.
                if (flChips.isShown()) {

                    img_chipview_togqle.setBackgroundResource(android.R.drawable.arrow_down_float);
                    flChips.setVisibility(flChips.GONE);
                }else {

                    img_chipview_togqle.setBackgroundResource(android.R.drawable.arrow_up_float);
                    flChips.setVisibility(flChips.VISIBLE);
                }
            }
        });
    }

}
