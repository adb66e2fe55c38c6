/*
 * Lets the user choose between the built-in host and a custom host address, saving the choice both
 * in the config store and in PrefManager's static default URL. The custom option can offer a
 * server list fetched as JSON by a background task; picking an entry copies its address into the
 * text field, and Save writes whichever address is active. A progress dialog opened in
 * onPreExecute is dismissed by the UI runnable that doInBackground posts. init_serverUi limits the
 * list load to one run per activity instance.
 */
package com.norlevel.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norlevel.app.R;
import com.norlevel.app.dbService.configService;
import com.norlevel.app.model.KeyValue;
import com.norlevel.app.util.PrefManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultSettingActivity extends AppCompatActivity {

    private Spinner SpinnerSelectServer ;
    RadioButton select_host_default , select_host_custom;
    EditText txt_host_address;
    TextView servers_not_avalible;
    private RelativeLayout custom_server_box;
    ArrayList<ServerKeyValue> Servers;
    private ProgressDialog progressDialog;
    private Context context;
    Button btn_save_host;
    ImageView btnDeleteCustom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_setting);
        custom_server_box = findViewById(R.id.custom_server_box);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Switches the window to right-to-left only when it starts out left-to-right.
        if (this.getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
            this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        context = this;

        configService configurationService = new configService(this.getApplicationContext());
        pref = new PrefManager(this);
        // The built-in option starts checked when the current default URL equals NabuHostUrl; any
        // other value counts as a custom host.
        boolean is_localHost = (PrefManager.DefaultHostUrl.equals(pref.NabuHostUrl()));

        btnDeleteCustom = findViewById(R.id.btnDeleteCustom);

        select_host_default = findViewById(R.id.rd_defaulthost);

        // Set before the listener is attached, so this initial state runs no handler.
        select_host_default.setChecked(is_localHost);
        select_host_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each listener unchecks the other button itself to keep the pair exclusive; the
                // resulting false callback on the other button does nothing.
                if (isChecked) {
                    select_host_custom.setChecked(false);
                    txt_host_address.setEnabled(false);
                    btnDeleteCustom.setEnabled(false);
                    custom_server_box.setVisibility(View.GONE);
                }
            }
        });

        select_host_custom = findViewById(R.id.rd_customhost);
        select_host_custom.setChecked(!is_localHost);
        select_host_custom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    select_host_default.setChecked(false);
                    txt_host_address.setEnabled(true);
                    btnDeleteCustom.setEnabled(true);
                    custom_server_box.setVisibility(View.VISIBLE);
                    // Skips loading when a load already ran, including the one onCreate starts for
                    // a custom host.
                    if (!init_serverUi)
                    {
                        String CustomHostUrl = configurationService.GetConfig("configuration_global_host_default");
                        new LoadServerTask(CustomHostUrl).execute();
                    }
                }
            }
        });

        txt_host_address = findViewById(R.id.txt_host_address);
        txt_host_address.setEnabled(!is_localHost);
        servers_not_avalible = findViewById(R.id.servers_not_avalible);
        btnDeleteCustom.setEnabled(!is_localHost);
        SpinnerSelectServer = findViewById(R.id.Spinner_selectserver);




        // For a custom host, the stored address fills the text field and goes to the task, which
        // preselects the matching list entry.
        if (!is_localHost) {
           String CustomHostUrl = configurationService.GetConfig("configuration_global_host_default");
            new LoadServerTask(CustomHostUrl).execute();
             txt_host_address.setText( CustomHostUrl);
             custom_server_box.setVisibility(View.VISIBLE);
        }

        btn_save_host = findViewById(R.id.btn_save_host);
        btn_save_host.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The built-in choice saves NabuHostUrl; both branches write the config key and
                // the static PrefManager URL before leaving the screen.
                if (select_host_default.isChecked()) {
                    String NabuHostUrl =  pref.NabuHostUrl();

                 configurationService.SetConfig("configuration_global_host_default", NabuHostUrl);
                    pref.DefaultHostUrl = NabuHostUrl;
                    onBackPressed();
                }
                else {
                    // An empty field shows a toast and keeps the screen open without saving
                    // anything.
                    if (TextUtils.isEmpty(txt_host_address.getText())) {
                        Toast.makeText(getApplicationContext(), "اطلاعات وارد نشده است", Toast.LENGTH_SHORT).show();
                    } else {
                        String url = txt_host_address.getText().toString();
                        // A trailing slash is added so relative paths can be appended later: a
                        // value such as host/api is stored as host/api/.
                        if (!url.endsWith("/"))
                            url += "/";
                        configService configurationService = new configService(getApplicationContext());
                        configurationService.SetConfig("configuration_global_host_default", url);
                        pref.DefaultHostUrl = url;
                        onBackPressed();
                    }
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // A list still downloading would leave its dialog on this screen's window; the later
        // dismiss then finds it already closed.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Set in onPreExecute on the main thread and never reset afterward.
     */
    private boolean init_serverUi = false;
    private String TAG = "SpinnerHint";
    /**
     * Fetches the server list off the main thread and fills the spinner; all view work, including
     * closing the dialog, is posted to the UI thread from doInBackground, which leaves
     * onPostExecute with nothing to do.
     */
    private class LoadServerTask extends AsyncTask<Void,Void,Void> {

        private String CustomHostUrl;
        public LoadServerTask(String custom_host_url) {
            this.CustomHostUrl = custom_host_url;
        }

        @Override
        protected void onPreExecute() {
            // when sync start ::::
            init_serverUi = true;

            // onPreExecute already runs on the main thread, so this block executes immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // Cannot be cancelled; the UI step at the end of doInBackground dismisses it,
                    // on both the filled and the empty path, or onDestroy does first.
                    progressDialog.setCancelable(false);
                    progressDialog.setTitle("لطفا منتظر بمانید");
                    progressDialog.setMessage("در حال دریافت لیست سرور ها ...");
                    progressDialog.show();
                }
            });

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Starts as an empty list, so a JSONException leaves it empty; a failed download
            // returns an empty string, which fails to parse and ends in the branch that hides the
            // spinner.
            Servers = new ArrayList<ServerKeyValue>();
            try {
                Servers = getServers();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!Servers.isEmpty()) {
                        ArrayAdapter adapter = new ArrayAdapter<ServerKeyValue>(context, android.R.layout.simple_spinner_dropdown_item, Servers);
                        SpinnerSelectServer.setAdapter(adapter);
                        SpinnerSelectServer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                ServerKeyValue server = (ServerKeyValue) adapterView.getItemAtPosition(position);
                                // Key -1 marks the prompt row; selecting it leaves the text field
                                // as it was.
                                if (!server.key.equals("-1")) {
                                    txt_host_address.setText(server.key);
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        SpinnerSelectServer.setVisibility(View.VISIBLE);

                        // auto select prev host
                        for (int i = 0; i < Servers.size(); i++) {
                            if (Servers.get(i).key.equals(CustomHostUrl)) {
                                SpinnerSelectServer.setSelection(i);
                                break;
                            }

                        }
                    } else {
                        SpinnerSelectServer.setVisibility(View.GONE);
                    }
                    SpinnerSelectServer.requestFocus();
                    progressDialog.dismiss();
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
    // read the published server list from the internet
    public ArrayList<ServerKeyValue> getServers() throws JSONException {
        ArrayList<ServerKeyValue> return_servers_item = new ArrayList<ServerKeyValue>();
        JSONArray servers =  new JSONArray(getServersString());

        // complete list box by server keyvalue
        if (servers.length() > 0){
            return_servers_item.add(new ServerKeyValue("-1", "انتخاب از لیست سرورها ..."));
        }
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.getJSONObject(i);
            return_servers_item.add(new ServerKeyValue(server.getString("value"), server.getString("name")));
        }

        return return_servers_item;
    }

    /**
     * Returns the body of a GET to the servers.url system property, or to its built-in default
     * when unset, with redirects followed and a five-second connect timeout; any failure gives an
     * empty string.
     */
    private String getServersString() {
        String result = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(System.getProperty("servers.url", "https://appservers.example/servers.json"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setAllowUserInteraction(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5 * 1000);
            conn.connect();
            InputStream in = conn.getInputStream();

            /* this is your data in raw JSON */
            result = convertinputStreamToString(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }

    public String convertinputStreamToString(InputStream inputStream) throws IOException {

        if (inputStream != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                // readLine strips line breaks, so each line gets a newline appended, which JSON
                // parsing ignores.
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } finally {
                // Closes the stream even when reading fails; the exception still reaches the catch
                // in getServersString.
                inputStream.close();
            }
            return sb.toString();
        } else {
            return "";
        }
    }
    /**
     * ArrayAdapter shows each item's toString, so the spinner lists names while the key holds the
     * address.
     */
    private class ServerKeyValue extends KeyValue {

        public ServerKeyValue( String key ,String value) {
            super(key,value);
        }

        public  String toString() {
            return this.value;
        }
    } // class
    PrefManager pref;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar home arrow enabled in onCreate acts like Back.
        if (id == android.R.id.home) {

            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * btn_delete_txt_host_address (Click)
     *
     * @param view
     */
    public void btn_delete_txt_host_address(View view) {
        // Public with a single View parameter, the signature layout onClick handlers use; it
        // clears the field and resets its input type to plain text.
        this.txt_host_address.setText("");
        this.txt_host_address.setInputType(InputType.TYPE_CLASS_TEXT);

    }
}
