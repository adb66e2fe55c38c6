/*
 * Lets a signed-in user pick an active role, optionally filtered by education year, change the
 * password, toggle offline and auto-update settings, and sign out. onCreate wires every view and
 * posts a delayed runnable. That runnable parses the stored role JSON into SpinKeyValue items,
 * fills the year and role spinners, and calls SetActiveRole to preselect the saved role. Picking a
 * role writes its year, combined key and display text to PrefManager, then opens MainActivity.
 * Password change and sign-out each post a Volley form request through the shared queue; both use
 * mProgressDialog, and their listeners dismiss it and then show a toast or leave through exiteApp.
 */
package com.norlevel.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norrovo.versionupdater.LibraryUtils;
import com.norlevel.app.R;
import com.norlevel.app.dbService.configService;
import com.norlevel.app.model.KeyValue;
import com.norlevel.app.util.FormatHelper;
import com.norlevel.app.util.GlobalValues;
import com.norlevel.app.util.PrefManager;
import com.norlevel.app.util.RequestQueueSingleton;
import com.norlevel.app.util.SystemPagesUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are filled in onCreate. The spinner fields and the three role lists are assigned
 * later, when the delayed load runnable runs.
 */
public class UserSettingActivity extends AppCompatActivity {

    /**
     * Becomes true in onCreate when the launching intent carries a non-empty doSelectedRole extra;
     * otherwise it stays false.
     */
    public Boolean doSelectedRole = false;
    private ScrollView rootView;

    /**
     * Main-thread handler that runs both the delayed role-load runnable and the delayed role-apply
     * runnable.
     */
    private Handler handle;
    private Context context;
    /**
     * Holds the last runnable created. The role button reassigns it, which does not cancel an
     * already posted load runnable, because the handler keeps its own reference.
     */
    private Runnable runnable;
    private Button btn;
    private Button btnExit;
    private Spinner selectRole;
    private Spinner Spinner_SelectYear;
    private TextView Text_VersionNumberInfo;
    private Switch education_offline_enable_switch;
    private Switch disiplanary_offline_enable_switch;
    private Switch auto_update_enable_switch;

    /**
     * new_values is the role subset for the selected year, EducationYearIds holds the distinct
     * year ids in first-seen order, and values holds every parsed role; the load runnable
     * recreates all three.
     */
    ArrayList<SpinKeyValue> new_values;
    ArrayList<String> EducationYearIds;
    ArrayList<SpinKeyValue> values;
    /**
     * Delay in milliseconds used for both the load runnable and the role-apply runnable.
     */
    private static int SPLASH_TIME_OUT = 1000;
    /**
     * The tag takes MainActivity's simple name, so log lines from this screen appear under that
     * tag.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final String SHOWCASE_ID = "User_Setting_UserGuide";


    /**
     * Shared by the password-change and sign-out flows. Each flow reassigns it before sending its
     * request, and its listeners dismiss whichever dialog is current.
     */
    ProgressDialog mProgressDialog;
    private RequestQueue requestQueue;
    private EditText txtchangepassword_old;
    private EditText txtchangepassword_new;
    private EditText txtchangepassword_verifynew;
    private Button btn_changepassword;
    private EditText editText;

    /**
     * True when the text is empty after trimming, so input made only of spaces counts as empty.
     */
    boolean IsEmpty(EditText input) {
        return input.getText().toString().trim().length() == 0;
    }


    //************************
    // Warning Custom Toast!

    private void MakeWarningToast(String Title, String Content) {
        // Inflates the warning layout, fills in the title and content, and shows it as a
        // custom-view toast, centered vertically, for the short duration.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_warning, (ViewGroup) findViewById(R.id.custom_toast_layout_id));

        TextView Text_Title =
                (TextView) layout.findViewById(R.id.txt_action_warning_title);
        TextView Text_Content =
                (TextView) layout.findViewById(R.id.txt_action_warning_content);

        Text_Title.setText(Title);
        Text_Content.setText(Content);

        Toast toast = new Toast(getApplicationContext());

        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    //************************
    // Success Custom Toast!

    private void MakeSuccessToast(String Title, String Content) {
        // Works like the warning toast but uses the success layout and the long duration.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_success, (ViewGroup) findViewById(R.id.custom_toast_layout_id));

        TextView Text_Title =
                (TextView) layout.findViewById(R.id.txt_action_success_title);
        TextView Text_Content =
                (TextView) layout.findViewById(R.id.txt_action_success_content);

        Text_Title.setText(Title);
        Text_Content.setText(Content);

        Toast toast = new Toast(getApplicationContext());

        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    // ********************************************************************
    // Is Called when this Activity Created the First Time

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Loads the host URL when the static value is still null, so the request URLs later built
        // from GetDefaultHostUrl have a base.
        if (PrefManager.DefaultHostUrl == null)
            LoginActivity.LoadHostUrl(this);
        setContentView(R.layout.activity_user_setting);

        // Clear Cache
        SystemPagesUtility.ClearCache();

        context = this;
        handle = new Handler();
        rootView = getWindow().getDecorView().findViewById(R.id.usersetting_rootview);

        // for go arabic to persian direction !
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            // A left-to-right decor view is switched to right-to-left; one that is already
            // right-to-left is left unchanged.
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        // Blocking, non-cancelable wait dialog. It is dismissed only at the end of the delayed
        // load runnable.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("لطفا منتظر بمانید");
        progressDialog.setMessage("در حال بررسی اطلاعات ...");
        progressDialog.show();

        // Set Toolbar

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set Floating Button

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // The floating button gets a placeholder snackbar action but is kept invisible.
        fab.setVisibility(View.INVISIBLE);

        // Instantiate the RequestQueue
        requestQueue = RequestQueueSingleton.getInstance(this.getApplicationContext()).
                getRequestQueue(getApplicationContext());

        // Get Firebase Id!
        editText = findViewById(R.id.editText);
        // The token field stays hidden; displayFirebaseRegId is the only code shown that writes to
        // it.
        editText.setVisibility(View.GONE);



        // Gets Passed Variables

        String doSelectedRolePassed = getIntent().getStringExtra("doSelectedRole");
        // Any non-empty extra sets the flag, whatever its value; a null or empty extra leaves it
        // false.
        if (doSelectedRolePassed != null && doSelectedRolePassed.length() > 0) {
            doSelectedRole = true;
        }

        // Set Select Role Button & Spinner
        btn = findViewById(R.id.Btn_SelectRole);
        btn.setText("انتخاب نقش و ورود به صفحه اصلی");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clicks are blocked until the delayed runnable runs or the warning branch ends,
                // so repeated taps during the delay do not queue extra role changes.
                v.setClickable(false);

                if (selectRole.getSelectedItem() != null) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {

                            PrefManager pref = new PrefManager(getApplicationContext());
                            final SpinKeyValue selectedRole = (SpinKeyValue) selectRole.getSelectedItem();
                            // The role's year, key and display text are saved separately. RoleType
                            // gets the combined "key_year" key.
                            pref.setEducationYear(selectedRole.EducationYear);
                            pref.setRoleType(selectedRole.key);
                            pref.setRoleValue(selectedRole.value);

                            String ToastTitle = "تغییر ناحیه کاربری";
                            String ToastContent = " کاربری شما به " + selectedRole.value + " تغییر یافت ";
                            MakeSuccessToast(ToastTitle, ToastContent);

                            // Reset to false before MainActivity starts.
                            GlobalValues.AccessMenu_Check = false;
                            v.setClickable(true);

                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            // Finishing removes this screen, so MainActivity is not stacked above
                            // it.
                            finish();
                        }
                    };

                    // The role change is applied after the delay, not at once; the button stays
                    // unclickable until then.
                    handle.postDelayed(runnable, SPLASH_TIME_OUT);
                } else {
                    String ToastTitle = "اخطار";
                    String ToastContent = "لطفا نقش را انتخاب نمایید !";
                    MakeWarningToast(ToastTitle, ToastContent);
                    v.setClickable(true);
                }
            }
        });


        //***********************************
        // SignOut Button

        btnExit = findViewById(R.id.Btn_Exit);

        btnExit = findViewById(R.id.Btn_Exit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SignOut();
            }
        });

        //***********************************
        // Load roles and education years into the spinners

        runnable = new Runnable() {
            @Override
            public void run() {
                // The three lists are recreated on every run, so nothing from an earlier load
                // remains in them.
                values = new ArrayList<SpinKeyValue>();
                new_values = new ArrayList<SpinKeyValue>();
                EducationYearIds = new ArrayList<String>();

                PrefManager pref = new PrefManager(getBaseContext());

                //load source to collection
                try {
                    String roleValues = pref.RoleValues();
                    // A preference that is not a JSON array throws JSONException and leaves the
                    // lists empty. An entry missing key or value throws partway through the loop,
                    // and only the roles parsed before it are kept.
                    JSONArray jsonRoles = new JSONArray(roleValues);

                    for (int i = 0; i < jsonRoles.length(); i++) {
                        JSONObject current = jsonRoles.getJSONObject(i);
                        String key = current.getString("key");
                        // A missing EducationYearId is read as null. The id passes through
                        // toPersianNumber first, so the year spinner, the stored year and
                        // SpinKeyValue.EducationYear all hold the same converted text.
                        String educationYearId = FormatHelper.toPersianNumber(current.optString("EducationYearId", null));
                        String combinedKey = key;
                        if (educationYearId != null) {
                            // Example: key 7 with converted year id 12 gives the combined key
                            // 7_12, while a role without a year keeps the plain key 7. Each year
                            // id is added to EducationYearIds only once.
                            combinedKey = key + "_" + educationYearId;

                            if (EducationYearIds.indexOf(educationYearId) == -1)
                                EducationYearIds.add(educationYearId);
                        }

                        String value = current.getString("value");

                        // The plain role key and the converted year are kept alongside the
                        // combined key that the spinner selection uses.
                        values.add(new SpinKeyValue(key, educationYearId, combinedKey, value));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final Spinner spinner_roles = findViewById(R.id.Spinner_selectRole);
                // selectRole and Spinner_SelectYear are assigned here, inside the delayed
                // runnable, not directly in onCreate.
                selectRole = spinner_roles;

                final Spinner spinner_education_year = findViewById(R.id.Spinner_SelectYear);
                Spinner_SelectYear = spinner_education_year;

                // When no role has a year id, the year spinner is hidden and every role is listed.
                // Otherwise the listener below lists only the roles of the selected year.
                if (EducationYearIds.isEmpty()) {
                    spinner_education_year.setVisibility(View.GONE);
                    ArrayAdapter<SpinKeyValue> rolesAdapter = new ArrayAdapter<SpinKeyValue>(context,
                            android.R.layout.simple_spinner_dropdown_item,
                            values);
                    spinner_roles.setAdapter(rolesAdapter);
                    SetActiveRole(pref, values);
                } else {
                    ArrayAdapter<String> educyearAdapter = new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_dropdown_item,
                            EducationYearIds);
                    spinner_education_year.setAdapter(educyearAdapter);

                    spinner_education_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String SelectedEducationYear = (String) parent.getItemAtPosition(position);

                            new_values.clear();
                            for (SpinKeyValue v : values) {
                                // A role belongs to the chosen year when its year id is that
                                // year's text. The list is rebuilt from the full role list every
                                // time.
                                if (SelectedEducationYear.equals(v.EducationYear)) {
                                    new_values.add(v);
                                }
                            }
                            ArrayAdapter<SpinKeyValue> rolesAdapter = new ArrayAdapter<SpinKeyValue>(context,
                                    android.R.layout.simple_spinner_dropdown_item,
                                    new_values);
                            // A new adapter replaces the old one on each year change;
                            // SetActiveRole then preselects the stored role within the filtered
                            // list.
                            spinner_roles.setAdapter(rolesAdapter);

                            SetActiveRole(pref, new_values);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    // Restores the saved year by exact text match against the converted ids. With
                    // no stored year, or no match, the spinner keeps its default position.
                    String userEducationYear = pref.UserEducationYear();
                    if (userEducationYear != null) {
                        Integer userEducationYearPosition = -1;
                        for (int i = 0; i < EducationYearIds.size(); i++) {
                            if (EducationYearIds.get(i).equals(userEducationYear)) {
                                userEducationYearPosition = i;
                                break;
                            }
                        }
                        if (userEducationYearPosition != -1) {
                            spinner_education_year.setSelection(userEducationYearPosition);
                        }
                    }
                }
                // Set User Cursor in First Item
                selectRole.requestFocus();
                // Dismissing here ties the wait dialog to the end of spinner setup.
                progressDialog.dismiss();

                // The parent of that layout must be a ScrollView; otherwise this cast throws
                // ClassCastException.
                ScrollView scroll = (ScrollView) findViewById(R.id.login_main_relativelayout).getParent();

                // Scroll To Top
                scroll.fullScroll(View.FOCUS_UP);

            }
        };

        try {
            handle.postDelayed(runnable, SPLASH_TIME_OUT);
        } catch (Exception ex) {
        }  // ignored

        // ChangePassword Button

        txtchangepassword_old = findViewById(R.id.txtchangepassword_old);
        txtchangepassword_new = findViewById(R.id.txtchangepassword_new);
        txtchangepassword_verifynew = findViewById(R.id.txtchangepassword_verifynew);
        btn_changepassword = findViewById(R.id.btn_changepassword);
        btn_changepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and stop at the first failure: old password empty, new
                // password empty, new and repeat differ, new shorter than 6 characters. The length
                // check counts untrimmed characters, while the emptiness checks ignore surrounding
                // spaces.
                if (IsEmpty(txtchangepassword_old)) {
                    Toast.makeText(getApplicationContext(), "لطفا کلمه عبور قبلی را وارد نمایید !", Toast.LENGTH_SHORT).show();
                } else if (IsEmpty(txtchangepassword_new)) {
                    Toast.makeText(getApplicationContext(), "لطفا کلمه عبور جدید را وارد نمایید !", Toast.LENGTH_SHORT).show();
                } else if (!txtchangepassword_new.getText().toString().equals(txtchangepassword_verifynew.getText().toString())) {

                    Toast.makeText(getApplicationContext(), "تکرار کلمه عبور جدید با کلمه عبور جدید همخوانی ندارد !", Toast.LENGTH_SHORT).show();

                } else if (txtchangepassword_new.getText().toString().length() < 6) {
                    Toast.makeText(getApplicationContext(), "کلمه عبور نمی تواند کمتر از 6 کاراکتر باشد !", Toast.LENGTH_SHORT).show();
                } else {
                    // Kept in mProgressDialog so the response and error listeners can dismiss it.
                    mProgressDialog = new ProgressDialog(v.getContext());
                    mProgressDialog.setTitle("تغییر کلمه عبور");
                    mProgressDialog.setMessage("در حال بررسی اطلاعات ...");
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();

                    // Both passwords go through toGeorgianNumber before sending; the repeat field
                    // is only compared, never sent.
                    String OldPassword = FormatHelper.toGeorgianNumber(txtchangepassword_old.getText().toString());
                    String NewPassword = FormatHelper.toGeorgianNumber(txtchangepassword_new.getText().toString());

                    ChangePasswordOnCloud(OldPassword, NewPassword);

                }
            }
        });

        // Show Version Number of Application

        Text_VersionNumberInfo = findViewById(R.id.VersionNumberInfo);
        // The version text comes from LibraryUtils.appVersion and is shown after a fixed label.
        String VersionNumber = LibraryUtils.appVersion(getApplicationContext());
        String VersionNumber_Text = "شماره نسخه : ";
        Text_VersionNumberInfo.setText(VersionNumber_Text + VersionNumber);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        PrefManager prefMan = new PrefManager(getApplicationContext());
        // The stored role type is the combined key, and only its part before the first underscore
        // is parsed; for example, 7_12 gives 7. A non-numeric first part throws
        // NumberFormatException here.
        Integer uRoleType = Integer.valueOf(prefMan.RoleType().split("_")[0]);

        View pnl_otherconfig = findViewById(R.id.pnl_otherconfig);
        final configService srv = new configService(getApplicationContext());

        // Only role type 3 shows the offline settings panel. For any other value the panel is
        // hidden and its two switches are not set up.
        if(uRoleType == 3) {
            pnl_otherconfig.setVisibility(View.VISIBLE);

            education_offline_enable_switch = findViewById(R.id.education_offline_enable_switch);

            // The initial state is read from configService with false as the default, before the
            // listener is attached, so restoring it does not write the value back.
            education_offline_enable_switch.setChecked(srv.getBoolean("education_offline_enable", false));

            education_offline_enable_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    srv.SetConfig("education_offline_enable", isChecked);
                    // Each toggle saves the new state under the same key and recolors the label:
                    // one color when on, another when off.
                    education_offline_enable_switch.setTextColor(Color.parseColor(education_offline_enable_switch.isChecked() ? "#15c666" : "#ff9191"));
                }
            });
            // Colors the label once for the restored state, since the listener runs only on later
            // changes.
            education_offline_enable_switch.setTextColor(Color.parseColor(education_offline_enable_switch.isChecked() ? "#15c666" : "#ff9191"));

            /////////////////////////////

            disiplanary_offline_enable_switch = findViewById(R.id.disiplanary_offline_enable_switch);

            disiplanary_offline_enable_switch.setChecked(srv.getBoolean("disiplanary_offline_enable", false));

            disiplanary_offline_enable_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    srv.SetConfig("disiplanary_offline_enable", isChecked);
                    disiplanary_offline_enable_switch.setTextColor(Color.parseColor(disiplanary_offline_enable_switch.isChecked() ? "#15c666" : "#ff9191"));
                }
            });
            disiplanary_offline_enable_switch.setTextColor(Color.parseColor(disiplanary_offline_enable_switch.isChecked() ? "#15c666" : "#ff9191"));
        } else {
            pnl_otherconfig.setVisibility(View.GONE);
        }

        /////////////////////////////
        auto_update_enable_switch = findViewById(R.id.auto_update_enable_switch);

        // The auto-update switch is set up for every role type, with the same read-before-listen
        // order.
        auto_update_enable_switch.setChecked(srv.getBoolean("auto_update_enable", false));

        auto_update_enable_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                srv.SetConfig("auto_update_enable", isChecked);
                auto_update_enable_switch.setTextColor(Color.parseColor(auto_update_enable_switch.isChecked() ? "#15c666" : "#ff9191"));
            }
        });
    }


    /**
     * Spinner item for one role. key holds the combined key and value the display text; toString
     * returns value, so ArrayAdapter shows the text.
     */
    public class SpinKeyValue extends KeyValue {

        public String EducationYear;
        public String RoleKey;

        /**
         * key is the combined key and value the display text. The role key and year are kept as
         * given.
         */
        public SpinKeyValue(String roleKey, String educationYear, String key, String value) {
            super(key, value);
            RoleKey = roleKey;
            EducationYear = educationYear;
        }

        // ********************************

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Preselects the first role whose key, before its first underscore, equals the stored role
     * type's leading number. The stored type is cut at the first colon and then at the first
     * underscore, so 7_12 and 7 both give 7. With no match, -1 is passed to setSelection. Does
     * nothing when no role type is stored. A non-numeric key part throws NumberFormatException.
     */
    private void SetActiveRole(PrefManager pref, ArrayList<SpinKeyValue> sourceRoles) {
        String currentRole = pref.RoleType();
        if (currentRole != null) {
            Integer currentRole_RoleKey = Integer.valueOf(currentRole.split(":")[0].split("_")[0]);
            Integer rolePosition = -1;
            for (int i = 0; i < sourceRoles.size(); i++) {
                if (Integer.valueOf(sourceRoles.get(i).key.split("_")[0]).equals(currentRole_RoleKey)) {
                    rolePosition = i;
                    break;
                }
            }
            selectRole.setSelection(rolePosition);
        }
    }
    /**
     * Handles the password-change reply. Only a body equal to true, ignoring case, counts as
     * success; any other body shows the warning toast. Both paths dismiss the dialog.
     */
    private Response.Listener<String> getPostResponseListener() {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.toLowerCase().equals("true")) {
                    // Success

                    mProgressDialog.setMessage("تغییر گذرواژه با موفقیت انجام شد");
                    mProgressDialog.dismiss();

                    String ToastTitle = "تغییر کلمه عبور";
                    String ToastContent = "تغییر گذرواژه با موفقیت انجام شد";

                    MakeSuccessToast(ToastTitle, ToastContent);

                } else {
                    //Failed
                    mProgressDialog.dismiss();

                    String ToastTitle = "تغییر کلمه عبور";
                    String ToastContent = "بروز مشکل در تغییر گذرواژه";

                    MakeWarningToast(ToastTitle, ToastContent);
                }
            }
        };
    }

    /**
     * Network or HTTP errors also dismiss the dialog and show the same failure warning as a
     * non-true body.
     */
    private Response.ErrorListener getPostErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();

                String ToastTitle = "تغییر کلمه عبور";
                String ToastContent = "بروز مشکل در تغییر گذرواژه";

                MakeWarningToast(ToastTitle, ToastContent);
            }
        };
    }

    /**
     * Posts the user token and both passwords as form parameters to the ChangePassword path under
     * the default host URL; the result arrives on the two listeners above. The request keeps
     * Volley's default retry policy, unlike sign-out.
     */
    private void ChangePasswordOnCloud(final String OldPassword, final String NewPassword) {

        PrefManager pref = new PrefManager(this);
        String url = PrefManager.GetDefaultHostUrl() + "MobileVersion/Setting/ChangePassword";

        final Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("token", pref.UserToken());
        postParams.put("OldPassword", OldPassword);
        postParams.put("NewPassword", NewPassword);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, getPostResponseListener(),
                getPostErrorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body.
                return postParams;
            }
        };

        // Adding request to request queue
        strReq.setTag("json_obj_req");
        requestQueue.add(strReq);
    }

    /**
     * Without a registered APN token or a stored GCM token there is no server token to remove, so
     * the user is signed out locally at once.
     */
    private void SignOut() {
        PrefManager prefMan = new PrefManager(getApplicationContext());

        if (!prefMan.ApnTokenRegistred() || prefMan.GetGcmToken() == null) {
            exiteApp();
            return;
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("خروج از برنامه");
        mProgressDialog.setMessage("در حال پردازش ...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        String url = PrefManager.GetDefaultHostUrl() + "MobileVersion/Account/RemoveApnToken";

        final Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("TokenId", prefMan.UserToken());
        // The stored GCM token is sent as ApnTokenId, together with the user token, so the server
        // can remove it.
        postParams.put("ApnTokenId", prefMan.GetGcmToken());

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, RemoverToken_getPostResponseListener(),
                RemoverToken_getPostErrorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return postParams;
            }
        };

        // One attempt with a 10000 ms timeout, because zero retries are allowed.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        strReq.setTag("json_obj_req_signot");
        requestQueue.add(strReq);
    }

    /**
     * Sign-out continues whatever the server replied; the body is not read.
     */
    private Response.Listener<String> RemoverToken_getPostResponseListener() {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                exiteApp();
            }
        };
    }

    /**
     * A failed token removal still signs the user out, so the local sign-out does not depend on
     * the server.
     */
    private Response.ErrorListener RemoverToken_getPostErrorListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                exiteApp();
            }
        };
    }

    /**
     * Clears the stored session through SignOutUser, opens LoginActivity and finishes this screen.
     */
    private void exiteApp() {
        PrefManager prefMan = new PrefManager(getApplicationContext());
        prefMan.SignOutUser();
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        finish();
    }

    // Fetches reg id from shared preferences
    // and displays on the screen
    private void displayFirebaseRegId() {
        // Logs the stored GCM token at error level and shows it in the hidden field when it is
        // neither null nor empty.
        PrefManager pref = new PrefManager(getApplicationContext());
        String regId = pref.GetGcmToken();

        Log.e(TAG, "Firebase reg id: " + regId);

        if (!TextUtils.isEmpty(regId)) {
            editText.setText(regId);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens a new MainActivity instead of the previous screen; this screen is
        // finished first.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        finish();
        startActivity(intent);
    }

    /**
     * On selecting action bar icons
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up button, enabled in onCreate, takes the same path as Back.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; returning true still lets the options menu be displayed.
        return true;
    }
}
