package com.norlevel.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norlevel.app.R;
import com.norlevel.app.dbService.configService;
import com.norlevel.app.util.FormatHelper;
import com.norlevel.app.util.PrefManager;
import com.norlevel.app.util.RequestQueueSingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher: signs the user in on the configured host and opens MainActivity; a user who is
 * signed in already goes straight there.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText txtUserName;
    private EditText txtPassword;
    private Button btnLogin;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoadHostUrl(this);
        if (new PrefManager(this).UserToken() != null) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        txtUserName = findViewById(R.id.txt_username);
        txtPassword = findViewById(R.id.txt_password);
        progressBar = findViewById(R.id.login_progress);
        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(v -> signIn());
        findViewById(R.id.btn_help_login).setOnClickListener(v -> startActivity(new Intent(this, HelpLoginActivity.class)));
        findViewById(R.id.btn_default_setting).setOnClickListener(v -> startActivity(new Intent(this, DefaultSettingActivity.class)));
    }

    /**
     * The host is the stored configuration_global_host_default, or the default host.
     */
    public static void LoadHostUrl(Context context) {
        String host = new configService(context).GetConfig(configService.CONFIGURATION_GLOBAL_HOST_DEFAULT);
        PrefManager.DefaultHostUrl = TextUtils.isEmpty(host) ? PrefManager.NabuHostUrl() : host;
    }

    private void signIn() {
        final String userName = FormatHelper.toGeorgianNumber(txtUserName.getText().toString().trim());
        final String password = FormatHelper.toGeorgianNumber(txtPassword.getText().toString());
        if (userName.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "لطفا نام کاربری و کلمه عبور را وارد نمایید", Toast.LENGTH_SHORT).show();
            return;
        }
        setBusy(true);
        StringRequest request = new StringRequest(Request.Method.POST, PrefManager.GetDefaultHostUrl() + "MobileVersion/Account/Login",
                this::onSignInResponse,
                error -> {
                    setBusy(false);
                    Toast.makeText(this, "ارتباط با سرور برقرار نشد", Toast.LENGTH_LONG).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("UserName", userName);
                params.put("Password", password);
                return params;
            }
        };
        RequestQueueSingleton.getInstance(this).getRequestQueue(this).add(request);
    }

    /**
     * A reply with a Token signs in; any other reply carries the server's Message. The first role
     * becomes the active one, as "key_year" with the year in Persian digits, as the settings screen
     * stores it.
     */
    private void onSignInResponse(String response) {
        setBusy(false);
        try {
            JSONObject json = new JSONObject(response);
            if (!json.has("Token")) {
                Toast.makeText(this, json.optString("Message", "ورود انجام نشد"), Toast.LENGTH_LONG).show();
                return;
            }
            JSONArray roles = json.getJSONArray("Roles");
            PrefManager pref = new PrefManager(this);
            pref.setToken(json.getString("Token"));
            pref.setPersonId(json.getString("PersonId"));
            pref.setRoleValues(roles.toString());
            if (roles.length() > 0) {
                JSONObject role = roles.getJSONObject(0);
                String year = FormatHelper.toPersianNumber(role.getString("EducationYearId"));
                pref.setRoleType(role.getString("key") + "_" + year);
                pref.setRoleValue(role.getString("value"));
                pref.setEducationYear(year);
            }
            openMain();
        } catch (JSONException e) {
            Toast.makeText(this, "پاسخ سرور نامعتبر است", Toast.LENGTH_LONG).show();
        }
    }

    private void setBusy(boolean busy) {
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        btnLogin.setEnabled(!busy);
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
